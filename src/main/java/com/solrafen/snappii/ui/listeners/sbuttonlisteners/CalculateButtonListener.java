/*
 * Runs the manual calculation of a calculate button's target fields. Inside a FormView it uses
 * that form's own formulas manager. Elsewhere it builds a new ControlValueFormulasManager over the
 * given controls and form value for each tap. It registers itself as that manager's listener so
 * each recalculated result is written back into the form value.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.view.View;

import com.solrafen.snappii.config.controls.CalculateButton;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.formulas.ControlValueFormulasManager;
import com.solrafen.snappii.formulas.ResultHandler;
import com.solrafen.snappii.ui.view.form.FormView;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import java.util.List;

public class CalculateButtonListener implements ResultHandler.OnValueRecalculatedListener, Executor {
    private CalculateButton calculateButton;
    private View parentView;
    private List<Control> controls;
    private SFormValue formValue;

    public CalculateButtonListener(CalculateButton calculateButton, View parentView, List<Control> controls, SFormValue formValue) {
        this.calculateButton = calculateButton;
        this.parentView = parentView;
        this.controls = controls;
        this.formValue = formValue;
    }

    @Override
    public void valueRecalculated(String controlId, SValue value) {
        // Without a form value the recalculated result is dropped.
        if(formValue!=null){
            SValue sValue = formValue.getValueByControlId(controlId);
            // The stored value is marked non-empty and only its text is copied from the result.
            sValue.setEmpty(false);
            sValue.setTextValue(value.getTextValue());
        }
    }

    public void execute() {
        if (parentView instanceof FormView) {
            ((FormView) parentView).getFormulasManager()
                    .recalculateCalcManual(calculateButton.getCalculatedFieldsId(), null);
        } else {
            ControlValueFormulasManager formulasManager = new ControlValueFormulasManager(controls, formValue);
            // The new manager is enabled before recalculating.
            formulasManager.setEnabled(true);
            formulasManager.setValueRecalculatedListener(this);
            formulasManager.recalculateCalcManual(calculateButton.getCalculatedFieldsId(), null);
        }
    }
}
