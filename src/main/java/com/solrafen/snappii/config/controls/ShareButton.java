/*
 * Keeps a share button's e-mail address, subject, message, list of share options and two flags.
 * Each scalar setting has a setter and getter; the options list has only a getter.
 */
package com.solrafen.snappii.config.controls;

import java.util.ArrayList;
import java.util.List;

public class ShareButton extends SnappiiButton {
    private String emailAddress;
    private String subject;
    private String message;
    /**
     * Created empty and has no setter, so adding to the list getShareOptions returns is the only
     * way to fill it from outside.
     */
    private List<String> shareOptions = new ArrayList<>();
    /**
     * This flag and sharePredefinedOnly are false until their setters run.
     */
    private boolean attachScreenshot;
    private boolean sharePredefinedOnly;

    public ShareButton() {
    }

    public ShareButton(SnappiiButton button) {
        super(button);
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<String> getShareOptions() {
        return shareOptions;
    }

    public void setAttachScreenshot(boolean attachScreenshot) {
        this.attachScreenshot = attachScreenshot;
    }

    public void setSharePredefinedOnly(boolean sharePredefinedOnly) {
        this.sharePredefinedOnly = sharePredefinedOnly;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }

    public boolean isAttachScreenshot() {
        return attachScreenshot;
    }

    public boolean isSharePredefinedOnly() {
        return sharePredefinedOnly;
    }
}
