/*
 * Supplies the texts and the positive action that fill the hooks of AbstractPopupReminder for the
 * rate-app reminder. Each label is looked up through Utils.getLocalString with an English
 * fallback. The positive action chooses the store URL from the settings and opens it with
 * ACTION_VIEW.
 */
package com.solrafen.snappii.ui.popupreminder;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.utils.Utils;

import timber.log.Timber;

/**
 * Asks the user to rate the app (popupMessagesSettings.rateShowCondition launches); "Rate" opens
 * the app's page in the store, or the definition's customStoreUrl.
 */
public class RateAppPopupReminder extends AbstractPopupReminder {
    /**
     * These settings are read each time the positive action runs, so the URL choice follows their
     * fields at that moment.
     */
    private final Config.PopupMessageSettings settings;

    public RateAppPopupReminder(Context context, Config.PopupMessageSettings settings) {
        super(context);
        this.settings = settings;
    }

    @Override
    protected String getDialogType() {
        // This sets the reminder apart from SignUpPopupReminder, which returns "sign_up".
        return "rate_app";
    }

    @Override
    protected String getTitle() {
        return Utils.getLocalString("rateAppTitle", "Rate the app");
    }

    @Override
    protected String getMessage() {
        return Utils.getLocalString("rateAppMessage", "If you like the app, please take a moment to rate it. Thanks for your support!");
    }

    @Override
    protected String getPositiveButtonLabel() {
        return Utils.getLocalString("rateAppButton", "Rate");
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
            String url = settings.useCustomStoreUrl
                    ? settings.customStoreUrl
                    : "market://details?id=" + getContext().getPackageName();
            // If no app handles the URL, the ActivityNotFoundException is logged as a warning and
            // the action does nothing more.
            try {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                Timber.w(e, "No store for %s", url);
            }
        };
    }
}
