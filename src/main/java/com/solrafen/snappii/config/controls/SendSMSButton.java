/*
 * Holds a fixed phone number and message text alongside a phone field id and a message text field
 * id, all set and read through plain accessors; the copy constructor starts from another button.
 */
package com.solrafen.snappii.config.controls;

/**
 * Sends a text message.
 */
public class SendSMSButton extends SnappiiButton {
    /**
     * Null until setPhoneNumber runs; this class does not choose between it and phoneFieldId.
     */
    private String phoneNumber;
    private String phoneFieldId;
    private String messageText;
    private String messageTextFieldId;

    public SendSMSButton() {
    }

    public SendSMSButton(SnappiiButton button) {
        super(button);
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPhoneFieldId(String phoneFieldId) {
        this.phoneFieldId = phoneFieldId;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public void setMessageTextFieldId(String messageTextFieldId) {
        this.messageTextFieldId = messageTextFieldId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPhoneFieldId() {
        return phoneFieldId;
    }

    public String getMessageText() {
        return messageText;
    }

    public String getMessageTextFieldId() {
        return messageTextFieldId;
    }
}
