/*
 * A modal spinner. show builds the dialog with a translucent full-screen theme, centres a
 * ProgressBar in a FrameLayout and displays it, then returns the dialog so the caller can dismiss
 * it when the work ends.
 */
package com.solrafen.snappii.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A progress wheel over the whole screen that the user can't dismiss.
 */
public class FullScreenProgressDialog extends Dialog {

    private FullScreenProgressDialog(Activity activity) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // With cancel turned off, back and outside taps leave the dialog open; only dismiss closes
        // it.
        setCancelable(false);
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(new ProgressBar(activity), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(frame);
    }

    public static FullScreenProgressDialog show(Activity activity) {
        FullScreenProgressDialog dialog = new FullScreenProgressDialog(activity);
        dialog.show();
        return dialog;
    }
}
