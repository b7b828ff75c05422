/*
 * Runs the sign-out, first behind a yes/no dialog when the button requires confirmation. In OAuth
 * mode, logout builds a logout command with the user, consumer and device ids and sends it on an
 * I/O thread, then switches to the main thread for signOut. Any error is logged and swallowed, so
 * signOut still runs. signOut clears the local login and asks an activity context to rebuild its
 * options menu.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.config.controls.LogoutButton;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.commands.LogoutOAuthCommand;
import com.solrafen.snappii.utils.LoginUtils;
import com.solrafen.snappii.utils.Utils;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Signs the user out, after a yes/no question when the button asks for it. An OAuth button also
 * tells the server to drop the OAuth sign-in; the user is signed out on the device whatever the
 * server answers.
 */
public class LogoutClickListener implements Executor {
    private final LogoutButton logoutButton;
    private final Context context;

    public LogoutClickListener(LogoutButton logoutButton, Context context) {
        this.logoutButton = logoutButton;
        this.context = context;
    }

    @Override
    public void execute() {
        if (logoutButton.isNeedConfirmation()) {
            new AlertDialog.Builder(context)
                    .setMessage(Utils.getLocalString("logoutConfirmationMessage", "Do you want to log out?"))
                    .setPositiveButton(Utils.getLocalString("yesButton", "Yes"), (dialog, which) -> logout())
                    .setNegativeButton(Utils.getLocalString("noButton", "No"), null)
                    .show();
        } else {
            logout();
        }
    }

    private void logout() {
        // The mode is compared exactly, so any other value, or null, takes the plain local
        // sign-out.
        if ("OAuth".equals(logoutButton.getMode())) {
            UserLoginInfo user = SnappiiApplication.getInstance().getUserInfo();
            LogoutOAuthCommand command = new LogoutOAuthCommand.Builder(SnappiiApplication.getInstance().getProcessorUrl())
                    .setUserId(user != null ? user.getID() : 0)
                    .setConsumerId(String.valueOf(logoutButton.getConsumerId()))
                    .setDeviceId(Utils.getDeviceId())
                    .build();
            Completable.fromAction(() -> NewSnappiiRequestor.getSharedInstance().executeCommand(command))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorComplete(e -> {
                        Timber.e(e);
                        return true;
                    })
                    .subscribe(this::signOut);
        } else {
            signOut();
        }
    }

    private void signOut() {
        LoginUtils.logout();
        // Only an activity has an options menu to refresh; for other contexts only the login is
        // cleared.
        if (context instanceof Activity) {
            ((Activity) context).invalidateOptionsMenu();
        }
    }
}
