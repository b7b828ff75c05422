/*
 * Runs one form submission off the main thread and reports its progress to an optional listener.
 * submit signals the start, then subscribes to a Single that builds the submission data, executes
 * the form actions, stores unfinished work in the outgoing database and assembles a result with an
 * optional report. The result is handled on the main thread: a visible report comes first when
 * online, then the form submit results handler, whose callbacks end in finished or error
 * notifications. destroy disposes pending subscriptions and drops the listener.
 */
package com.solrafen.snappii.submit;

import android.content.Context;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.BooleanInput;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.database.orm.FormSubmitTaskRecord;
import com.solrafen.snappii.database.orm.SubmitInfoRecord;
import com.solrafen.snappii.submit.actionResult.ActionResult;
import com.solrafen.snappii.submit.handlers.VisibleReportHandler;
import com.solrafen.snappii.ui.activities.FormSubmitResultsHandler;
import com.solrafen.snappii.utils.SubmitUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class SimpleSubmitter implements Submitter, FormSubmitResultsHandler.HandleListener {

    private final Context context;
    private final UniversalForm universalForm;
    private final SFormValue formValue;
    private final List<FormAction> formActions;
    private final boolean isOnline;
    private final FormSubmitTaskRecord.UserChosenReportType reportType;
    private Submitter.SubmissionListener submissionListener;
    /**
     * Holds the subscription from each submit call so destroy can dispose them together.
     */
    private final CompositeDisposable compositeDisposable;

    public SimpleSubmitter(Context context, UniversalForm universalForm, SFormValue formValue,
                           List<FormAction> formActions, boolean isOnline, FormSubmitTaskRecord.UserChosenReportType reportType) {
        this.context = context;
        this.universalForm = universalForm;
        this.formValue = formValue;
        this.formActions = formActions;
        this.isOnline = isOnline;
        this.reportType = reportType;
        this.compositeDisposable = new CompositeDisposable();
    }

    @Override
    public void setSubmissionListener(Submitter.SubmissionListener listener) {
        this.submissionListener = listener;
    }

    @Override
    public void submit() {
        fireSubmissionStarted();
        SimpleSubmitter submitter = this;
        // The work runs on the io scheduler and results arrive on the main thread, where the
        // handlers run. An exception thrown inside the Single, including one from the action run,
        // is logged and reported as a submission error.
        Disposable disposable = runSubmission()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        results -> submitter.handlingResults(results),
                        error -> {
                            Timber.e(error);
                            fireSubmissionError(error);
                        }
                );
        compositeDisposable.add(disposable);
    }

    @Override
    public void destroy() {
        // Clearing disposes pending subscriptions, so no result is delivered afterwards. With the
        // listener set to null, every fire method becomes a no-op.
        compositeDisposable.clear();
        submissionListener = null;
    }

    private Single<SubmitterResult> runSubmission() {
        return Single.create(emitter -> {
            // prepare submit info
            SubmitInfoRecord submitInfo = SubmitUtils.getSubmitInfo();
            // Actions are cleared against the form and its value before submitting, and only the
            // returned list is used.
            List<FormAction> clearedActions = SubmitUtils.clearActions(formActions, universalForm, formValue);
            // prepare data to submit
            SubmitFormData data = new SubmitFormData(universalForm);
            data.setSubmitInfo(submitInfo);
            data.setActions(clearedActions);
            data.setFormRequestId(Utils.guid());
            // The data receives a clone of the form value, while the report below still reads the
            // original formValue.
            data.setFormValue(formValue.clone(formValue.getControlId()));
            data.setReportType(reportType);

            // execute actions synchronously
            SyncFormSubmit syncFormSubmit = new SyncFormSubmit();
            // The finally block stores the data in the outgoing database whenever the run did not
            // finish, including when submit throws. The exception then still propagates to the
            // error handler.
            try {
                syncFormSubmit.submit(data, isOnline);
            } finally {
                if (!data.isFinished()) saveInDatabase(data);
            }
            List<ActionResult> actionResults = syncFormSubmit.getResults();
            // The unfinished count is refreshed only when submit info exists, since that record
            // supplies the app database id and branch.
            if (submitInfo != null) {
                SubmitUtils.updateUnfinishedCount(context, submitInfo.getAppDbId(), submitInfo.getBranch());
            }

            Report report = null;
            // Offline submissions carry no report, so handlingResults skips the visible report
            // step.
            if (isOnline) {
                report = new Report();
                report.formName = universalForm.getTitle();
                report.sharingMode = universalForm.getFormReportSharingMode();
                report.reportDialogTitle = universalForm.getReportDialogText();
                report.isInputSelected = isInputSelected(universalForm, formValue);
            }

            SubmitterResult submitterResult = new SubmitterResult(actionResults, report,
                    universalForm.isShowMessages(), universalForm.getSuccessfulSubmitMessage());

            // Emission is skipped when the subscriber was already disposed, for example after
            // destroy.
            if (!emitter.isDisposed()) {
                emitter.onSuccess(submitterResult);
            }
        });
    }

    /**
     * Returns true only when the form names a choice control, that control is a BooleanInput, the
     * form value holds a value for it, and its text equals the yes value. For example, a yes value
     * of Y with text Y gives true, while null text gives false.
     */
    private boolean isInputSelected(UniversalForm universalForm, SFormValue formValue) {
        String booleanInputForChoiceId = universalForm.getBooleanInputForChoiceId();
        if (StringUtils.isNotBlank(booleanInputForChoiceId)) {
            Control control = universalForm.getControlByControlId(booleanInputForChoiceId);
            SValue value = formValue.getValueByControlId(booleanInputForChoiceId);
            if (control instanceof BooleanInput && value != null) {
                String textValue = value.getTextValue();
                return ((BooleanInput) control).getYesValue().equals(textValue);
            }
        }
        return false;
    }

    /**
     * Compiles the data into a submit task record and saves it to the outgoing store using the
     * application context.
     */
    private void saveInDatabase(SubmitFormData data) {
        Timber.d("saveInDatabase");
        FormSubmitTaskRecord submitRecord = SubmitUtils.compileSubmitTask(data);
        SubmitUtils.saveFormToOutgoing(SnappiiApplication.getContext(), submitRecord);
    }

    /**
     * The visible report is handled only when a report exists. The results handler then runs in
     * every case, with this object registered as its listener, so onHandled and onError below turn
     * its outcome into listener notifications.
     */
    private void handlingResults(SubmitterResult result) {
        Report report = result.getReport();
        if (report != null) {
            VisibleReportHandler visibleReportHandler = new VisibleReportHandler(context, report);
            visibleReportHandler.handleResults(result.getActionResults());
        }
        FormSubmitResultsHandler resultsHandler = new FormSubmitResultsHandler(context,
                result.isShowMessages(), result.getSuccessfulSubmitMessage(), isOnline);
        resultsHandler.setHandleListener(this);
        resultsHandler.handle(result.getActionResults());
    }

    /**
     * Each fire method checks for a listener first, so calls after destroy, or with no listener
     * set, do nothing.
     */
    private void fireSubmissionStarted() {
        if (submissionListener != null) {
            submissionListener.onSubmissionStarted();
        }
    }

    private void fireSubmissionFinished() {
        if (submissionListener != null) {
            submissionListener.onSubmissionFinished();
        }
    }

    private void fireSubmissionError(Throwable error) {
        if (submissionListener != null) {
            submissionListener.onSubmissionError(error);
        }
    }

    @Override
    public void onHandled() {
        fireSubmissionFinished();
    }

    @Override
    public void onError(Exception error) {
        fireSubmissionError(error);
    }
}
