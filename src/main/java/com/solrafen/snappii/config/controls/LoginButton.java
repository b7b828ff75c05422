/*
 * Keeps a login button's mode, operation name and consumer id, each set separately through its
 * setter.
 */
package com.solrafen.snappii.config.controls;

public class LoginButton extends SnappiiButton {
    private String mode;
    private String operationName;
    /**
     * A boxed Integer, so an unset consumer id reads as null. setConsumerId takes a primitive int,
     * so once it is called the value cannot be null again.
     */
    private Integer consumerId;

    public LoginButton() {
    }

    public LoginButton(SnappiiButton button) {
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

    public String getMode() {
        return mode;
    }

    public String getOperationName() {
        return operationName;
    }

    /**
     * Null when the definition names no consumer.
     */
    public Integer getConsumerId() {
        return consumerId;
    }
}
