/*
 * Keeps the address and subject for mailing a photo. Both start null and have setters but no
 * getters in this class.
 */
package com.solrafen.snappii.config.controls;

/**
 * Takes a photo and mails it.
 */
public class EmailPhotoButton extends SnappiiButton {
    private String emailAddress;
    private String subject;

    public EmailPhotoButton() {
    }

    public EmailPhotoButton(SnappiiButton button) {
        super(button);
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
