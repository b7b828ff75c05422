package com.solrafen.snappii.formulas.tasks;

import com.solrafen.snappii.formulas.Calculation;
import com.solrafen.snappii.values.SValue;

/**
 * Gets a task's result on the thread its scheduler delivers results on.
 */
public interface CalculationFinishListener {
    /**
     * sessionId and index let a session drop reports that are not its own.
     */
    void onFinished(Calculation calculation, SValue value, String sessionId, Integer index);
}
