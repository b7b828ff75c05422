package com.solrafen.snappii.submit.tasks;

import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.submit.actionResult.ActionResult;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;

/**
 * The "serverRequest" action, which sends the form to the action's URL. This build has no server operation for it, so the action
 * ends unsuccessful with a message and the submission stays unfinished.
 */
class SendToServerTask extends FormSubmitTask {

    SendToServerTask(FormAction action, SFormValue formValue, UniversalForm formControl) {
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
