package com.solrafen.snappii.ui.view;

/**
 * Drawable state arrays for custom required and enabled view states.
 */
public class CustomViewStates {
    // Custom drawable state attribute ids
    public final static int[] REQUIRED_STATE_SET = {2130969123};
    public final static int[] ENABLE_VIEW_STATE_SET = {2130969124};
}
