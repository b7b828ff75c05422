/*
 * Evaluates an enable or show formula as a boolean and stores the outcome as "true" or "false"
 * text in a fresh value for the control.
 */
package com.solrafen.snappii.formulas.tasks;

import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.DataType;
import com.solrafen.snappii.formulas.Calculation;
import com.solrafen.snappii.formulas.CalculationGoal;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import java.util.Map;

/**
 * Evaluates an enable or show formula to "true" or "false", inverted when the formula says so
 * (a "disable when" or "hide when" rule).
 */
class ConditionCalculationTask extends BaseCalculationTask {

    ConditionCalculationTask(Calculation calculation, Map<String, String> controlNames, SFormValue formValue, boolean notRecalculateParent, Integer index) {
        super(calculation, controlNames, formValue, notRecalculateParent, index);
    }

    @Override
    SValue recalculate(String formula, Control control, String controlId) {
        // A failed evaluation returns "", which parses to false.
        boolean result = Boolean.parseBoolean(recalculate(formula, DataType.BOOLEAN));
        SValue value = new SValue(controlId);
        // Exclusive or: true with an inverted formula gives "false", false gives "true".
        value.setTextValue(String.valueOf(result != calculation.getFormula().isInverted()));
        return value;
    }

    @Override
    boolean canBeCalculated(CalculationGoal goal) {
        // Exactly the goals this task type evaluates.
        return goal == CalculationGoal.ENABLE || goal == CalculationGoal.SHOW || goal == CalculationGoal.SHOW_LIST;
    }
}
