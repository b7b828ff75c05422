/*
 * Stores what an email button uses: a fixed address and text, or the ids of the fields that supply
 * them. All four values start null and have plain getters and setters. The class itself never
 * chooses between a fixed value and its field id.
 */
package com.solrafen.snappii.config.controls;

/**
 * Opens an e-mail to a fixed address or one taken from a field.
 */
public class EmailButton extends SnappiiButton {
    private String emailAddress;
    private String emailFieldId;
    private String emailTextFieldId;
    private String emailText;

    public EmailButton() {
    }

    public EmailButton(SnappiiButton button) {
        super(button);
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setEmailFieldId(String emailFieldId) {
        this.emailFieldId = emailFieldId;
    }

    public void setEmailTextFieldId(String emailTextFieldId) {
        this.emailTextFieldId = emailTextFieldId;
    }

    public void setEmailText(String emailText) {
        this.emailText = emailText;
    }

    public String getEmailText() {
        return emailText;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getEmailFieldId() {
        return emailFieldId;
    }

    public String getEmailTextFieldId() {
        return emailTextFieldId;
    }
}
