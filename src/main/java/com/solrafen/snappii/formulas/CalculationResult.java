/*
 * Pairs a calculation with the value it produced; both fields are final and set once in the
 * constructor.
 */
package com.solrafen.snappii.formulas;

import com.solrafen.snappii.values.SValue;

public class CalculationResult {
    public final Calculation calculation;
    public final SValue value;

    public CalculationResult(Calculation calculation, SValue value) {
        this.calculation = calculation;
        this.value = value;
    }
}
