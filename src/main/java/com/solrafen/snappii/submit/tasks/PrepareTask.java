package com.solrafen.snappii.submit.tasks;

import com.solrafen.snappii.values.SFormValue;

/**
 * Readies the form value before its actions run.
 */
public abstract class PrepareTask implements Runnable {
    /**
     * The same form value the actions later send. Every prepare task changes it in place.
     */
    private final SFormValue formValue;

    protected PrepareTask(SFormValue formValue) {
        this.formValue = formValue;
    }

    protected SFormValue getFormValue() {
        return formValue;
    }
}
