/*
 * Button action that calls formSubmit on the parent view when that view is a FormView.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.view.View;

import com.solrafen.snappii.config.controls.SubmitButton;
import com.solrafen.snappii.ui.view.form.FormView;

/**
 * Submits the form the button sits on.
 */
public class SubmitButtonListener implements Executor {
    private final View parentView;

    public SubmitButtonListener(SubmitButton submitButton, View parentView) {
        this.parentView = parentView;
    }

    @Override
    public void execute() {
        // Any other parent view, or null, makes the tap do nothing.
        if (parentView instanceof FormView) {
            ((FormView) parentView).formSubmit();
        }
    }
}
