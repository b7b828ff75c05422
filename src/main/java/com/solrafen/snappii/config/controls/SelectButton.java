package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;

/**
 * Picks the current record for the control that opened the list.
 */
public class SelectButton extends SnappiiButton {
    private String targetControlId;

    public SelectButton() {
    }

    public SelectButton(SnappiiButton button, JsonObject json) {
        super(button);
        if (json.has("targetControlId")) {
            targetControlId = json.get("targetControlId").getAsString();
        }
    }
}
