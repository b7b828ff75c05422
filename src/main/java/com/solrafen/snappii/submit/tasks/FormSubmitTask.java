/*
 * Base for one submit action: it keeps the action and form value given at construction and leaves
 * run, from Runnable, to subclasses, which set whether they finished successfully and what the
 * result was. SyncFormSubmit reads both after run and uses canRunOffline to decide whether to run
 * the task at all.
 */
package com.solrafen.snappii.submit.tasks;

import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.submit.actionResult.ActionResult;
import com.solrafen.snappii.values.SFormValue;

/**
 * One action of a form submission.
 */
public abstract class FormSubmitTask implements Runnable {
    private final FormAction action;
    private final SFormValue formValue;
    /**
     * False until a subclass sets it, so a task that never ran reads as unfinished.
     */
    private boolean successfullyFinished;
    private ActionResult actionResult;

    public FormSubmitTask(FormAction action, SFormValue formValue) {
        this.action = action;
        this.formValue = formValue;
    }

    public FormAction getAction() {
        return action;
    }

    public SFormValue getFormValue() {
        return formValue;
    }

    public boolean isSuccessfullyFinished() {
        return successfullyFinished;
    }

    protected void setSuccessfullyFinished(boolean successfullyFinished) {
        this.successfullyFinished = successfullyFinished;
    }

    public ActionResult getActionResult() {
        return actionResult;
    }

    protected void setActionResult(ActionResult actionResult) {
        this.actionResult = actionResult;
    }

    /**
     * Whether the action works without a connection.
     */
    public abstract boolean canRunOffline();
}
