package com.solrafen.snappii.formulas.tasks;

import com.solrafen.snappii.formulas.Calculation;
import com.solrafen.snappii.values.SValue;

/**
 * Called by a task on the thread that ran it; a null value means the task failed.
 */
public interface CalculationCallback {
    /**
     * index is the task's vertex in the session's graph.
     */
    void onResult(Calculation calculation, SValue value, String sessionId, Integer index);
}
