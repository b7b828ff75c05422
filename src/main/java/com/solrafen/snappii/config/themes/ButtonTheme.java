package com.solrafen.snappii.config.themes;

import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.parsers.ColorParser;

/**
 * Colours of a button ("buttonTheme" of a control): background, while pressed, and text.
 */
public class ButtonTheme {
    // -1 means unset: the button keeps its own drawable colours.
    private int backgroundColor = -1;
    private int pressColor = -1;
    /**
     * Unlike the other two, the text colour has a real default, black, rather than unset.
     */
    private int textColor = android.graphics.Color.BLACK;

    /**
     * Null when the control has no theme of its own.
     */
    public static ButtonTheme parseFromJson(JsonObject control, Config config) {
        // Gson gives null for an absent key, which makes this return null.
        JsonObject json = control.getAsJsonObject("buttonTheme");
        if (json == null) {
            return null;
        }
        // Colours the theme leaves out keep the defaults above.
        ButtonTheme theme = new ButtonTheme();
        if (json.has("backgroundColor")) {
            theme.backgroundColor = ColorParser.jsonToColor(json.getAsJsonObject("backgroundColor"));
        }
        if (json.has("pressColor")) {
            theme.pressColor = ColorParser.jsonToColor(json.getAsJsonObject("pressColor"));
        }
        if (json.has("textColor")) {
            theme.textColor = ColorParser.jsonToColor(json.getAsJsonObject("textColor"));
        }
        return theme;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getPressColor() {
        return pressColor;
    }

    public int getTextColor() {
        return textColor;
    }
}
