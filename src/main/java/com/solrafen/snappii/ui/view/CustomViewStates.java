/*
 * Holds one-element attribute arrays, each naming a custom drawable state for views.
 */
package com.solrafen.snappii.ui.view;

import com.snappii_corp.equipment_inventory_app.R;

public class CustomViewStates {
    // Custom drawable state attribute ids
    public final static int[] REQUIRED_STATE_SET = {R.attr.state_required};
    public final static int[] ENABLE_VIEW_STATE_SET = {2130969124};
}
