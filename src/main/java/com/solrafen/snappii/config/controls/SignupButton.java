/*
 * A SnappiiButton subtype holding no data of its own.
 */
package com.solrafen.snappii.config.controls;

public class SignupButton extends SnappiiButton {
    public SignupButton() {
    }

    public SignupButton(SnappiiButton button) {
        super(button);
    }
}
