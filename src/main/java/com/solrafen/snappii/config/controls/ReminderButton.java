/*
 * A button subtype with no settings beyond those of SnappiiButton.
 */
package com.solrafen.snappii.config.controls;

public class ReminderButton extends SnappiiButton {
    public ReminderButton() {
    }

    public ReminderButton(SnappiiButton button) {
        super(button);
    }
}
