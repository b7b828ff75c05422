package com.solrafen.snappii.ui.view;

/**
 * A view that reports its clicks to a button listener.
 */
public interface SClickable {
    void setSButtonClickListener(SButtonListener buttonClickListener);
}
