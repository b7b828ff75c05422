package com.solrafen.snappii.ui.view;

/**
 * Told when the view of a button-like control is clicked; the container picks the action.
 */
public interface SButtonListener {
    void onViewClick(SView view);
}
