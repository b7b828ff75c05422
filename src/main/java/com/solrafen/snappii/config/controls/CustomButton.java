/*
 * A SnappiiButton that also carries a flag marking it as open only to subscribers. The flag starts
 * false, and only its setter changes it.
 */
package com.solrafen.snappii.config.controls;

public class CustomButton extends SnappiiButton {
    private boolean availableForSubscribersOnly;

    public CustomButton() {
    }

    public CustomButton(SnappiiButton button) {
        super(button);
    }

    public boolean isAvailableForSubscribersOnly() {
        return availableForSubscribersOnly;
    }

    public void setAvailableForSubscribersOnly(boolean availableForSubscribersOnly) {
        this.availableForSubscribersOnly = availableForSubscribersOnly;
    }
}
