package com.solrafen.snappii.formulas.tasks;

import com.solrafen.snappii.formulas.Calculation;
import com.solrafen.snappii.values.SValue;

/**
 * Runs calculation tasks and decides on which thread their results are delivered.
 */
public interface FormulasScheduler {
    /**
     * Every task that is run must report through notifyResult, or its session never finishes.
     */
    void execute(BaseCalculationTask task);

    boolean isShutdown();

    /**
     * Calls listener.onFinished on the thread the scheduler delivers on.
     */
    void notifyResult(CalculationFinishListener listener, Calculation calculation, SValue value, String sessionId, Integer index);

    // drops the tasks that have not started
    void cancel();
}
