/*
 * Starts a login in one of several ways depending on the button's mode. OAuth mode hands off to
 * `OAuthHelper`. Any mode other than "General" inside a `FormView` whose control is a
 * `LoginControl` submits that form. In every other case the configured default login form is
 * pushed if its id is set, otherwise a `LoginFragment` dialog is shown and its result passed to
 * `LoginUtils`.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.view.View;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.config.controls.LoginButton;
import com.solrafen.snappii.config.controls.LoginControl;
import com.solrafen.snappii.interfaces.AsyncHandler;
import com.solrafen.snappii.interfaces.LoginListener;
import com.solrafen.snappii.network.OAuthHelper;
import com.solrafen.snappii.ui.fragments.LoginFragment;
import com.solrafen.snappii.ui.view.form.FormView;
import com.solrafen.snappii.utils.LoginUtils;
import com.solrafen.snappii.values.SFormValue;

import org.apache.commons.lang3.StringUtils;

public class LoginClickListener implements Executor {
    private Activity activity;
    private LoginButton loginButton;

    private View parentView;

    public LoginClickListener(Activity activity, LoginButton loginButton, View parentView) {
        this.activity = activity;
        this.loginButton = loginButton;
        this.parentView = parentView;
    }

    @Override
    public void execute() {
        String mode = loginButton.getMode();

        if ("OAuth".equals(mode)) {
            // Both callbacks are empty, so nothing here reacts to the OAuth result.
            OAuthHelper.startOAuth(null, loginButton.getConsumerId(), activity, new AsyncHandler<String>() {
                @Override
                public void onSuccess(String s) {

                }

                @Override
                public void onError(Exception exception) {

                }
            });
            return;
        } else if (!"General".equals(mode) && (this.parentView instanceof FormView && ((FormView) this.parentView).getControl() instanceof LoginControl)) {
            ((FormView) this.parentView).formSubmit();
            // After a login form submit, no login UI is opened.
            return;
        }

        Config config = SnappiiApplication.getConfig();
        // Default form is used only when a config exists and its default login form id is not
        // blank.
        boolean useDefaultForm = config != null && StringUtils.isNotBlank(config.getDefaultLoginFormId());

        if (useDefaultForm) {
            // Fresh form value with the default login form's id, pushed onto the form manager.
            SFormValue sFormValue = new SFormValue(config.getDefaultLoginFormId());
            SnappiiApplication.getFormManager().pushForm(sFormValue);
        } else {
            FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
            LoginFragment loginFragment = LoginFragment
                    .newInstance(loginButton.getOperationName(), loginButton.getConsumerId() == null ? "" : loginButton.getConsumerId().toString());
            loginFragment.setLoginListener(new LoginListener() {
                @Override
                public void onLogin(UserLoginInfo userLoginInfo) {
                    // Whatever login info the fragment reports is handed to
                    // `LoginUtils.loginUser`.
                    LoginUtils.loginUser(userLoginInfo);
                }
            });

            loginFragment.show(ft, "dialog");
        }
    }
}
