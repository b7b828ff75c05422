package com.solrafen.snappii.config;

/**
 * The question asked before a form is submitted ("confirmSubmitPopup"), read by Gson.
 */
public class SubmitConfirmationSettings {
    private String title;
    private String message;
    private String confirmButtonTitle;
    private String cancelButtonTitle;

    public String getPopupTitle() {
        return title;
    }

    public String getPopupMessage() {
        return message;
    }

    public String getPopupOKTitle() {
        return confirmButtonTitle;
    }

    public String getPopupCancelTitle() {
        return cancelButtonTitle;
    }
}
