/*
 * A SnappiiButton with no extra settings, built empty or from another button.
 */
package com.solrafen.snappii.config.controls;

public class ForgotPasswordButton extends SnappiiButton {
    public ForgotPasswordButton() {
    }

    public ForgotPasswordButton(SnappiiButton button) {
        super(button);
    }
}
