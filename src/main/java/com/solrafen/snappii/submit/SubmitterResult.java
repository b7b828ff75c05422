/*
 * Holds the results of the actions that ran, the report settings, whether messages are shown and
 * the success message, fixed at construction and read through getters by the screen that started
 * the submission.
 */
package com.solrafen.snappii.submit;

import com.solrafen.snappii.submit.actionResult.ActionResult;

import java.util.List;

/**
 * What a submission ended with, for the screen that started it.
 */
public class SubmitterResult {
    /**
     * Stored as passed rather than copied, so later changes to the caller's list show through
     * here.
     */
    private final List<ActionResult> actionResults;
    private final Report report;
    private final boolean showMessages;
    private final String successfulSubmitMessage;

    public SubmitterResult(List<ActionResult> actionResults, Report report, boolean showMessages, String successfulSubmitMessage) {
        this.actionResults = actionResults;
        this.report = report;
        this.showMessages = showMessages;
        this.successfulSubmitMessage = successfulSubmitMessage;
    }

    public List<ActionResult> getActionResults() {
        return actionResults;
    }

    public Report getReport() {
        return report;
    }

    public boolean isShowMessages() {
        return showMessages;
    }

    public String getSuccessfulSubmitMessage() {
        return successfulSubmitMessage;
    }
}
