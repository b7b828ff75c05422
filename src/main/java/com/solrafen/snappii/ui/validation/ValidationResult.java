/*
 * Outcome of one Validation. The no-argument constructor leaves status 0 and no message, which is
 * a pass; ValidationsFactory builds failures with status 1 and a LocalizedString. The control id
 * and page are set afterwards.
 */
package com.solrafen.snappii.ui.validation;

import com.solrafen.snappii.common.LocalizedString;

/**
 * Status 0 when a value passed, else the message that tells why not.
 */
public class ValidationResult {
    /**
     * There is no setter, so the status is fixed when the object is built.
     */
    private int status;
    private LocalizedString message;
    private String controlId;
    private int page;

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

    public void setMessage(LocalizedString message) {
        this.message = message;
    }

    /**
     * The input that failed.
     */
    public String getControlId() {
        return controlId;
    }

    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
