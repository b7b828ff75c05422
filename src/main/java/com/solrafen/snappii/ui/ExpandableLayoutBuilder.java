package com.solrafen.snappii.ui;

import android.content.Context;
import android.view.ViewGroup;

import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.ui.view.LayoutBuilder;
import com.solrafen.snappii.ui.view.SView;

/**
 * Builds pages on an ExpandableAbsoluteLayout: controls sit at their frames, later ones move down
 * when one grows and up when a hidden "move" control leaves a gap.
 */
class ExpandableLayoutBuilder implements LayoutBuilder {

    @Override
    public ViewGroup createLayout(Context context) {
        return new ExpandableAbsoluteLayout(context);
    }

    @Override
    public void addView(ViewGroup layout, SView view, Control control, int sizeSpec) {
        ((ExpandableAbsoluteLayout) layout).addView(view, control.isAutoMoveIfHidden(), sizeSpec, control.getFrame());
        // Each added view asks for a new layout pass, so it is measured and the views below it can
        // move.
        layout.requestLayout();
    }
}
