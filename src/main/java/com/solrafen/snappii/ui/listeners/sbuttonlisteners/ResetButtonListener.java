package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.view.View;

import com.solrafen.snappii.ui.view.form.FormView;

/**
 * Gives the form's inputs their first values again and drops its saved draft.
 */
public class ResetButtonListener implements Executor {
    private final View parentView;

    public ResetButtonListener(View parentView) {
        this.parentView = parentView;
    }

    @Override
    public void execute() {
        // Outside a FormView, the button does nothing.
        if (parentView instanceof FormView) {
            ((FormView) parentView).resetForm();
        }
    }
}
