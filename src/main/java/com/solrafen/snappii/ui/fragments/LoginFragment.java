/*
 * Builds the dialog in code with an e-mail field and a masked password field. OK passes the
 * trimmed e-mail and the password as typed to login. login sends them to the shared requestor
 * together with the operation name and consumer id from the arguments. On success it reads the
 * user from the "data" member of the JSON answer, then, on the main thread, signs the user in
 * through LoginUtils and tells the listener. On error it logs and shows a toast. newInstance is
 * how the arguments get set.
 */
package com.solrafen.snappii.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.interfaces.AsyncHandler;
import com.solrafen.snappii.interfaces.LoginListener;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.responses.SnappiiUser;
import com.solrafen.snappii.utils.LoginUtils;
import com.solrafen.snappii.utils.Utils;

import timber.log.Timber;

/**
 * Asks for e-mail and password and signs the user in on the server (through the app's login
 * operation, if any); the listener gets the signed-in user.
 */
public class LoginFragment extends DialogFragment {
    private static final String ARG_OPERATION_NAME = "operationName";
    private static final String ARG_CONSUMER_ID = "consumerId";

    private LoginListener loginListener;

    public static LoginFragment newInstance(String operationName, String consumerId) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString(ARG_OPERATION_NAME, operationName);
        args.putString(ARG_CONSUMER_ID, consumerId);
        fragment.setArguments(args);
        return fragment;
    }

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        EditText email = new EditText(getActivity());
        email.setHint(Utils.getLocalString("emailHint", "E-mail"));
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        EditText password = new EditText(getActivity());
        password.setHint(Utils.getLocalString("passwordHint", "Password"));
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(email);
        layout.addView(password);
        return new AlertDialog.Builder(getActivity())
                .setTitle(Utils.getLocalString("loginButton", "Login"))
                .setView(layout)
                .setPositiveButton(Utils.getLocalString("okButton", "OK"),
                        (dialog, which) -> login(email.getText().toString().trim(), password.getText().toString()))
                .setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), null)
                .create();
    }

    private void login(String email, String password) {
        // Without arguments, the operation name and the consumer id are both passed as null.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // The application context outlives the dialog's activity, so the error toast can still be
        // shown after the dialog has closed.
        android.content.Context context = getActivity().getApplicationContext();
        // The UI work below is posted to a main-looper handler, whatever thread the requestor
        // calls back on.
        Handler main = new Handler(Looper.getMainLooper());
        NewSnappiiRequestor.getSharedInstance().login(args.getString(ARG_OPERATION_NAME), args.getString(ARG_CONSUMER_ID),
                email, password, new AsyncHandler<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // The answer must be a JSON object; only its "data" member is read, as a
                        // SnappiiUser. Parsing runs on the callback thread, before the post.
                        JsonObject answer = new Gson().fromJson(result, JsonObject.class);
                        SnappiiUser user = new Gson().fromJson(answer.get("data"), SnappiiUser.class);
                        main.post(() -> {
                            // The app-wide sign-in comes first, then the listener, which is
                            // optional.
                            LoginUtils.loginUser(UserLoginInfo.from(user));
                            if (loginListener != null) {
                                loginListener.onLogin(UserLoginInfo.from(user));
                            }
                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        Timber.e(e);
                        // Every error, whatever its cause, shows this same message.
                        main.post(() -> Toast.makeText(context, Utils.getLocalString("loginFailedMessage",
                                "Wrong e-mail or password"), Toast.LENGTH_LONG).show());
                    }
                });
    }
}
