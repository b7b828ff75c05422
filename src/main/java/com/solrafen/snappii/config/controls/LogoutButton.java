/*
 * Keeps a logout button's mode, operation name, consumer id and whether to ask for confirmation.
 * operationName has a setter but no getter here.
 */
package com.solrafen.snappii.config.controls;

public class LogoutButton extends SnappiiButton {
    private String mode;
    private String operationName;
    /**
     * A primitive int, unlike LoginButton's Integer, so an unset consumer id reads as 0 rather
     * than null.
     */
    private int consumerId;
    private boolean needConfirmation;

    public LogoutButton() {
    }

    public LogoutButton(SnappiiButton button) {
        super(button);
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public void setConsumerId(int consumerId) {
        this.consumerId = consumerId;
    }

    public void setNeedConfirmation(boolean needConfirmation) {
        this.needConfirmation = needConfirmation;
    }

    public String getMode() {
        return mode;
    }

    public int getConsumerId() {
        return consumerId;
    }

    public boolean isNeedConfirmation() {
        return needConfirmation;
    }
}
