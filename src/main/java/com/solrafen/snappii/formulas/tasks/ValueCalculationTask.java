/*
 * Routes recalculate to calculateFormula, which subclasses implement and which builds the value
 * that a value, default or list formula produces for the control.
 */
package com.solrafen.snappii.formulas.tasks;

import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.formulas.Calculation;
import com.solrafen.snappii.formulas.CalculationGoal;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import java.util.Map;

/**
 * A task whose result is a value for the control: its value, its default or one of its lists.
 */
public abstract class ValueCalculationTask extends BaseCalculationTask {

    ValueCalculationTask(Calculation calculation, Map<String, String> controlNames, SFormValue formValue, boolean notRecalculateParent, Integer index) {
        super(calculation, controlNames, formValue, notRecalculateParent, index);
    }

    @Override
    SValue recalculate(String formula, Control control, String controlId) {
        // Adds nothing of its own between the base task and the subclass.
        return calculateFormula(formula, control, controlId);
    }

    /**
     * Returns the value built from the formula for the given control.
     */
    abstract SValue calculateFormula(String formula, Control control, String controlId);

    @Override
    boolean canBeCalculated(CalculationGoal goal) {
        // The three goals whose result is a value.
        return goal == CalculationGoal.VALUE || goal == CalculationGoal.DEFAULT_VALUE || goal == CalculationGoal.ITEM_LIST_VALUE;
    }
}
