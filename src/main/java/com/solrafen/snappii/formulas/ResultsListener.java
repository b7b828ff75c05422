package com.solrafen.snappii.formulas;

import java.util.List;

/**
 * Gets every result of a calculation session at once, when its last wave is done.
 */
public interface ResultsListener {
    /**
     * Results come in finishing order; a failed task is there with a null value.
     */
    void onResults(List<CalculationResult> results);
}
