/*
 * Holds where a call button gets its number: a fixed phoneNumber, or phoneFieldId naming a field.
 * Both stay null until set, and this class does not choose between them.
 */
package com.solrafen.snappii.config.controls;

/**
 * Calls a fixed number or one taken from a field.
 */
public class CallButton extends SnappiiButton {
    private String phoneNumber;
    private String phoneFieldId;

    public CallButton() {
    }

    public CallButton(SnappiiButton button) {
        super(button);
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPhoneFieldId(String phoneFieldId) {
        this.phoneFieldId = phoneFieldId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPhoneFieldId() {
        return phoneFieldId;
    }
}
