/*
 * Holds the app-wide colours, button theme, font and navigation theme, each starting from a
 * default. parseFromJson overwrites only the keys present under the root's "appTheme", so a
 * partial theme keeps the defaults for the rest. When the root has no "appTheme", every default
 * stays. Colours are read through ColorParser and the navigation theme through Gson; the getters
 * only return the stored values.
 */
package com.solrafen.snappii.config.themes;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.parsers.ColorParser;

/**
 * The app's colours ("appTheme" of the definition): text on the pages, behind the bars, and the side
 * navigation.
 */
public class AppTheme {
    private int foregroundColor = android.graphics.Color.BLACK;
    private int backgroundColor = android.graphics.Color.WHITE;
    /**
     * Stays null when the definition has no "navigationTheme".
     */
    private NavigationTheme navigationTheme;
    private ButtonTheme buttonTheme = new ButtonTheme();
    /**
     * Stays null when "globalFont" is absent.
     */
    private String globalFont;
    /**
     * Default action bar colour, fully opaque because its alpha byte is 0xFF.
     */
    private int navBarColor = 0xFF3F51B5;

    public void parseFromJson(JsonObject root, Config config, Gson gson) {
        JsonObject json = root.getAsJsonObject("appTheme");
        if (json == null) {
            return;
        }
        if (json.has("foregroundColor")) {
            foregroundColor = ColorParser.jsonToColor(json.getAsJsonObject("foregroundColor"));
        }
        if (json.has("backgroundColor")) {
            backgroundColor = ColorParser.jsonToColor(json.getAsJsonObject("backgroundColor"));
        }
        // Returns null without a "buttonTheme" key, so the default ButtonTheme stays: no
        // background or press colour of its own, black text.
        ButtonTheme parsedButtonTheme = ButtonTheme.parseFromJson(json, config);
        if (parsedButtonTheme != null) {
            buttonTheme = parsedButtonTheme;
        }
        if (json.has("navBarColor")) {
            navBarColor = ColorParser.jsonToColor(json.getAsJsonObject("navBarColor"));
        }
        if (json.has("globalFont")) {
            globalFont = json.get("globalFont").getAsString();
        }
        if (json.has("navigationTheme")) {
            navigationTheme = gson.fromJson(json.get("navigationTheme"), NavigationTheme.class);
        }
    }

    public int getForegroundColor() {
        return foregroundColor;
    }

    /**
     * The colour behind the app's bars (a map's search and edit bars).
     */
    public int getBackgroundColor() {
        return backgroundColor;
    }

    public ButtonTheme getButtonTheme() {
        return buttonTheme;
    }

    public String getGlobalFont() {
        return globalFont;
    }

    /**
     * The colour of the action bar.
     */
    public int getNavBarColor() {
        return navBarColor;
    }
}
