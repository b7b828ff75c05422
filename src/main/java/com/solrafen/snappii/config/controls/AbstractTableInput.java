/*
 * Base of the table inputs. It reads the child data source id, then turns each entry of "controls"
 * into a column control through ControlParser and sets those columns on this button. getJsonArray
 * lets a lone object stand where an array is expected.
 */
package com.solrafen.snappii.config.controls;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.parsers.ControlParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a child data source ("dataSourceId"), each row a small form of the column controls in
 * "controls".
 */
public abstract class AbstractTableInput extends SnappiiButton {
    /**
     * This stays 0 when the JSON has no "dataSourceId".
     */
    private int dataSourceId;

    public AbstractTableInput() {
    }

    public AbstractTableInput(SnappiiButton button) {
        super(button);
    }

    public void parseFromJson(JsonObject json, Config config, Gson gson) {
        if (json.has("dataSourceId")) {
            dataSourceId = json.get("dataSourceId").getAsInt();
        }
        List<Control> columns = new ArrayList<>();
        if (json.has("controls")) {
            for (JsonObject column : getJsonArray(json.get("controls"))) {
                columns.add(ControlParser.parse(column, gson, config));
            }
        }
        // This runs even when "controls" is missing, so such a definition still sets an empty
        // column list.
        setControls(columns);
    }

    /**
     * A single object counts as a list of one.
     */
    protected List<JsonObject> getJsonArray(JsonElement element) {
        List<JsonObject> result = new ArrayList<>();
        // An element that is neither an array nor an object, such as JSON null or a primitive,
        // yields an empty list.
        if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                result.add(item.getAsJsonObject());
            }
        } else if (element.isJsonObject()) {
            result.add(element.getAsJsonObject());
        }
        return result;
    }

    public int getDataSourceId() {
        return dataSourceId;
    }
}
