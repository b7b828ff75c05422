package com.solrafen.snappii.config.parsers;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.config.controls.AdvancedGalleryControl;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.config.controls.TableSelectionControl;
import com.solrafen.snappii.config.controls.dynamic.AdvancedControlDefaultForm;
import com.solrafen.snappii.config.controls.dynamic.AdvancedControlDetailWrapper;
import com.solrafen.snappii.utils.DataSourceEnums;
import com.solrafen.snappii.utils.Utils;

/**
 * Lists of records ("dataSourceId"), shown full screen behind their button. A record opens in a
 * detail view ("detailView": {"title", "controls"}); records are added and edited in forms made
 * from the data source's fields.
 */
public class AdvancedControlParser {

    public static SnappiiButton parse(String type, JsonObject json, SnappiiButton button, Gson gson, Config config) {
        AdvancedControl control;
        if ("AdvancedGalleryButton".equals(type)) {
            AdvancedGalleryControl gallery = new AdvancedGalleryControl(button);
            if (json.has("galleryMode")) {
                gallery.setGalleryMode(json.get("galleryMode").getAsInt());
            }
            control = gallery;
        } else if ("TableSelectionInput".equals(type)) {
            TableSelectionControl selection = new TableSelectionControl(button);
            if (json.has("fields")) {
                for (JsonElement field : json.getAsJsonArray("fields")) {
                    selection.getFields().add(field.getAsString().replace("<", "").replace(">", ""));
                }
            }
            control = selection;
        } else {
            control = new AdvancedControl(button);
        }
        if (json.has("dataSourceId")) {
            control.setDataSourceId(json.get("dataSourceId").getAsInt());
        }
        String id = control.getControlId();
        control.setControlType(ControlType.FULL_SCREEN);
        control.setDetailViewControlId(id + "-detail");
        if (json.has("detailView")) {
            JsonObject detailView = json.getAsJsonObject("detailView");
            if (detailView.has("title")) {
                control.setDetailViewTitle(detailView.get("title").getAsString());
            }
            control.setDetailViewControls(PagesParser.parseControls(detailView, gson, config));
        }
        config.addDynamicControl(control.getDetailViewControlId(), new AdvancedControlDetailWrapper(control));
        config.addDynamicControl(id + "-add", new AdvancedControlDefaultForm(control, DataSourceEnums.SubmissionType.ADD, id + "-add"));
        config.addDynamicControl(id + "-edit", new AdvancedControlDefaultForm(control, DataSourceEnums.SubmissionType.UPDATE, id + "-edit"));

        config.addControlToControlMap(control);
        button.setControlId(Utils.guid());
        button.setControl(control);
        return button;
    }
}
