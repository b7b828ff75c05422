/*
 * Computes, off the UI thread, what share of the required and enabled form inputs hold a value,
 * and writes it as "N%" into a TextView. doInBackground counts and divides, and onPostExecute
 * shows the result on the UI thread.
 */
package com.solrafen.snappii.asynctask;

import android.os.AsyncTask;
import android.widget.TextView;

import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.FormInput;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import java.util.List;

public class FormFillingPercent extends AsyncTask<String, Void, Integer> {

    private List<Control> controls;
    private TextView percentView;
    private SFormValue formValue;

    public FormFillingPercent(List<Control> controls, SFormValue formValue, TextView percentView) {
        this.controls = controls;
        this.percentView = percentView;
        this.formValue = formValue;
    }

    @Override
    protected Integer doInBackground(String... params) {
        int countRequired = 0;
        int countFilled = 0;
        int result = 0;
        // A required input is skipped, and counts neither way, when it has no value or its value
        // is disabled. Only FormInput controls are considered.
        for (Control control : controls) {
            if (control instanceof FormInput) {
                FormInput input = (FormInput) control;
                if (input != null && input.isRequired()) {
                    SValue value = formValue.getValueByControlId(control.getControlId());
                    if (value == null || !value.isEnabled())
                        continue;
                    countRequired++;
                    if (!value.isEmpty())
                        countFilled++;
                }
            }
        }
        try {
            // With no counted inputs the form reads 100%. Otherwise integer division truncates: 2
            // filled out of 3 gives 200 / 3 = 66.
            if (countRequired == 0)
                result = 100;
            else
                result = countFilled * 100 / countRequired;
        } catch (ArithmeticException e) {
            result = 0;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        // A null view makes the result go unshown.
        if (percentView != null)
            percentView.setText(integer + "%");
    }
}
