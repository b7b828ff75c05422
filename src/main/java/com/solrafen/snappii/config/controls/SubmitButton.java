/*
 * Records a submit button's mode, a custom command and two flags, ignoring validation and showing
 * messages, through setters only; the copy constructor starts from another button.
 */
package com.solrafen.snappii.config.controls;

public class SubmitButton extends SnappiiButton {
    private String submitMode;
    /**
     * False, like showMessages, unless its setter is called.
     */
    private boolean ignoreValidation;
    private boolean showMessages;
    private String customCommand;

    public SubmitButton() {
    }

    public SubmitButton(SnappiiButton button) {
        super(button);
    }

    public void setSubmitMode(String submitMode) {
        this.submitMode = submitMode;
    }

    public void setIgnoreValidation(boolean ignoreValidation) {
        this.ignoreValidation = ignoreValidation;
    }

    public void setShowMessages(boolean showMessages) {
        this.showMessages = showMessages;
    }

    public void setCustomCommand(String customCommand) {
        this.customCommand = customCommand;
    }
}
