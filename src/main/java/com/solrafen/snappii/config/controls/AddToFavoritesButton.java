package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;

/**
 * Keeps the current record among the favorites.
 */
public class AddToFavoritesButton extends SnappiiButton {
    private int dataSourceId;

    public AddToFavoritesButton() {
    }

    public AddToFavoritesButton(SnappiiButton button, JsonObject json, Config config) {
        super(button);
        if (json.has("dataSourceId")) {
            dataSourceId = json.get("dataSourceId").getAsInt();
        }
    }
}
