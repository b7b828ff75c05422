/*
 * Holds six int colours of the side navigation, each stored through its own setter without any
 * checks or conversion.
 */
package com.solrafen.snappii.config.themes;

/**
 * Colours of the side navigation; NavigationThemeTypeAdapter reads them.
 */
public class NavigationTheme {
    /**
     * Int fields default to 0, so a colour that is never set stays 0, which as an Android colour
     * is fully transparent.
     */
    private int dividerColor;
    private int selectBackgroundColor;
    private int selectForegroundColor;
    private int backgroundColor;
    private int foregroundColor;
    private int headerColor;

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    public void setSelectBackgroundColor(int selectBackgroundColor) {
        this.selectBackgroundColor = selectBackgroundColor;
    }

    public void setSelectForegroundColor(int selectForegroundColor) {
        this.selectForegroundColor = selectForegroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setForegroundColor(int foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    public void setHeaderColor(int headerColor) {
        this.headerColor = headerColor;
    }
}
