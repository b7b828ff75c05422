/*
 * A button with no settings of its own beyond those of SnappiiButton.
 */
package com.solrafen.snappii.config.controls;

public class ClearButton extends SnappiiButton {
    public ClearButton() {
    }

    public ClearButton(SnappiiButton button) {
        super(button);
    }
}
