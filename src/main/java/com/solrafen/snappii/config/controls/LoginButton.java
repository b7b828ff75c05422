package com.solrafen.snappii.config.controls;

public class LoginButton extends SnappiiButton {
    private String mode;
    private String operationName;
    private int consumerId;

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
}
