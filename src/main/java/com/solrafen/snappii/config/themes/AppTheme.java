package com.solrafen.snappii.config.themes;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.parsers.ColorParser;

/**
 * The app's colours ("appTheme" of the definition): text on the pages, and the side navigation.
 */
public class AppTheme {
    private int foregroundColor = android.graphics.Color.BLACK;
    private NavigationTheme navigationTheme;

    public void parseFromJson(JsonObject root, Config config, Gson gson) {
        JsonObject json = root.getAsJsonObject("appTheme");
        if (json == null) {
            return;
        }
        if (json.has("foregroundColor")) {
            foregroundColor = ColorParser.jsonToColor(json.getAsJsonObject("foregroundColor"));
        }
        if (json.has("navigationTheme")) {
            navigationTheme = gson.fromJson(json.get("navigationTheme"), NavigationTheme.class);
        }
    }

    public int getForegroundColor() {
        return foregroundColor;
    }
}
