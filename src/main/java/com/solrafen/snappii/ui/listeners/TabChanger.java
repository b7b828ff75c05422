/*
 * Switches the app to the tab whose control id is given and returns whether the tap was acted on.
 * It first checks the loaded config, then that the control exists, then whether a subscription is
 * required. Any failed check returns false and nothing changes. On success it logs the click and
 * may count it toward tab ads. A tab that is a logout button, or whose only child is one, runs the
 * logout flow instead of navigating. Otherwise the form manager switches tab when an activity is
 * given, or pushes the tab as a new form when it is not.
 */
package com.solrafen.snappii.ui.listeners;

import androidx.appcompat.app.AppCompatActivity;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.BusMessages;
import com.solrafen.snappii.common.UserActivitySender;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.LogoutButton;
import com.solrafen.snappii.iap.InterstitialAdSettings;
import com.solrafen.snappii.ui.listeners.sbuttonlisteners.LogoutClickListener;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class TabChanger {
    public boolean changeTab(String tabId, AppCompatActivity activity) {
        Config config = SnappiiApplication.getConfig();
        if (config == null) {
            Timber.e("Config is null");
            return false;
        }
        Control control = config.getControlById(tabId);
        if (control == null) {
            Timber.e("Control not found in config: tabId = " + tabId);
            return false;
        }
        if (Utils.needSubscription(control)) {
            // Posted sticky so a subscriber that registers after this call still receives the
            // subscription request; returning false means no navigation happened.
            EventBus.getDefault().postSticky(new BusMessages.NeedIapSubscription(tabId));
            return false;
        }
        UserActivitySender.sendActivity("ClickedTabNative", tabId);
        SnappiiApplication
                application = SnappiiApplication.getInstance();
        InterstitialAdSettings interstitialAdSettings = config.getInterstitialAdSettings();
        if (interstitialAdSettings != null && interstitialAdSettings.isShowAdsOnTabs()) {
            // The counter grows by one per accepted tab click, and only while tab ads are enabled
            // in the config.
            application.setAdBoundsCount(application.getAdBoundsCount() + 1);
        }
        List<Control> controlList = control.getControls();

        boolean isParentButtonLogOut = control instanceof LogoutButton;
        // Only a control with exactly one child that is a LogoutButton counts; with two or more
        // children, navigation happens even if one of them is a logout button.
        boolean isSubButtonLogOut =
                controlList != null && controlList.size() == 1 && controlList.get(0)
                        instanceof LogoutButton;

        if (!isParentButtonLogOut && !isSubButtonLogOut) {
            if (activity != null) {
                SnappiiApplication.getFormManager().changeTab(tabId);
                // The options menu is rebuilt so it matches the newly selected tab.
                activity.invalidateOptionsMenu();
            } else {
                SFormValue formValue = new SFormValue(tabId);
                SnappiiApplication.getFormManager().pushForm(formValue);
            }
        } else {
            LogoutButton logoutButton =
                    isParentButtonLogOut ? (LogoutButton) control : (LogoutButton) controlList.get(0);
            new LogoutClickListener(logoutButton, activity).execute();
        }

        // True is also returned when the logout flow ran instead of a tab change.
        return true;
    }
}
