package com.solrafen.snappii.submit.actionResult;

import com.solrafen.snappii.ui.view.SharedReport;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a form sent to the server, with the reports the server made of it.
 */
public class ReportActionResult extends ActionResult {
    private final List<SharedReport> reports = new ArrayList<>();

    public void addSharedReports(List<SharedReport> sharedReports) {
        reports.addAll(sharedReports);
    }

    @Override
    public boolean hasReports() {
        // True even while no report has been added.
        return true;
    }

    @Override
    public List<SharedReport> getReports() {
        // The list itself, not a copy.
        return reports;
    }
}
