/*
 * Holds the look of a tabbed container: the header mode, tab height and font, four colours for
 * content and background in their selected and default states, the content height, and flags for
 * tab visibility, tinted icons and bold text. Only getTabFontName reads a value back; every other
 * field here has a setter alone.
 */
package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.config.themes.common.Color;

/**
 * Pages of controls under a row of tabs, in a frame of the form; built by Gson through
 * MultiTabTypeAdapter, its pages by PagesParser.
 */
public class MultiTabControl extends SnappiiButton implements ContainerControl {

    /**
     * What a tab header shows ("headerTypeTitle").
     */
    public enum TabMode {
        /**
         * The constants are lowercase, so any code that maps a string onto them with valueOf must
         * use this exact case.
         */
        text, icon, iconAndText
    }

    /**
     * tabMode starts as text and tabsVisible as true. The sizes start at 0, the other flags at
     * false, and the colours and font name at null until their setters run.
     */
    private TabMode tabMode = TabMode.text;
    private int tabHeight;
    private String tabFontName;
    private int tabFontSize;
    private Color tabContentSelectedColor;
    private Color tabContentDefaultColor;
    private Color tabBackgroundSelectedColor;
    private Color tabBackgroundDefaultColor;
    /**
     * contentHeight is kept apart from tabHeight; both are plain ints, and no unit is checked
     * here.
     */
    private int contentHeight;
    private boolean tabsVisible = true;
    private boolean tintedIcon;
    private boolean textBold;

    public void setTabMode(TabMode tabMode) {
        this.tabMode = tabMode;
    }

    public void setTabHeight(int tabHeight) {
        this.tabHeight = tabHeight;
    }

    public String getTabFontName() {
        return tabFontName;
    }

    public void setTabFontName(String tabFontName) {
        this.tabFontName = tabFontName;
    }

    public void setTabFontSize(int tabFontSize) {
        this.tabFontSize = tabFontSize;
    }

    public void setTabContentSelectedColor(Color tabContentSelectedColor) {
        this.tabContentSelectedColor = tabContentSelectedColor;
    }

    public void setTabContentDefaultColor(Color tabContentDefaultColor) {
        this.tabContentDefaultColor = tabContentDefaultColor;
    }

    public void setTabBackgroundSelectedColor(Color tabBackgroundSelectedColor) {
        this.tabBackgroundSelectedColor = tabBackgroundSelectedColor;
    }

    public void setTabBackgroundDefaultColor(Color tabBackgroundDefaultColor) {
        this.tabBackgroundDefaultColor = tabBackgroundDefaultColor;
    }

    public void setContentHeight(int contentHeight) {
        this.contentHeight = contentHeight;
    }

    public void setTabsVisible(boolean tabsVisible) {
        this.tabsVisible = tabsVisible;
    }

    public void setTintedIcon(boolean tintedIcon) {
        this.tintedIcon = tintedIcon;
    }

    public void setTextBold(boolean textBold) {
        this.textBold = textBold;
    }
}
