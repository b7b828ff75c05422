/*
 * Turns the results of a form submission's actions into one dialog and reports back once that
 * dialog is dismissed. handle() sorts the results into error messages and non-blank answers.
 * Errors win over answers, answers win over the offline notice, and the offline notice wins over
 * the optional success message. The listener's onError or onHandled runs from the dialog's dismiss
 * listener, or at once when nothing is shown.
 */
package com.solrafen.snappii.ui.activities;

import android.app.AlertDialog;
import android.content.Context;

import com.solrafen.snappii.submit.actionResult.ActionResult;
import com.solrafen.snappii.utils.Utils;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the user how a submission ended: the failed actions' messages, or the answers that
 * succeeded actions carry, or (when the form shows messages) its success message, or that an
 * offline submission waits to be sent. The listener hears the outcome when the message is closed.
 */
public class FormSubmitResultsHandler {
    private final Context context;
    private final boolean showMessages;
    private final String successfulSubmitMessage;
    private final boolean isOnline;
    /**
     * Optional. With none set, handle still shows the dialog but reports to no one.
     */
    private HandleListener handleListener;

    public FormSubmitResultsHandler(Context context, boolean showMessages, String successfulSubmitMessage, boolean isOnline) {
        this.context = context;
        this.showMessages = showMessages;
        this.successfulSubmitMessage = successfulSubmitMessage;
        this.isOnline = isOnline;
    }

    public void setHandleListener(HandleListener handleListener) {
        this.handleListener = handleListener;
    }

    public void handle(List<ActionResult> actionResults) {
        List<String> errors = new ArrayList<>();
        List<String> answers = new ArrayList<>();
        for (ActionResult result : actionResults) {
            if (!result.isSuccess()) {
                // A failed action with a blank result still counts and uses the localized default
                // text, so a failure always produces a message.
                errors.add(StringUtils.defaultIfBlank(result.getResult(),
                        Utils.getLocalString("formSubmissionErrorMessage", "The form was not submitted")));
            } else if (StringUtils.isNotBlank(result.getResult())) {
                answers.add(result.getResult());
            }
        }
        // A single failure decides the outcome. For example, two successes with answers plus one
        // failure show only the failure's text and call onError, never onHandled.
        if (!errors.isEmpty()) {
            // The failure messages, one per line, are both shown and used as the text of the
            // Exception passed to onError.
            String message = StringUtils.join(errors, "\n");
            show(message, () -> {
                if (handleListener != null) handleListener.onError(new Exception(message));
            });
            return;
        }
        Runnable done = () -> {
            if (handleListener != null) handleListener.onHandled();
        };
        if (!answers.isEmpty()) {
            // a server's own answer (a request's message) is shown as it came
            show(StringUtils.join(answers, "\n"), done);
        } else if (!isOnline) {
            show(Utils.getLocalString("formSavedOfflineMessage", "The form is saved and will be sent when online"), done);
        } else if (showMessages) {
            show(StringUtils.defaultIfBlank(successfulSubmitMessage,
                    Utils.getLocalString("formSubmissionSuccessMessage", "The form was submitted")), done);
        } else {
            // Nothing is shown here, so the listener is told at once, within this same call.
            done.run();
        }
    }

    private void show(String message, Runnable onClose) {
        // The callback hangs on dismissal rather than on the button, so closing the dialog by any
        // means still reports the outcome.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(Utils.getLocalString("okButton", "OK"), null)
                .setOnDismissListener(dialog -> onClose.run())
                .show();
    }

    public interface HandleListener {
        void onHandled();

        void onError(Exception error);
    }
}
