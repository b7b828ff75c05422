/*
 * Sends a filled-in form to the server as one synchronous API call and turns the reply or any
 * failure into an ActionResult that records success. run serializes the form value to JSON with a
 * Gson instance bound to the form's controls, builds a SubmitFormCommand from that JSON and the
 * stored SubmitInfoRecord, and sends it through the shared SnappiiApiClient. Subclasses decide
 * only whether the server should force a list operation, through needRunListOperation.
 */
package com.solrafen.snappii.submit.tasks;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.database.orm.FormSubmitTaskRecord;
import com.solrafen.snappii.database.orm.SubmitInfoRecord;
import com.solrafen.snappii.json.factories.SValueToJsonFactory;
import com.solrafen.snappii.network.SnappiiApiClient;
import com.solrafen.snappii.network.commands.SubmitFormCommand;
import com.solrafen.snappii.network.exceptions.NetworkException;
import com.solrafen.snappii.network.exceptions.SnappiiApiException;
import com.solrafen.snappii.network.responses.SubmitFormResponse;
import com.solrafen.snappii.submit.actionResult.ActionResult;
import com.solrafen.snappii.submit.actionResult.NetworkErrorActionResult;
import com.solrafen.snappii.submit.actionResult.ReportActionResult;
import com.solrafen.snappii.submit.actionResult.ServerApiErrorActionResult;
import com.solrafen.snappii.ui.view.SharedReport;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;

import java.util.List;

import timber.log.Timber;

/**
 * Holds the submission context given at construction, which createSubmitFormCommand later reads to
 * fill the request.
 */
abstract class SubmitTaskBase extends FormSubmitTask {

    private SubmitInfoRecord submitInfo;
    private UniversalForm formControl;
    private FormSubmitTaskRecord.UserChosenReportType userChosenReportType;
    private String formRequestId;

    public SubmitTaskBase(UniversalForm formControl, FormAction action, SFormValue formValue, FormSubmitTaskRecord.UserChosenReportType userChosenReportType, SubmitInfoRecord submitInfo, String formRequestId) {
        super(action, formValue);
        this.userChosenReportType = userChosenReportType;
        this.submitInfo = submitInfo;
        this.formControl = formControl;
        this.formRequestId = formRequestId;
    }

    @Override
    public void run() {
        // The task's outcome is taken from the ActionResult itself, so a failure inside
        // sendToEmail never escapes run as an exception.
        ActionResult result = sendToEmail(getFormValue());
        setSuccessfullyFinished(result.isSuccess());
        setActionResult(result);
    }
    
    @Override
    public boolean canRunOffline() {
        // The call needs the network, so this task is never run while offline.
        return false;
    }

    private ActionResult sendToEmail(SFormValue formValue) {
        Timber.d("Send to email: " + formValue.toString());

        ActionResult result;
        try {
            // The ReportActionResult is created before the command so shared reports can be
            // attached to it, and it is returned through result only when the call completes
            // without throwing.
            ReportActionResult actionResult = new ReportActionResult();
            result = actionResult;
            SubmitFormCommand submitFormCommand = createSubmitFormCommand(formValue);

            SnappiiApiClient snappiiApiClient = SnappiiApiClient.getInstance();
            SubmitFormResponse formResp = snappiiApiClient.executeSync(submitFormCommand);
            String message = formResp.getMessage();
            // Success requires the reply message to be exactly "Success"; a null or any other
            // message gives false, but any returned shared reports are still attached.
            boolean isSuccess = message != null && "Success".equals(message);
            List<SharedReport> sharedReports = formResp.getData();
            // Each returned report is stamped with the submitted form's control id, so the reports
            // can be tied back to the form that produced them.
            if (sharedReports != null) {
                for (SharedReport report : sharedReports) {
                    report.formId = formValue.getControlId();
                }
                actionResult.addSharedReports(sharedReports);
            }
            actionResult.setSuccess(isSuccess);
            return result;
        } catch (NetworkException e) {
            Timber.e(e);
            result = NetworkErrorActionResult.from(e);
        } catch (SnappiiApiException e) {
            Timber.e(e);
            result = new ServerApiErrorActionResult(e);
        } catch (Exception e) {
            Timber.e(e);
            // Any other failure, including a JSON or command-building error, becomes a plain
            // failed result whose text is the exception message, which may be null.
            result = new ActionResult();
            result.setSuccess(false);
            result.setResult(e.getMessage());
        }
        return result;
    }

    private String formValueToString(SFormValue sFormValue) throws Exception {
        SValueToJsonFactory factory = new SValueToJsonFactory(formControl);
        // The type adapter factory is built with this task's form control, so the JSON produced
        // depends on that form's structure and not on the value alone.
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(factory).create();
        return gson.toJson(sFormValue);
    }

    private SubmitFormCommand createSubmitFormCommand(SFormValue sFormValue) throws Exception {
        String data = formValueToString(sFormValue);
        String processorUrl = submitInfo.getProcessorUrl();
        Integer dbAppId = submitInfo.getAppDbId();
        String appId = submitInfo.getAppId();
        int userId = submitInfo.getUserId();
        boolean isSubscriber = submitInfo.isSubscriber();
        long appVersion = submitInfo.getAppVersion();
        String formId = sFormValue.getControlId();
        String appState = submitInfo.getAppState();
        // The production flag is true only when the stored branch equals 2.
        boolean isProduction = 2 == submitInfo.getBranch();
        String deviceId = Utils.getDeviceId();

        // The request id and the user-chosen report type come straight from the constructor, and
        // the force-list-operation flag comes from the subclass.
        SubmitFormCommand formCommand = new SubmitFormCommand.Builder(processorUrl)
                .setAppDbId(dbAppId)
                .setAppId(appId)
                .setFormId(formId)
                .setSubscriber(isSubscriber)
                .setUserReportType(userChosenReportType)
                .setUserId(userId)
                .setData(data)
                .setAppVersion(appVersion)
                .setAppState(appState)
                .setProduction(isProduction)
                .setRequestId(formRequestId)
                .setDeviceId(deviceId)
                .setForceListOperation(needRunListOperation()).build();
        return formCommand;
    }

    /**
     * Subclasses answer whether the server should force a list operation as part of this
     * submission.
     */
    protected abstract boolean needRunListOperation();
}
