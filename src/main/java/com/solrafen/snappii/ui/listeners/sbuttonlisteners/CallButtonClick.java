/*
 * Opens the dialer from the given context with the number filled in. A missing dialer is logged
 * and shown as a toast.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import timber.log.Timber;

/**
 * Opens the dialer with the number; the user places the call.
 */
public class CallButtonClick implements Executor {
    private final Context context;
    private final String phoneNumber;

    public CallButtonClick(Context context, String phoneNumber) {
        this.context = context;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void execute() {
        // ACTION_DIAL only fills in the number, so no call permission is needed. fromParts escapes
        // the number as the URI's opaque part, so characters such as '#' survive.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.e(e);
            Toast.makeText(context, "No dialer found on device", Toast.LENGTH_SHORT).show();
        }
    }
}
