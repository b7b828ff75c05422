/*
 * Parses a multi-tab control. The base adapter reads the shared control keys and passes the rest
 * here, where tab header look, tab and content heights, visibility flags and four header colors
 * are set on a new MultiTabControl. Unlisted keys return false and are skipped.
 */
package com.solrafen.snappii.json.adapters.controls;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.solrafen.snappii.config.controls.MultiTabControl;
import com.solrafen.snappii.config.themes.common.Color;

import java.io.IOException;

public class MultiTabTypeAdapter extends BaseControlTypeAdapter<MultiTabControl> {
    private static final String NAME_TAB_FONT_BOLD = "isTextBold";
    private static final String NAME_TAB_IS_TINTED_ICON = "iconColorSettings";
    private static final String NAME_TABS_VISIBLE = "isHeaderVisible";
    /**
     * JSON key names differ from the setter names: "tabHeight" fills the content height and
     * "headerHeight" fills the tab height.
     */
    private static final String NAME_CONTENT_HEIGHT = "tabHeight";
    private static final String NAME_TAB_CONTENT_SELECTED_COLOR = "headerActiveColor";
    private static final String NAME_TAB_CONTENT_DEFAULT_COLOR = "headerInactiveColor";
    private static final String NAME_TAB_BACKGROUND_SELECTED_COLOR = "headerActiveBackground";
    private static final String NAME_TAB_BACKGROUND_DEFAULT_COLOR = "headerInactiveBackground";
    private static final String NAME_TAB_MODE = "headerTypeTitle";
    private static final String NAME_TAB_HEIGHT = "headerHeight";
    private static final String NAME_TAB_FONT_NAME = "headerFont";
    private static final String NAME_TAB_FONT_SIZE = "headerFontSize";

    public MultiTabTypeAdapter(Gson gson) {
        super(gson);
    }

    @Override
    protected MultiTabControl createControl() {
        return new MultiTabControl();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected boolean readControl(String name, JsonReader in, MultiTabControl control) throws IOException {
        switch (name) {
            case NAME_TAB_MODE: {
                // The tab mode is an enum parsed by the shared Gson, so the accepted values follow
                // the adapter Gson uses for MultiTabControl.TabMode.
                control.setTabMode(getGson().<MultiTabControl.TabMode>fromJson(in, MultiTabControl.TabMode.class));
                return true;
            }
            case NAME_TAB_HEIGHT: {
                control.setTabHeight(in.nextInt());
                return true;
            }
            case NAME_TAB_FONT_NAME: {
                control.setTabFontName(in.nextString());
                return true;
            }
            case NAME_TAB_FONT_SIZE: {
                control.setTabFontSize(in.nextInt());
                return true;
            }
            case NAME_TAB_CONTENT_SELECTED_COLOR: {
                // Each color is a nested value parsed by the shared Gson into a Color.
                control.setTabContentSelectedColor(getGson().<Color>fromJson(in, Color.class));
                return true;
            }
            case NAME_TAB_CONTENT_DEFAULT_COLOR: {
                control.setTabContentDefaultColor(getGson().<Color>fromJson(in, Color.class));
                return true;
            }
            case NAME_TAB_BACKGROUND_SELECTED_COLOR: {
                control.setTabBackgroundSelectedColor(getGson().<Color>fromJson(in, Color.class));
                return true;
            }
            case NAME_TAB_BACKGROUND_DEFAULT_COLOR: {
                control.setTabBackgroundDefaultColor(getGson().<Color>fromJson(in, Color.class));
                return true;
            }
            case NAME_CONTENT_HEIGHT: {
                control.setContentHeight(in.nextInt());
                return true;
            }
            case NAME_TABS_VISIBLE: {
                // These flags arrive as integers: only 1 gives true, so 0, 2 or -1 all give false.
                control.setTabsVisible(in.nextInt() == 1);
                return true;
            }
            case NAME_TAB_IS_TINTED_ICON: {
                // The "iconColorSettings" key is read the same way, with 1 meaning a tinted icon.
                control.setTintedIcon(in.nextInt() == 1);
                return true;
            }
            case NAME_TAB_FONT_BOLD: {
                control.setTextBold(in.nextInt() == 1);
                return true;
            }
        }
        // Not a multi-tab key, so the base adapter skips the value.
        return false;
    }
}
