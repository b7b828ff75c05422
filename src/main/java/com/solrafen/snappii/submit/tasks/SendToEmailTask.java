/*
 * Submits through SubmitTaskBase with the same arguments as the other submit actions. It differs
 * only in answering false to needRunListOperation for every form, so no list operation is
 * requested for this action.
 */
package com.solrafen.snappii.submit.tasks;

import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.database.orm.FormSubmitTaskRecord;
import com.solrafen.snappii.database.orm.SubmitInfoRecord;
import com.solrafen.snappii.values.SFormValue;

/**
 * The "email" action: the server mails the form's report.
 */
class SendToEmailTask extends SubmitTaskBase {

    SendToEmailTask(UniversalForm formControl, FormAction action, SFormValue formValue,
                    FormSubmitTaskRecord.UserChosenReportType userChosenReportType, SubmitInfoRecord submitInfo, String formRequestId) {
        super(formControl, action, formValue, userChosenReportType, submitInfo, formRequestId);
    }

    @Override
    protected boolean needRunListOperation() {
        return false;
    }
}
