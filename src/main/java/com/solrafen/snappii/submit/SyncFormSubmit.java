package com.solrafen.snappii.submit;

import com.solrafen.snappii.submit.actionResult.ActionResult;
import com.solrafen.snappii.submit.tasks.FormSubmitTask;
import com.solrafen.snappii.submit.tasks.PrepareTask;
import com.solrafen.snappii.submit.tasks.SubmitTasksFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a submission's prepare tasks, then its actions, on the calling thread. Offline, only
 * actions that can run offline run; the submission is finished when every action succeeded.
 */
public class SyncFormSubmit {
    private final List<ActionResult> results = new ArrayList<>();

    public void submit(SubmitFormData data, boolean online) {
        for (PrepareTask task : SubmitTasksFactory.createPrepareTasks(data.getFormValue(), data.getActions(), data.getSubmitInfo(), online)) {
            task.run();
        }
        boolean finished = true;
        for (FormSubmitTask task : SubmitTasksFactory.createSubmitTasks(data)) {
            if (!online && !task.canRunOffline()) {
                finished = false;
                continue;
            }
            task.run();
            if (task.getActionResult() != null) {
                results.add(task.getActionResult());
            }
            finished &= task.isSuccessfullyFinished();
        }
        data.setFinished(finished);
    }

    public List<ActionResult> getResults() {
        return results;
    }
}
