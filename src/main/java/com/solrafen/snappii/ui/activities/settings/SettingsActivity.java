/*
 * Settings screen built in code: a label for the signed-in user, a login/logout button, a sign-up
 * button, and a frame where the app's own forms open. showUser sets the label and what the buttons
 * do from the current UserLoginInfo. After a login or logout, userChanged refreshes them and posts
 * a sticky RefreshApplication event, which MainActivity handles by reloading the app. Login uses
 * the configured login form when there is one, and otherwise a LoginFragment dialog.
 */
package com.solrafen.snappii.ui.activities.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.snappii_corp.equipment_inventory_app.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.BusMessages;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.navigation.NavigationAction;
import com.solrafen.snappii.navigation.NavigationStackItem;
import com.solrafen.snappii.navigation.SettingsDispatcher;
import com.solrafen.snappii.navigation.transaction.Forward;
import com.solrafen.snappii.ui.fragments.LoginFragment;
import com.solrafen.snappii.utils.LoginUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * The app's settings: who is signed in, with login, sign-up and logout. The app's own login and
 * sign-up forms open below through the SettingsDispatcher.
 */
public class SettingsActivity extends Activity {
    private SettingsDispatcher dispatcher;
    private TextView userView;
    private Button loginButton;
    private Button signUpButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(Utils.getLocalString("settingsButton", "Settings"));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        userView = new TextView(this);
        loginButton = new Button(this);
        signUpButton = new Button(this);
        signUpButton.setText(Utils.getLocalString("signUpButton", "Sign up"));
        FrameLayout content = new FrameLayout(this);
        // This id is how the SettingsDispatcher finds the frame that forms are placed in.
        content.setId(R.id.settings_content);
        root.addView(userView);
        root.addView(loginButton);
        root.addView(signUpButton);
        // Height 0 with weight 1 gives the frame all the space left below the buttons.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        dispatcher = new SettingsDispatcher(this, R.id.settings_content);
        // The id is read from the config at click time. showUser hides this button whenever that
        // id is blank.
        signUpButton.setOnClickListener(v -> openForm(SnappiiApplication.getConfig().getDefaultSignUpFormId()));
        showUser();
    }

    private void showUser() {
        Config config = SnappiiApplication.getConfig();
        UserLoginInfo user = SnappiiApplication.getInstance().getUserInfo();
        // Both null and EMPTY_USER mean nobody is signed in.
        boolean loggedIn = user != null && user != UserLoginInfo.EMPTY_USER;
        userView.setText(loggedIn ? user.getEmail() : Utils.getLocalString("notLoggedInLabel", "Not logged in"));
        if (loggedIn) {
            loginButton.setText(Utils.getLocalString("logoutButton", "Logout"));
            // The listener is replaced each time showUser runs, so the button always matches the
            // current sign-in state.
            loginButton.setOnClickListener(v -> LoginUtils.logoutConfirmation(this, this::userChanged));
        } else {
            loginButton.setText(Utils.getLocalString("loginButton", "Login"));
            loginButton.setOnClickListener(v -> login(config));
        }
        // Sign-up is hidden for a signed-in user, when no config is loaded, and when the config
        // names no sign-up form.
        boolean canSignUp = !loggedIn && config != null && StringUtils.isNotBlank(config.getDefaultSignUpFormId());
        signUpButton.setVisibility(canSignUp ? TextView.VISIBLE : TextView.GONE);
    }

    private void login(Config config) {
        // The built-in dialog is the fallback when no config is loaded or no login form is
        // configured.
        if (config != null && StringUtils.isNotBlank(config.getDefaultLoginFormId())) {
            openForm(config.getDefaultLoginFormId());
        } else {
            LoginFragment loginFragment = new LoginFragment();
            // On this path a successful login calls userChanged directly. Forms opened through the
            // dispatcher do not reach userChanged from this class.
            loginFragment.setLoginListener(userLoginInfo -> userChanged());
            loginFragment.show(getFragmentManager().beginTransaction(), "user_info_fragment");
        }
    }

    private void openForm(String formId) {
        NavigationStackItem item = new NavigationStackItem(new SFormValue(formId), NavigationAction.DEFAULT, null, false);
        // The form is dispatched as a Forward transaction to the SettingsDispatcher, which shows
        // it in settings_content.
        dispatcher.dispatch(new Forward(null, item));
    }

    private void userChanged() {
        showUser();
        // Because the event is sticky, it stays until a subscriber removes it. MainActivity
        // receives it once it is registered again and reloads the app.
        EventBus.getDefault().postSticky(new BusMessages.RefreshApplication());
    }
}
