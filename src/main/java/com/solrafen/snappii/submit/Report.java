package com.solrafen.snappii.submit;

import com.solrafen.snappii.config.controls.UniversalForm;

/**
 * How the reports of a submitted form are offered to the user.
 */
public class Report {
    public String formName;
    public UniversalForm.FormReportSharingMode sharingMode;
    public String reportDialogTitle;
    public boolean isInputSelected;
}
