package com.solrafen.snappii.submit.tasks;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solrafen.snappii.application.BusMessages;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.DataType;
import com.solrafen.snappii.config.controls.TextInput;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.database.orm.SubmitInfoRecord;
import com.solrafen.snappii.interfaces.AsyncHandler;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.responses.SnappiiUser;
import com.solrafen.snappii.submit.actionResult.ActionResult;
import com.solrafen.snappii.utils.LoginUtils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.CountDownLatch;

/**
 * The "submitLogin" action of a login form: signs the user in on the server with the form's
 * e-mail and password inputs; the signed-in user becomes the app's user and the app is loaded again.
 */
class SendToLoginTask extends FormSubmitTask {
    protected final UniversalForm formControl;

    SendToLoginTask(FormAction action, SFormValue formValue, UniversalForm formControl, SubmitInfoRecord submitInfo) {
        super(action, formValue);
        this.formControl = formControl;
    }

    @Override
    public void run() {
        // Starts as a failure. Only an answer that is parsed and applied sets it true, and every
        // failure path stores its message as the result.
        ActionResult result = new ActionResult(false);
        CountDownLatch done = new CountDownLatch(1);
        request(new AsyncHandler<String>() {
                    @Override
                    public void onSuccess(String answer) {
                        try {
                            JsonObject json = new Gson().fromJson(answer, JsonObject.class);
                            LoginUtils.loginUser(UserLoginInfo.from(new Gson().fromJson(json.get("data"), SnappiiUser.class)));
                            // the app is loaded again for the user, as after the menu's sign-in
                            EventBus.getDefault().postSticky(new BusMessages.RefreshApplication());
                            result.setSuccess(true);
                        } catch (RuntimeException e) {
                            result.setResult(e.getMessage());
                        } finally {
                            // Counting down in finally wakes run even when parsing throws.
                            done.countDown();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        result.setResult(e.getMessage());
                        done.countDown();
                    }
                });
        try {
            // Waits with no timeout until one of the two callbacks counts down.
            done.await();
        } catch (InterruptedException e) {
            // On interruption the flag is restored, and run records whatever the result holds,
            // normally the initial failure.
            Thread.currentThread().interrupt();
        }
        setSuccessfullyFinished(result.isSuccess());
        setActionResult(result);
    }

    /**
     * Sends the form's e-mail and password to the server; the answer's data is the user.
     */
    protected void request(AsyncHandler<String> handler) {
        NewSnappiiRequestor.getSharedInstance().login(null, null, inputText(DataType.EMAIL), inputText(DataType.PASSWORD), handler);
    }

    protected String inputText(DataType type) {
        // Returns the text of the first TextInput with the given data type and ignores later
        // inputs of that type. It returns "" when there is no such input or the input has no
        // value.
        for (Control control : formControl.getControls()) {
            if (control instanceof TextInput && ((TextInput) control).getDataType() == type) {
                SValue value = getFormValue().getValueByControlId(control.getControlId());
                return value != null ? value.getTextValue() : "";
            }
        }
        return "";
    }

    @Override
    public boolean canRunOffline() {
        return false;
    }
}
