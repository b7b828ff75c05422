package com.solrafen.snappii.submit.tasks;

import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.database.orm.SubmitInfoRecord;
import com.solrafen.snappii.submit.actionResult.ActionResult;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;

/**
 * The "submitSignUp" action, which signs a new user up with the form. This build has no server operation for it, so the action
 * ends unsuccessful with a message and the submission stays unfinished.
 */
class SendToSignupTask extends FormSubmitTask {

    SendToSignupTask(FormAction action, SFormValue formValue, UniversalForm formControl, SubmitInfoRecord submitInfo) {
        super(action, formValue);
    }

    @Override
    public void run() {
        ActionResult result = new ActionResult(false);
        result.setResult(Utils.getLocalString("actionNotAvailableMessage", "This action is not available"));
        setSuccessfullyFinished(false);
        setActionResult(result);
    }

    @Override
    public boolean canRunOffline() {
        return false;
    }
}
