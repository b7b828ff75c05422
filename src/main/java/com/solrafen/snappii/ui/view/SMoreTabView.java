package com.solrafen.snappii.ui.view;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.ui.listeners.TabChanger;
import com.solrafen.snappii.values.SValue;

import java.util.ArrayList;
import java.util.List;

/**
 * The More tab ("more-tab-control"): the tabs that don't fit the tab bar; a row opens its tab.
 */
public class SMoreTabView extends SListScreenView<SValue, Control> {
    /** The most buttons the tab bar holds; with more tabs, its last button is "More". */
    public static final int MAX_TAB_BUTTONS = 5;

    public SMoreTabView(Context context, String controlId) {
        super(context, controlId);
    }

    /**
     * The tabs that have a button of their own (dividers and such have none).
     */
    public static List<Control> getTabs(Config config) {
        List<Control> tabs = new ArrayList<>();
        for (Control tab : config.getTabs()) {
            // A tab is kept only when its control id names a control in the config.
            if (tab.getControlId() != null && config.getControlById(tab.getControlId()) != null) {
                tabs.add(tab);
            }
        }
        return tabs;
    }

    /**
     * The number of tabs the bar shows itself: all, or all but those under "More".
     */
    public static int getBarTabCount(int tabCount) {
        // For example, 5 tabs all show on the bar. With 7, the bar shows 4 plus More, and 3 go
        // under More.
        return tabCount <= MAX_TAB_BUTTONS ? tabCount : MAX_TAB_BUTTONS - 1;
    }

    @Override
    protected void load(SValue value) {
        List<Control> tabs = getTabs(SnappiiApplication.getConfig());
        // With 5 tabs or fewer the sublist is empty, and the empty-text is "".
        showItems(tabs.subList(getBarTabCount(tabs.size()), tabs.size()), "");
    }

    @Override
    protected String getTitle(Control item) {
        return item.getTitle();
    }

    @Override
    protected void onItemClick(Control item) {
        // The context has to be an AppCompatActivity, or the cast throws.
        new TabChanger().changeTab(item.getControlId(), (AppCompatActivity) getContext());
    }
}
