/*
 * Holds a success flag, false by default, and a message text, null by default; the base kind
 * carries no reports, which ReportActionResult overrides.
 */
package com.solrafen.snappii.submit.actionResult;

import com.solrafen.snappii.ui.view.SharedReport;

import java.util.Collections;
import java.util.List;

/**
 * What one submit action ended with: success and a message for the user.
 */
public class ActionResult {
    private boolean success;
    private String result;

    public ActionResult() {
    }

    public ActionResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * Base results report none; subclasses that hold reports override both this and getReports.
     */
    public boolean hasReports() {
        return false;
    }

    public List<SharedReport> getReports() {
        return Collections.emptyList();
    }
}
