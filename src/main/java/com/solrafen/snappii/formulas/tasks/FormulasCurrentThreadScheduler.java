package com.solrafen.snappii.formulas.tasks;

import com.solrafen.snappii.formulas.Calculation;
import com.solrafen.snappii.values.SValue;

/**
 * Runs each task at once on the calling thread and delivers its result there, so a whole session
 * is done when the call that started it returns.
 */
public class FormulasCurrentThreadScheduler implements FormulasScheduler {

    @Override
    public void execute(BaseCalculationTask task) {
        // The result comes back into the session before run returns, and it may start the next
        // wave from inside this call.
        task.run();
    }

    @Override
    public boolean isShutdown() {
        // Never shut down, so a session always runs every wave.
        return false;
    }

    @Override
    public void notifyResult(CalculationFinishListener listener, Calculation calculation, SValue value, String sessionId, Integer index) {
        // Delivered on the thread that ran the task.
        listener.onFinished(calculation, value, sessionId, index);
    }

    @Override
    public void cancel() {
        // nothing waits: every task has run by the time execute returns
    }
}
