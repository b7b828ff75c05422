/*
 * Clears the form when the given view is a FormView; for any other view, execute does nothing.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.view.View;

import com.solrafen.snappii.ui.view.form.FormView;

/**
 * Empties the inputs of the form.
 */
public class ClearButtonListener implements Executor {
    private final View parentView;

    public ClearButtonListener(View parentView) {
        this.parentView = parentView;
    }

    @Override
    public void execute() {
        if (parentView instanceof FormView) {
            ((FormView) parentView).clearForm();
        }
    }
}
