/*
 * Builds an e-mail dialog from the view's context and prefills it with the first form value that
 * looks like an e-mail address. On OK it sends the trimmed address to the server's password
 * restore call. The reply arrives through an asynchronous handler and is reported as a toast
 * posted onto the view. Cancel, or a blank address, sends nothing.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.solrafen.snappii.interfaces.AsyncHandler;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Asks for the user's e-mail (filled in from the form's e-mail value, if it has one) and has the
 * server send a password reset to it.
 */
public class ForgotPasswordListener implements Executor {
    private final SView view;
    private final SFormValue formValue;
    private final NewSnappiiRequestor requestor;

    public ForgotPasswordListener(SView view, SFormValue formValue, NewSnappiiRequestor requestor) {
        this.view = view;
        this.formValue = formValue;
        this.requestor = requestor;
    }

    @Override
    public void execute() {
        // The view must be an Android View; its context also hosts the dialog.
        Context context = ((View) view).getContext();
        EditText emailInput = new EditText(context);
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailInput.setText(findEmail());
        new AlertDialog.Builder(context)
                .setMessage(Utils.getLocalString("forgotPasswordMessage", "Enter your e-mail to reset the password"))
                .setView(emailInput)
                .setPositiveButton(Utils.getLocalString("okButton", "OK"), (dialog, which) -> send(emailInput.getText().toString().trim()))
                .setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), null)
                .show();
    }

    /**
     * Scans the form's values in order and returns the first whose text matches the platform's
     * e-mail pattern; for example, of the values "hello" and then an address, the address is
     * chosen. With no form or no match, the field starts empty.
     */
    private String findEmail() {
        if (formValue != null) {
            for (SValue value : formValue.getValues()) {
                String text = value.getTextValue();
                if (text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
                    return text;
                }
            }
        }
        return "";
    }

    private void send(String email) {
        // An empty or whitespace-only entry makes no request.
        if (StringUtils.isBlank(email)) {
            return;
        }
        // A requestor passed to the constructor takes precedence; null falls back to the shared
        // instance.
        NewSnappiiRequestor snappiiRequestor = requestor != null ? requestor : NewSnappiiRequestor.getSharedInstance();
        snappiiRequestor.restorePassword(email, new AsyncHandler<String>() {
            @Override
            public void onSuccess(String result) {
                showMessage(Utils.getLocalString("forgotPasswordSent", "The password reset has been sent to your e-mail."));
            }

            @Override
            public void onError(Exception exception) {
                Timber.e(exception);
                showMessage(Utils.getLocalString("error_app_internal", "Error."));
            }
        });
    }

    private void showMessage(String message) {
        View v = (View) view;
        // post runs the toast on the view's UI thread, since the handler's callbacks may arrive on
        // another thread.
        v.post(() -> Toast.makeText(v.getContext(), message, Toast.LENGTH_LONG).show());
    }
}
