package com.solrafen.snappii.submit.tasks;

import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.config.controls.UniversalFormControl;
import com.solrafen.snappii.database.orm.FormSubmitTaskRecord;
import com.solrafen.snappii.database.orm.SubmitInfoRecord;
import com.solrafen.snappii.values.SFormValue;

/**
 * The "submit" action: the form goes to the server, which also runs the form's list operation
 * when the form leaves it to the server (autoListOperation).
 */
class SubmitFormTask extends SubmitTaskBase {
    private final boolean autoListOperation;

    SubmitFormTask(UniversalForm formControl, FormAction action, SFormValue formValue,
                   FormSubmitTaskRecord.UserChosenReportType userChosenReportType, SubmitInfoRecord submitInfo, String formRequestId) {
        super(formControl, action, formValue, userChosenReportType, submitInfo, formRequestId);
        // Read once when the task is made. A form that is not a UniversalFormControl counts as
        // false.
        autoListOperation = formControl instanceof UniversalFormControl && ((UniversalFormControl) formControl).isAutoListOperation();
    }

    @Override
    protected boolean needRunListOperation() {
        return autoListOperation;
    }
}
