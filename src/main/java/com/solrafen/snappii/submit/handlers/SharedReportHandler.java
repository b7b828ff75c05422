package com.solrafen.snappii.submit.handlers;

import com.solrafen.snappii.submit.actionResult.ActionResult;

import java.util.List;

/**
 * Deals with the reports that a submission's actions brought back.
 */
public interface SharedReportHandler {
    /**
     * Gets every result; those without reports answer false to hasReports.
     */
    void handleResults(List<ActionResult> actionResults);
}
