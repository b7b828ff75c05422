/*
 * Removes the logged-in user's account after a yes/no confirmation. On Yes a remove command for
 * the user id is sent through `SnappiiApiClient`; only a successful response logs the user out.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.network.SnappiiApiClient;
import com.solrafen.snappii.network.commands.UserRemoveCommand;
import com.solrafen.snappii.network.responses.UserRemoveResponse;
import com.solrafen.snappii.utils.LoginUtils;
import com.solrafen.snappii.utils.Utils;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import timber.log.Timber;

public class RemoveAccountButtonListener implements Executor {
    private Context context;

    public RemoveAccountButtonListener(Context context) {
        this.context = context;
    }

    @Override
    public void execute() {
        final UserLoginInfo userLoginInfo = SnappiiApplication.getInstance().getUserInfo();

        // Reference comparison: only the shared `EMPTY_USER` instance counts as no user, and then
        // nothing is shown.
        if (userLoginInfo == UserLoginInfo.EMPTY_USER) {
            return;
        }

        // User id is captured before the dialog, so the request targets the user who was logged in
        // when the button was pressed.
        final int userId = userLoginInfo.getID();

        new AlertDialog.Builder(context)
                .setMessage(Utils.getLocalString("removeAccountConfirmationMessage", "Do you really want to remove your account?"))
                .setPositiveButton(Utils.getLocalString("yesButton", "Yes"), (dialog, which) -> {
                    dialog.dismiss();
                    // Processor URL is read only when Yes is tapped.
                    String url = SnappiiApplication.getInstance().getProcessorUrl();

                    UserRemoveCommand command = new UserRemoveCommand.Builder(url).setUserId(userId).build();
                    // The request runs on io and the result arrives on main; only a success logs
                    // out, and an error is logged and told to the user.
                    SnappiiApiClient.getInstance().execute(command)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io()).subscribe(new SingleObserver<UserRemoveResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(UserRemoveResponse response) {
                            // Response data is only logged; any success leads to logout.
                            Timber.d("removeUser: " + response.getData());
                            LoginUtils.logout();
                        }

                        @Override
                        public void onError(Throwable e) {
                            Timber.e(e);
                            Toast.makeText(context, Utils.getLocalString("removeAccountErrorMessage", "The account could not be removed"), Toast.LENGTH_LONG).show();
                        }
                    });

                })
                .setNegativeButton(Utils.getLocalString("noButton", "No"), (dialog, which) -> {
                    // No simply closes the dialog; no request is sent.
                    dialog.dismiss();
                })
                .create()
                .show();
    }
}
