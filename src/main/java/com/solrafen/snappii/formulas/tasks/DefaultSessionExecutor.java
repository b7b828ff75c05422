package com.solrafen.snappii.formulas.tasks;

import com.solrafen.snappii.config.controls.CalculatedField;
import com.solrafen.snappii.formulas.Calculation;
import com.solrafen.snappii.formulas.CalculationGoal;
import com.solrafen.snappii.formulas.CalculationResult;
import com.solrafen.snappii.formulas.ResultsListener;
import com.solrafen.snappii.interfaces.ServerFilteredControl;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import timber.log.Timber;

/**
 * Runs one session: the waves one after another, the tasks of a wave side by side. A wave's
 * values are put into the form value before the next wave starts, since the next one reads them.
 * When the last wave is done, all results go to the listener at once.
 * <p>
 * A scheduler may drop a task that is queued while an equal one (same control, goal, page and
 * session) still waits, and then reports only the newer (FormulasThreadPoolScheduler does). So a task
 * equal to one of this session still in the pool is held back until that one has reported:
 * every task reports, and the session always finishes.
 */
public class DefaultSessionExecutor implements CalculationCallback, CalculationFinishListener {
    private final SFormValue formValue;
    private final ResultsListener resultsListener;
    private final List<Set<Integer>> waves;
    private final List<Calculation> vertexes;
    private final boolean notRecalculateParent;
    private final FormulasHandler formulasHandler;
    private final Map<String, String> controlNames;
    private final String key;

    /**
     * Reports carrying another session's id are ignored.
     */
    private final String sessionId = UUID.randomUUID().toString();
    private final List<CalculationResult> results = new ArrayList<>();
    // graph index -> task of the current wave
    private final Map<Integer, BaseCalculationTask> tasks = new HashMap<>();
    // indexes of the tasks in the pool that have not reported yet
    private final Set<Integer> inPool = new HashSet<>();
    /**
     * Tasks of the current wave waiting until an equal task in the pool reports.
     */
    private final List<Integer> heldBack = new ArrayList<>();
    /**
     * Tasks of the current wave that have not reported; at 0 the next wave starts.
     */
    private int pendingCount;
    /**
     * Starts at -1 so the first nextWave runs wave 0.
     */
    private int waveIndex = -1;

    public DefaultSessionExecutor(SFormValue formValue, ResultsListener resultsListener, List<Set<Integer>> waves,
                                  List<Calculation> vertexes, boolean notRecalculateParent, FormulasHandler formulasHandler,
                                  Map<String, String> controlNames, String key) {
        this.formValue = formValue;
        this.resultsListener = resultsListener;
        this.waves = waves;
        this.vertexes = vertexes;
        this.notRecalculateParent = notRecalculateParent;
        this.formulasHandler = formulasHandler;
        this.controlNames = controlNames;
        this.key = key;
    }

    public void execute() {
        nextWave();
    }

    private void nextWave() {
        waveIndex++;
        // No waves gives an empty result list at once. A shut-down scheduler ends the session with
        // the results so far, and the listener is still called once.
        if (waveIndex >= waves.size() || formulasHandler.isShutdown()) {
            resultsListener.onResults(results);
            return;
        }
        Set<Integer> wave = waves.get(waveIndex);
        // All tasks of the wave exist before any is sent, since a report can arrive during submit
        // and looks tasks up here.
        tasks.clear();
        for (Integer index : wave) {
            tasks.put(index, createTask(vertexes.get(index), index));
        }
        // Set before submitting, because a scheduler on the current thread reports inside submit
        // and counts down.
        pendingCount = wave.size();
        for (Integer index : wave) {
            submit(index);
        }
    }

    private BaseCalculationTask createTask(Calculation calculation, Integer index) {
        BaseCalculationTask task;
        CalculationGoal goal = calculation.getGoal();
        if (goal == CalculationGoal.ENABLE || goal == CalculationGoal.SHOW || goal == CalculationGoal.SHOW_LIST) {
            task = new ConditionCalculationTask(calculation, controlNames, formValue, notRecalculateParent, index);
        } else if (goal == CalculationGoal.VALUE && calculation.getControl() instanceof ServerFilteredControl) {
            task = new ServerFilteredControlCalculationTask(calculation, controlNames, formValue, notRecalculateParent, key, index);
        } else {
            task = new FormulaValueCalculationTask(calculation, controlNames, formValue, notRecalculateParent, index);
        }
        task.setSessionId(sessionId);
        task.setCallback(this);
        return task;
    }

    private void submit(Integer index) {
        BaseCalculationTask task = tasks.get(index);
        for (Integer other : inPool) {
            if (task.equals(tasks.get(other))) {
                heldBack.add(index);
                return;
            }
        }
        inPool.add(index);
        formulasHandler.execute(task);
    }

    @Override
    public void onResult(Calculation calculation, SValue value, String sessionId, Integer index) {
        // Handed to the scheduler so onFinished runs on its delivery thread, not the task's.
        formulasHandler.notifyResult(this, calculation, value, sessionId, index);
    }

    @Override
    public void onFinished(Calculation calculation, SValue value, String sessionId, Integer index) {
        // A second report for the same index, or one from another session, is not counted.
        if (!this.sessionId.equals(sessionId) || !inPool.remove(index)) {
            Timber.w("Result of another session: %s", calculation.getControlId());
            return;
        }
        results.add(new CalculationResult(calculation, value));
        // later waves read calculated fields and defaults from the form value
        if (value != null && (calculation.getGoal() == CalculationGoal.DEFAULT_VALUE ||
                calculation.getGoal() == CalculationGoal.VALUE && calculation.getControl() instanceof CalculatedField)) {
            formValue.addControlValue(value);
        }
        // counted before a held-back task is sent, which may report at once on this thread
        int left = --pendingCount;
        BaseCalculationTask finished = tasks.get(index);
        // One finished task releases at most one equal held task, the oldest; the rest wait for
        // the next report.
        for (Iterator<Integer> it = heldBack.iterator(); it.hasNext(); ) {
            Integer next = it.next();
            if (tasks.get(next).equals(finished)) {
                it.remove();
                submit(next);
                break;
            }
        }
        if (left == 0) {
            nextWave();
        }
    }
}
