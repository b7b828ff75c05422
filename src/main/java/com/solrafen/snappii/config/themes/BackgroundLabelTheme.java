package com.solrafen.snappii.config.themes;

import com.solrafen.snappii.config.themes.common.SColor;

/**
 * The background of an advanced label ("backgroundLabelTheme"), read by Gson.
 */
public class BackgroundLabelTheme {
    /**
     * Gson fills these fields by name. An absent key leaves backgroundColor null and cornerRadius
     * 0.
     */
    private SColor backgroundColor;
    private int cornerRadius;
}
