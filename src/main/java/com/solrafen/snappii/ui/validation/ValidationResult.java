package com.solrafen.snappii.ui.validation;

import com.solrafen.snappii.common.LocalizedString;

/**
 * Status 0 when a value passed, else the message that tells why not.
 */
public class ValidationResult {
    private int status;
    private LocalizedString message;

    public ValidationResult() {
    }

    public ValidationResult(int status, LocalizedString message) {
        this.status = status;
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public LocalizedString getMessage() {
        return message;
    }
}
