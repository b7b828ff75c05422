/*
 * Applies one colour filter to the whole state list on each state change: the press colour while
 * the pressed state is set, otherwise the normal colour, in the mode given at construction.
 */
package com.solrafen.snappii.ui.drawable;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.StateListDrawable;

/**
 * State list whose pressed and normal states are tinted with a colour in the given mode. A colour
 * of -1 leaves the state untinted.
 */
public class CustomStateListDrawable extends StateListDrawable {
    private final PorterDuff.Mode mode;
    /**
     * -1 means no filter. Since -1 is also the int of opaque white (0xFFFFFFFF), white cannot be
     * used as a tint.
     */
    private int pressColor = -1;
    private int normalColor = -1;

    public CustomStateListDrawable(PorterDuff.Mode mode) {
        this.mode = mode;
    }

    public void setPressColor(int pressColor) {
        this.pressColor = pressColor;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        // Reapplies the filter at once for the current state; a new press colour only takes effect
        // at the next state change.
        onStateChange(getState());
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        super.onStateChange(stateSet);
        boolean pressed = false;
        for (int state : stateSet) {
            if (state == android.R.attr.state_pressed) {
                pressed = true;
            }
        }
        int color = pressed ? pressColor : normalColor;
        setColorFilter(color == -1 ? null : new PorterDuffColorFilter(color, mode));
        // Always reports a change, so the new filter leads to a redraw.
        return true;
    }

    @Override
    public boolean isStateful() {
        return true;
    }
}
