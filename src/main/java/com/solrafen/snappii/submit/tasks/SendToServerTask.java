/*
 * Sends the request synchronously through executeExternalServerRequest and maps the answer to an
 * ActionResult by the action's response type, then records it as the task's outcome. A null answer
 * becomes a no-connection network error, and any exception becomes a network error built from that
 * exception, so run never throws. Parameters take one of two forms. One is a single "data" entry
 * holding the whole form value serialized with SValueToJsonFactory. The other is one entry per
 * FormInput control that has a value, keyed by control id.
 */
package com.solrafen.snappii.submit.tasks;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.FormInput;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.json.factories.SValueToJsonFactory;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.exceptions.NetworkException;
import com.solrafen.snappii.submit.actionResult.ActionResult;
import com.solrafen.snappii.submit.actionResult.NetworkErrorActionResult;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * The "serverRequest" action: sends the form to the action's URL with its method (GET or POST),
 * as name/value pairs (each input's control id and text) or as JSON (the form in parameter
 * "data"), and handles the answer by the action's response type: a message or an HTML page is
 * shown, a status ("success", "ok" or "true") is checked, a URL is opened.
 */
class SendToServerTask extends FormSubmitTask {
    private final UniversalForm formControl;

    SendToServerTask(FormAction action, SFormValue formValue, UniversalForm formControl) {
        super(action, formValue);
        this.formControl = formControl;
    }

    @Override
    public void run() {
        FormAction action = getAction();
        ActionResult result = new ActionResult(false);
        try {
            String answer = NewSnappiiRequestor.getSharedInstance().executeExternalServerRequest(action.getUrl(), parameters(action), action.getMethodType());
            // A null answer is reported as no connection, using the localized message or its
            // English fallback.
            if (answer == null) {
                result = NetworkErrorActionResult.from(new NetworkException(Utils.getLocalString("noInternetConnection", "No connection to the server"), null));
            } else if (FormAction.RESPONSE_TYPE_STATUS.equals(action.getResponseType())) {
                // The match is trimmed and ignores case, so " OK\n" succeeds. "okay" or "1" fails,
                // and the raw answer becomes the result.
                result.setSuccess(StringUtils.equalsAnyIgnoreCase(answer.trim(), "success", "ok", "true"));
                result.setResult(result.isSuccess() ? null : answer);
            } else if (FormAction.RESPONSE_TYPE_URL.equals(action.getResponseType())) {
                // The trimmed answer is parsed as a URI and started from the application context.
                // A non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity. An
                // exception from startActivity is caught below.
                Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(answer.trim())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SnappiiApplication.getContext().startActivity(view);
                result.setSuccess(true);
            } else {
                // Every other response type, unknown ones included, succeeds on a non-null answer.
                // Only the message and HTML types carry the answer as the result.
                result.setSuccess(true);
                if (FormAction.RESPONSE_TYPE_MESSAGE.equals(action.getResponseType())) {
                    result.setResult(answer);
                } else if (FormAction.RESPONSE_TYPE_HTML.equals(action.getResponseType())) {
                    // HTML is reduced to plain text and trimmed, so "<p>Saved</p>" gives "Saved".
                    result.setResult(Html.fromHtml(answer).toString().trim());
                }
            }
        } catch (Exception e) {
            Timber.e(e);
            // Exceptions from building parameters, from the request or from starting the intent
            // all end here.
            result = NetworkErrorActionResult.of(e);
        }
        setSuccessfullyFinished(result.isSuccess());
        setActionResult(result);
    }

    private Map<String, String> parameters(FormAction action) {
        Map<String, String> parameters = new LinkedHashMap<>();
        // The JSON format skips the per-control loop and sends the whole form value as one
        // parameter.
        if (FormAction.REQUEST_PARAMETER_TYPE_JSON.equals(action.getParametersFormat())) {
            Gson gson = new GsonBuilder().registerTypeAdapterFactory(new SValueToJsonFactory(formControl)).create();
            parameters.put("data", gson.toJson(getFormValue()));
            return parameters;
        }
        // Iterates the controls rather than the values, so values whose control is not a FormInput
        // are left out, and so are controls without a value. The map follows the controls' order.
        for (Control control : formControl.getControls()) {
            SValue value = getFormValue().getValueByControlId(control.getControlId());
            if (control instanceof FormInput && value != null) {
                parameters.put(control.getControlId(), value.getTextValue());
            }
        }
        return parameters;
    }

    @Override
    public boolean canRunOffline() {
        return false;
    }
}
