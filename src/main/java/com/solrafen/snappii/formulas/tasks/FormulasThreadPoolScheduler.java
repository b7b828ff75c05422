/*
 * Runs calculation tasks on a shared thread pool and posts their results to the Android main
 * thread. getInstance lazily creates the single scheduler with double-checked locking on a
 * volatile field. execute replaces any queued task equal to the new one before queuing it, and
 * cancel drops queued work.
 */
package com.solrafen.snappii.formulas.tasks;

import android.os.Handler;
import android.os.Looper;

import com.solrafen.snappii.formulas.Calculation;
import com.solrafen.snappii.values.SValue;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import timber.log.Timber;

public class FormulasThreadPoolScheduler implements FormulasScheduler {

    private static final int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private ThreadPoolExecutor threadPoolExecutor;

    private FormulasThreadPoolScheduler() {
        // The core size is the processor count. Because the queue is unbounded, new tasks wait in
        // the queue once the core threads are busy rather than starting threads up to the maximum.
        threadPoolExecutor = new ThreadPoolExecutor(NUMBER_OF_CORES, NUMBER_OF_CORES * 2, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), threadFactory);
    }

    /**
     * Names threads "FormulasTPS #1", "FormulasTPS #2" and so on, counting across the whole pool.
     */
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "FormulasTPS #" + count.getAndIncrement());
        }
    };

    public static FormulasThreadPoolScheduler getInstance() {
        if (INSTANCE == null) {
            synchronized (FormulasThreadPoolScheduler.class) {
                if (INSTANCE == null) {
                    INSTANCE = new FormulasThreadPoolScheduler();
                }
            }
        }
        return INSTANCE;
    }

    private static volatile FormulasThreadPoolScheduler INSTANCE;

    @Override
    public void execute(BaseCalculationTask task) {
        // Removes a queued task equal to this one so that only the newest copy runs. Tasks already
        // running are not affected.
        // The removed task is dropped and reports nothing; the incoming one reports as usual.
        boolean duplicate = threadPoolExecutor.remove(task);
        Timber.d("duplicate = " + duplicate + "|controlId = " + task.getCalculation().getControlId());
        threadPoolExecutor.execute(task);
    }

    @Override
    public boolean isShutdown() {
        return threadPoolExecutor.isShutdown();
    }

    @Override
    public void notifyResult(CalculationFinishListener listener, Calculation calculation, SValue value, String sessionId, Integer index) {
        // Listeners always run on the main looper, whatever pool thread produced the result.
        handler.post(() -> listener.onFinished(calculation, value, sessionId, index));
    }

    @Override
    public void cancel() {
        // Only queued tasks are discarded; running tasks finish and still report.
        threadPoolExecutor.getQueue().clear();
    }


}
