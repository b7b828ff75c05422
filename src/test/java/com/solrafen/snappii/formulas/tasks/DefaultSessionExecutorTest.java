/*
 * Tests how the shared FormulasThreadPoolScheduler treats two equal calculation tasks, and that
 * DefaultSessionExecutor still finishes a session when that happens. Each test first fills the
 * pool's threads with tasks that block on a latch, so the tasks under test sit in the queue
 * together. It then counts the latch down and waits for what gets reported. The session test idles
 * the main looper while it polls, so that work posted there can run; the pool test waits on its
 * own latch. Both tests use the singleton pool, so a task left blocked by one test would hold a
 * thread in the next.
 */
package com.solrafen.snappii.formulas.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.Formula;
import com.solrafen.snappii.formulas.Calculation;
import com.solrafen.snappii.formulas.CalculationGoal;
import com.solrafen.snappii.formulas.CalculationResult;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DefaultSessionExecutorTest {

    /**
     * Builds an ITEM_LIST_VALUE calculation for the given control. The tests rely on two
     * calculations with the same controlId and different formulas being equal tasks to the pool.
     */
    private static Calculation calculation(String controlId, String formula) {
        Calculation calculation = new Calculation();
        calculation.setControlId(controlId);
        calculation.setGoal(CalculationGoal.ITEM_LIST_VALUE);
        calculation.setFormula(new Formula(formula));
        return calculation;
    }

    /** Keeps every pool thread busy until release, so the tasks queued next wait in the queue. */
    private static void keepEveryThreadBusy(FormulasThreadPoolScheduler pool, CountDownLatch release) {
        // Queues one blocking task per available processor, taking that as the pool's thread
        // count. Each task gets its own controlId "busy"+i and index i, so these tasks are not
        // equal to each other and none is dropped.
        for (int i = 0; i < Runtime.getRuntime().availableProcessors(); i++) {
            pool.execute(new ValueCalculationTask(calculation("busy" + i, ""), Collections.emptyMap(), new SFormValue(), false, i) {
                @Override
                SValue calculateFormula(String formula, Control control, String controlId) {
                    // Holds the pool thread until the test counts release down. An interrupt
                    // restores the flag and lets the task end early with a null value.
                    try {
                        release.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Two lists of one upload control are equal tasks of one session. The pool drops a task queued
     * while an equal one waits and reports only the newer; the session must still finish, with both.
     */
    @Test
    public void sessionFinishesWhenThePoolWouldDropAnEqualTask() throws Exception {
        FormulasThreadPoolScheduler pool = FormulasThreadPoolScheduler.getInstance();
        CountDownLatch release = new CountDownLatch(1);
        keepEveryThreadBusy(pool, release);
        List<CalculationResult> results = new ArrayList<>();
        // A single set holding indexes 0 and 1 puts both calculations in one session. Both target
        // the control upload, which makes them equal tasks for the pool while one waits in the
        // queue.
        new DefaultSessionExecutor(new SFormValue(), results::addAll,
                Collections.singletonList(new HashSet<>(Arrays.asList(0, 1))),
                Arrays.asList(calculation("upload", "'a'"), calculation("upload", "'b'")),
                false, new FormulasHandler(pool), Collections.emptyMap(), null).execute();
        release.countDown();
        // Polls up to 500 times at 10 ms, about five seconds, idling the main looper each round.
        // The loop stops at the first non-empty delivery, so the size of 2 below means both
        // results had arrived by then.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, results.size());
        List<String> texts = new ArrayList<>();
        for (CalculationResult result : results) {
            assertNotNull(result.value);
            texts.add(result.value.getTextValue());
        }
        // Sorted because the test does not fix the order in which the two results arrive.
        Collections.sort(texts);
        assertEquals(Arrays.asList("a", "b"), texts);
    }

    /** An equal task queued again replaces the waiting one, and the newer one reports. */
    @Test
    public void poolReportsTheNewerOfTwoEqualQueuedTasks() throws Exception {
        FormulasThreadPoolScheduler pool = FormulasThreadPoolScheduler.getInstance();
        CountDownLatch release = new CountDownLatch(1);
        keepEveryThreadBusy(pool, release);
        List<String> reported = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        for (String formula : Arrays.asList("'a'", "'b'")) {
            // Both tasks use the same controlId and index 0, so the second is equal to the first
            // while the first is still queued. Each task's callback records its text value and
            // counts done down.
            BaseCalculationTask task = new FormulaValueCalculationTask(calculation("upload", formula), Collections.emptyMap(), new SFormValue(), false, 0);
            task.setCallback((calculation, value, sessionId, index) -> {
                reported.add(value.getTextValue());
                done.countDown();
            });
            pool.execute(task);
        }
        release.countDown();
        // Waits at most five seconds for the first report. The assertion then expects only the
        // value of the 'b' task, the one queued last.
        done.await(5, TimeUnit.SECONDS);
        assertEquals(Collections.singletonList("b"), reported);
    }
}
