package com.solrafen.snappii.utils;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Asks the user to accept the cookies of a web page; backing out counts as a refusal.
 */
public class CookieConfirmationDialog {

    public interface Listener {
        void onCancel();

        void onAccept();
    }

    public static void show(Context context, Listener listener) {
        // The listener gets exactly one call. A button click dismisses the dialog without
        // cancelling it, and the back key or a touch outside goes through the cancel listener.
        new AlertDialog.Builder(context)
                .setMessage(Utils.getLocalString("cookieConfirmationMessage",
                        "This page uses cookies. Do you accept them?"))
                .setPositiveButton(Utils.getLocalString("acceptButton", "Accept"), (dialog, which) -> listener.onAccept())
                .setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), (dialog, which) -> listener.onCancel())
                .setOnCancelListener(dialog -> listener.onCancel())
                .show();
    }
}
