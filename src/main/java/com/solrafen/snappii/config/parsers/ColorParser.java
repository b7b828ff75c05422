package com.solrafen.snappii.config.parsers;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.themes.common.SColor;

/**
 * Turns a colour object of the definition ({"red", "green", "blue", "alpha"}) into an Android
 * colour.
 */
public class ColorParser {
    private static final Gson GSON = new Gson();

    public static int jsonToColor(JsonObject json) {
        // A null object makes fromJson return null, so getIntColor then throws.
        return GSON.fromJson(json, SColor.class).getIntColor();
    }
}
