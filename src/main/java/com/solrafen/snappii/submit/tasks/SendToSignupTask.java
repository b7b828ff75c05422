package com.solrafen.snappii.submit.tasks;

import com.google.gson.JsonObject;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.DataType;
import com.solrafen.snappii.config.controls.TextInput;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.database.orm.SubmitInfoRecord;
import com.solrafen.snappii.interfaces.AsyncHandler;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

/**
 * The "submitSignUp" action of a sign-up form: signs a new user up on the server with the form's
 * sign-up fields (e-mail, password and the other inputs marked isSignupField, by name); the new
 * user is then signed in as by the login action.
 */
class SendToSignupTask extends SendToLoginTask {

    SendToSignupTask(FormAction action, SFormValue formValue, UniversalForm formControl, SubmitInfoRecord submitInfo) {
        super(action, formValue, formControl, submitInfo);
    }

    @Override
    protected void request(AsyncHandler<String> handler) {
        JsonObject fields = new JsonObject();
        for (Control control : formControl.getControls()) {
            // E-mail and password go as their own arguments, so they are left out of the extra
            // fields even when marked as sign-up fields.
            if (control instanceof TextInput && ((TextInput) control).isSignupField()
                    && ((TextInput) control).getDataType() != DataType.EMAIL && ((TextInput) control).getDataType() != DataType.PASSWORD) {
                SValue value = getFormValue().getValueByControlId(control.getControlId());
                // A field with no value is sent as an empty string. Two inputs with the same name
                // keep the later one's value.
                fields.addProperty(((TextInput) control).getName(), value != null ? value.getTextValue() : "");
            }
        }
        NewSnappiiRequestor.getSharedInstance().signUp(inputText(DataType.EMAIL), inputText(DataType.PASSWORD), fields, handler);
    }
}
