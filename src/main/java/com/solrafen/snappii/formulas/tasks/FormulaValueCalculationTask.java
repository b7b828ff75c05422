package com.solrafen.snappii.formulas.tasks;

import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.formulas.Calculation;
import com.solrafen.snappii.formulas.CalculationGoal;
import com.solrafen.snappii.formulas.FormulasEngine;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Evaluates a value, default or list formula. The result keeps the kind of value the control
 * already holds (a date stays a calendar value), with the formula's text in it.
 */
class FormulaValueCalculationTask extends ValueCalculationTask {

    FormulaValueCalculationTask(Calculation calculation, Map<String, String> controlNames, SFormValue formValue, boolean notRecalculateParent, Integer index) {
        super(calculation, controlNames, formValue, notRecalculateParent, index);
    }

    @Override
    SValue calculateFormula(String formula, Control control, String controlId) {
        // Evaluated as the control's data type.
        String result = recalculate(formula, FormulasEngine.getDataType(control));
        SValue current = getFormValue().getValueByControlId(controlId);
        // A clone keeps the current value's kind; a list value always starts from a plain SValue.
        SValue value = current != null && calculation.getGoal() != CalculationGoal.ITEM_LIST_VALUE
                ? current.clone(controlId) : new SValue(controlId);
        // An empty result marks the value empty.
        value.setEmpty(StringUtils.isEmpty(result));
        value.setTextValue(result);
        return value;
    }
}
