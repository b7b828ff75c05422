package com.solrafen.snappii.utils;

import android.app.Activity;
import android.app.AlertDialog;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.interfaces.LogoutListener;

/**
 * Signs users in.
 */
public class LoginUtils {

    /**
     * The app runs for this user from now on.
     */
    public static void loginUser(UserLoginInfo userInfo) {
        SnappiiApplication.getInstance().setUserInfo(userInfo);
    }

    /**
     * The app runs for nobody from now on.
     */
    public static void logout() {
        // Signing out sets EMPTY_USER as the user, not null.
        SnappiiApplication.getInstance().setUserInfo(UserLoginInfo.EMPTY_USER);
    }

    /**
     * Asks whether to sign out; on yes signs the user out and tells the listener.
     */
    public static void logoutConfirmation(Activity activity, LogoutListener listener) {
        // "No" only closes the dialog; nothing is called back.
        new AlertDialog.Builder(activity)
                .setMessage(Utils.getLocalString("logoutConfirmationMessage", "Do you want to log out?"))
                .setPositiveButton(Utils.getLocalString("yesButton", "Yes"), (dialog, which) -> {
                    // Signing out comes first, so the listener already runs with no user set.
                    logout();
                    listener.onLogout();
                })
                .setNegativeButton(Utils.getLocalString("noButton", "No"), null)
                .show();
    }
}
