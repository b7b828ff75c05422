/*
 * Adds nothing to SnappiiButton; both constructors just reach the base class.
 */
package com.solrafen.snappii.config.controls;

public class RemoveAccountButton extends SnappiiButton {
    public RemoveAccountButton() {
    }

    public RemoveAccountButton(SnappiiButton button) {
        super(button);
    }
}
