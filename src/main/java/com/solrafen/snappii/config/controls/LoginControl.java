package com.solrafen.snappii.config.controls;

/**
 * The login form. "Custom" mode logs in through the app's own operation instead of the built-in
 * user list.
 */
public class LoginControl extends UniversalFormControl {
    private boolean defaultForm;
    /**
     * Mode, operation name and consumer id stay null until the definition sets them.
     */
    private String loginMode;
    private String operationName;
    /**
     * Held as a string here, while LoginButton and LogoutButton hold consumer ids as numbers.
     */
    private String consumerId;

    public LoginControl(SnappiiButton button) {
        super(button);
    }

    public boolean isDefaultForm() {
        return defaultForm;
    }

    public void setDefaultForm(boolean defaultForm) {
        this.defaultForm = defaultForm;
    }

    public void setLoginMode(String loginMode) {
        this.loginMode = loginMode;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public void setConsumerId(String consumerId) {
        this.consumerId = consumerId;
    }
}
