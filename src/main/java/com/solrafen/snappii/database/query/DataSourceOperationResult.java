/*
 * Base result: success stays false until set; subclasses add what each operation returns.
 */
package com.solrafen.snappii.database.query;

/**
 * Outcome of one data-source operation.
 */
public class DataSourceOperationResult {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
