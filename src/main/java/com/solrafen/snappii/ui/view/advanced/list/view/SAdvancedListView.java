package com.solrafen.snappii.ui.view.advanced.list.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view of an advanced list control (rows of a data source). Only what the button actions of
 * its rows need so far: the list's control id.
 */
public class SAdvancedListView extends FrameLayout {
    private String controlId;

    public SAdvancedListView(Context context) {
        super(context);
    }

    public String getControlId() {
        return controlId;
    }

    public void setControlId(String controlId) {
        this.controlId = controlId;
    }
}
