package com.solrafen.snappii.config.controls;

/**
 * The sign-up form; like the login form it may be the app's default one.
 */
public class SignUpControl extends LoginControl {

    public SignUpControl(SnappiiButton button) {
        // Adds nothing to LoginControl; it differs from a login form only by type.
        super(button);
    }
}
