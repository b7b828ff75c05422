package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.view.ViewGroup;

import com.solrafen.snappii.config.controls.Control;

/**
 * Lays the views of a form page out at their controls' frames.
 */
public interface LayoutBuilder {
    /**
     * The control fills the whole page.
     */
    int SIZE_FILL = -2;
    /**
     * The control takes its frame's width and at least its frame's height.
     */
    int SIZE_EXPANDABLE = -4;
    /**
     * The control takes its frame as it is.
     */
    int SIZE_FRAME = 0;

    ViewGroup createLayout(Context context);

    /**
     * sizeSpec takes the SIZE_ constants above. The multi-tab passes SIZE_FRAME.
     */
    void addView(ViewGroup layout, SView view, Control control, int sizeSpec);
}
