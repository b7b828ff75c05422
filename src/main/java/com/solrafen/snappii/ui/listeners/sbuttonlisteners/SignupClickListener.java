/*
 * Button action that scans every control in the app config's control map for the first
 * SignUpControl. It pushes a new form value for that control with an empty DatasourceItem and
 * returns. If no such control exists, it logs and shows a "Control not found" toast.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.app.Activity;
import android.widget.Toast;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.SignUpControl;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.values.SFormValue;

import timber.log.Timber;

/**
 * Opens the app's sign-up form (the definition's SignupForm).
 */
public class SignupClickListener implements Executor {
    private final Activity activity;

    public SignupClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void execute() {
        // The control map's iteration order decides which sign-up control is used if there are
        // several.
        for (Control control : SnappiiApplication.getConfig().getControlMap().values()) {
            if (control instanceof SignUpControl) {
                SFormValue formValue = new SFormValue(control.getControlId());
                // The new form value gets an empty DatasourceItem, so the form starts with no
                // record values.
                formValue.setDatasourceItem(DatasourceItem.createEmpty());
                SnappiiApplication.getFormManager().pushForm(formValue);
                return;
            }
        }
        Timber.e("No sign-up form in the app");
        Toast.makeText(activity, "Control not found", Toast.LENGTH_LONG).show();
    }
}
