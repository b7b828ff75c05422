package com.solrafen.snappii.submit;

import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.submit.actionResult.ActionResult;
import com.solrafen.snappii.submit.actionResult.NetworkErrorActionResult;
import com.solrafen.snappii.submit.tasks.FormSubmitTask;
import com.solrafen.snappii.submit.tasks.PrepareTask;
import com.solrafen.snappii.submit.tasks.SubmitTasksFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a submission's prepare tasks, then its actions, on the calling thread. Offline, only
 * actions that can run offline run; the submission is finished when every action ran and reached
 * the server (a refusal is finished too, its result tells why), else its actions become those
 * still to run: those not run offline and those that met a network failure.
 */
public class SyncFormSubmit {
    /**
     * Results pile up over every submit call on this object, so each submission needs its own.
     */
    private final List<ActionResult> results = new ArrayList<>();

    public void submit(SubmitFormData data, boolean online) {
        // Prepare tasks run first, also offline; each is told whether the device is online.
        for (PrepareTask task : SubmitTasksFactory.createPrepareTasks(data.getFormValue(), data.getActions(), data.getSubmitInfo(), online)) {
            task.run();
        }
        List<FormAction> unfinished = new ArrayList<>();
        for (FormSubmitTask task : SubmitTasksFactory.createSubmitTasks(data)) {
            if (!online && !task.canRunOffline()) {
                unfinished.add(task.getAction());
                continue;
            }
            task.run();
            // Tasks that set no result add nothing, so there can be fewer results than actions
            // run.
            if (task.getActionResult() != null) {
                results.add(task.getActionResult());
            }
            // Only a network failure is kept for later; a refusal or any other error counts as
            // done.
            if (!task.isSuccessfullyFinished() && task.getActionResult() instanceof NetworkErrorActionResult) {
                unfinished.add(task.getAction());
            }
        }
        data.setFinished(unfinished.isEmpty());
        if (!unfinished.isEmpty()) {
            // what is kept for sending later is only what did not run through
            data.setActions(unfinished);
        }
    }

    public List<ActionResult> getResults() {
        return results;
    }
}
