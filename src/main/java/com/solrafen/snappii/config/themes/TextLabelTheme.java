package com.solrafen.snappii.config.themes;

import com.solrafen.snappii.config.themes.common.SColor;

/**
 * The text of an advanced label ("textLabelTheme"), read by Gson.
 */
public class TextLabelTheme {
    /**
     * Gson fills these fields by name. An absent fontSize is 0, and the other two are null.
     */
    private String fontName;
    private int fontSize;
    private SColor color;

    public String getFontName() {
        return fontName;
    }
}
