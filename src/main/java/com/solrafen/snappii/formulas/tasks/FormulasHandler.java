/*
 * Forwards every call to one scheduler; execute, notifyResult and isShutdown can be reached only
 * from the tasks package, while cancel is public.
 */
package com.solrafen.snappii.formulas.tasks;

import com.solrafen.snappii.formulas.Calculation;
import com.solrafen.snappii.values.SValue;

/**
 * The scheduler one form's formulas (or a group of table rows) run on.
 */
public class FormulasHandler {
    /**
     * Fixed at construction.
     */
    private final FormulasScheduler scheduler;

    public FormulasHandler(FormulasScheduler scheduler) {
        this.scheduler = scheduler;
    }

    void execute(BaseCalculationTask task) {
        scheduler.execute(task);
    }

    void notifyResult(CalculationFinishListener listener, Calculation calculation, SValue value, String sessionId, Integer index) {
        scheduler.notifyResult(listener, calculation, value, sessionId, index);
    }

    boolean isShutdown() {
        return scheduler.isShutdown();
    }

    public void cancel() {
        scheduler.cancel();
    }
}
