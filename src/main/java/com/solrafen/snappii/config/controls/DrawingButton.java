/*
 * A SnappiiButton for drawing, built either empty or with only its control id set.
 */
package com.solrafen.snappii.config.controls;

public class DrawingButton extends SnappiiButton {
    public DrawingButton() {
    }

    public DrawingButton(String controlId) {
        setControlId(controlId);
    }
}
