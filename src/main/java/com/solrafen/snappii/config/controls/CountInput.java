package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;

/**
 * A number stepped up and down between "minValue" and the maximum of a text input.
 */
public class CountInput extends TextInput {
    /**
     * Stays 0 when the definition has no "minValue".
     */
    private int minValue;

    public CountInput(SnappiiButton button, JsonObject json) {
        super(button, json);
        // Set after super, so it replaces any data type the text input set while reading the JSON.
        setDataType(DataType.NUMBER);
        if (json.has("minValue")) {
            minValue = json.get("minValue").getAsInt();
        }
    }

    public int getMinValue() {
        return minValue;
    }
}
