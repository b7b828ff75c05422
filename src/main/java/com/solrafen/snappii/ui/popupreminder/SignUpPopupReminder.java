/*
 * Supplies the texts and the positive action of the sign-up reminder to AbstractPopupReminder,
 * each label localised through Utils.getLocalString with an English fallback. The positive action
 * reads the app config when it runs. With a default login form id it pushes that form onto the
 * form manager. Otherwise it shows a LoginFragment, and a login through it posts a sticky
 * RefreshApplication event on the default EventBus.
 */
package com.solrafen.snappii.ui.popupreminder;

import android.app.Activity;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.BusMessages;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.ui.fragments.LoginFragment;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * Asks the user to sign up (popupMessagesSettings.signupShowCondition launches); "Sign up" opens
 * the app's login form, or the login dialog when the app has none.
 */
public class SignUpPopupReminder extends AbstractPopupReminder {

    /**
     * It takes an Activity rather than a plain Context because the positive action casts
     * getContext() back to Activity to reach its fragment manager.
     */
    public SignUpPopupReminder(Activity activity) {
        super(activity);
    }

    @Override
    protected String getDialogType() {
        return "sign_up";
    }

    @Override
    protected String getTitle() {
        return Utils.getLocalString("signUpTitle", "Sign up");
    }

    @Override
    protected String getMessage() {
        return Utils.getLocalString("signUpMessage", "Sign up to keep your data and use it on all your devices.");
    }

    @Override
    protected String getPositiveButtonLabel() {
        return Utils.getLocalString("signUpButton", "Sign up");
    }

    @Override
    protected String getNegativeButtonLabel() {
        return Utils.getLocalString("noThanksButton", "No, thanks");
    }

    @Override
    protected String getRemindMeLaterButtonLabel() {
        return Utils.getLocalString("remindLaterButton", "Remind me later");
    }

    @Override
    protected Runnable getPositiveAction() {
        return () -> {
            // The config is read when the button is pressed, not when the reminder is built, so it
            // reflects the login form id at that moment.
            Config config = SnappiiApplication.getConfig();
            // A null, empty or whitespace-only id counts as absent, and the code falls back to the
            // login dialog.
            if (StringUtils.isNotBlank(config.getDefaultLoginFormId())) {
                SnappiiApplication.getFormManager().pushForm(new SFormValue(config.getDefaultLoginFormId()));
            } else {
                LoginFragment loginFragment = new LoginFragment();
                // The listener ignores the user it is given; postSticky keeps the
                // RefreshApplication message for subscribers that register after it was posted.
                loginFragment.setLoginListener(user -> EventBus.getDefault().postSticky(new BusMessages.RefreshApplication()));
                loginFragment.show(((Activity) getContext()).getFragmentManager(), "user_info_fragment");
            }
        };
    }
}
