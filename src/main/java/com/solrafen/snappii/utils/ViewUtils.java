package com.solrafen.snappii.utils;

import android.os.Looper;
import android.view.View;

import com.solrafen.snappii.SnappiiApplication;

import java.io.File;

/**
 * Helpers shared by the control views.
 */
public class ViewUtils {

    public static boolean isVisible(View view) {
        // INVISIBLE counts as not visible.
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * A hidden control takes no room (GONE), so the form layout can close the gap.
     */
    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static boolean isInUIThread() {
        // A thread without a looper has a null looper and gives false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * The file a screen's snapshot is written to before it is shared (in the app's files, which
     * the FileProvider serves).
     */
    public static File getScreenShotFile() {
        // The name is always the same, so each snapshot overwrites the previous one.
        return new File(SnappiiApplication.getContext().getFilesDir(), "screenshot.png");
    }
}
