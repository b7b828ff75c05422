/*
 * Counts app launches for one kind of reminder in shared preferences and shows a three-button
 * dialog once the count reaches a limit the caller passes in. appLaunched adds one to the stored
 * count. showIfExceeds reads the count, shows the dialog when it is due and writes the count back,
 * reset to zero after a showing. The positive and negative buttons store a flag after which
 * appLaunched stops counting and showIfExceeds always returns false; the neutral button only
 * dismisses, so counting starts again from zero. Subclasses supply the dialog text, the positive
 * action and the key the preferences are looked up by.
 */
package com.solrafen.snappii.ui.popupreminder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.solrafen.snappii.preferences.PreferenceManager;

abstract class AbstractPopupReminder {
    private Context context;

    protected Context getContext() {
        return context;
    }

    public AbstractPopupReminder(Context context) {
        this.context = context;
    }

    public void appLaunched() {
        // Once the do-not-show flag is set, the count is no longer touched at all.
        SharedPreferences prefs = PreferenceManager.getSharedPreferences(getDialogType());
        if (prefs.getBoolean("do_not_show_again", false)) return;

        // Increment launch counter
        int launchCount = prefs.getInt("launch_count", 0) + 1;
        prefs.edit().putInt("launch_count", launchCount).apply();
    }

    public boolean showIfExceeds(final int maxLaunchCount) {
        boolean show = false;
        final SharedPreferences prefs = PreferenceManager.getSharedPreferences(getDialogType());
        if (prefs.getBoolean("do_not_show_again", false)) return false;

        int launchCount = prefs.getInt("launch_count", 0);

        // Show the reminder once the launch count reaches the limit, then restart counting
        final SharedPreferences.Editor editor = prefs.edit();
        // With a limit of 3, a count of 3 shows the dialog and stores 0, while a count of 2 is
        // written back unchanged and false is returned.
        if (launchCount >= maxLaunchCount) {
            show = true;
            // The dialog does not block, so the reset count below is applied before any button is
            // pressed; the button handlers later commit the flag through this same editor.
            showDialog(editor);
            launchCount = 0;
        }

        editor.putInt("launch_count", launchCount).apply();

        return show;
    }

    private void showDialog(final SharedPreferences.Editor editor) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getTitle());
        builder.setMessage(getMessage());
        builder.setPositiveButton(getPositiveButtonLabel(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The subclass action runs before the flag is stored, so the reminder is still
                // flagged only after the action returns.
                getPositiveAction().run();

                // commit writes synchronously, so the flag is on disk before the dialog closes.
                editor.putBoolean("do_not_show_again", true).commit();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getNegativeButtonLabel(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                editor.putBoolean("do_not_show_again", true).commit();
                dialog.dismiss();
            }
        });
        builder.setNeutralButton(getRemindMeLaterButtonLabel(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Remind-me-later stores nothing, so the reset count from showIfExceeds stands and
                // the reminder comes back after the limit is reached again.
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Key passed to PreferenceManager; the launch count and the flag are read and written in the
     * preferences it selects.
     */
    protected abstract String getDialogType();

    protected abstract String getTitle();

    protected abstract String getMessage();

    protected abstract String getPositiveButtonLabel();

    protected abstract String getNegativeButtonLabel();

    protected abstract String getRemindMeLaterButtonLabel();

    protected abstract Runnable getPositiveAction();
}
