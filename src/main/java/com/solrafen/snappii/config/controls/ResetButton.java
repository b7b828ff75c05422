/*
 * A plain SnappiiButton subtype whose copy constructor only calls the base one.
 */
package com.solrafen.snappii.config.controls;

public class ResetButton extends SnappiiButton {
    public ResetButton() {
    }

    public ResetButton(SnappiiButton button) {
        super(button);
    }
}
