package com.solrafen.snappii.ui.view;

import android.view.View;

/**
 * A view's own tap handler (the address input opens its presenter's input with it).
 */
public interface OnClickListener extends View.OnClickListener {
}
