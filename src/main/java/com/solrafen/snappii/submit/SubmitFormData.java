/*
 * Carries one form submission's state through the submit code: the form is fixed at construction,
 * while actions, form value, submit info, request id and report type are set afterwards and start
 * null. SyncFormSubmit reads the value, actions and submit info, narrows the actions to those
 * still to run and sets finished; setFinished is package-private, so only code in the submit
 * package marks a submission finished.
 */
package com.solrafen.snappii.submit;

import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.database.orm.FormSubmitTaskRecord;
import com.solrafen.snappii.database.orm.SubmitInfoRecord;
import com.solrafen.snappii.values.SFormValue;

import java.util.List;

/**
 * One submission of a form: its value, the actions to run and who sends it. It is finished when
 * every action has run successfully.
 */
public class SubmitFormData {
    private final UniversalForm universalForm;
    /**
     * Replaced by SyncFormSubmit with only the unfinished actions when a run leaves some, so a
     * later run resends only those.
     */
    private List<FormAction> actions;
    private SFormValue formValue;
    private SubmitInfoRecord submitInfo;
    private String formRequestId;
    private FormSubmitTaskRecord.UserChosenReportType reportType;
    /**
     * False until a submit run sets it; a run sets it true only when no action was left to run.
     */
    private boolean finished;

    public SubmitFormData(UniversalForm universalForm) {
        this.universalForm = universalForm;
    }

    public UniversalForm getUniversalForm() {
        return universalForm;
    }

    public List<FormAction> getActions() {
        return actions;
    }

    public void setActions(List<FormAction> actions) {
        this.actions = actions;
    }

    public SFormValue getFormValue() {
        return formValue;
    }

    public void setFormValue(SFormValue formValue) {
        this.formValue = formValue;
    }

    public SubmitInfoRecord getSubmitInfo() {
        return submitInfo;
    }

    public void setSubmitInfo(SubmitInfoRecord submitInfo) {
        this.submitInfo = submitInfo;
    }

    public String getFormRequestId() {
        return formRequestId;
    }

    public void setFormRequestId(String formRequestId) {
        this.formRequestId = formRequestId;
    }

    public FormSubmitTaskRecord.UserChosenReportType getReportType() {
        return reportType;
    }

    public void setReportType(FormSubmitTaskRecord.UserChosenReportType reportType) {
        this.reportType = reportType;
    }

    public boolean isFinished() {
        return finished;
    }

    void setFinished(boolean finished) {
        this.finished = finished;
    }
}
