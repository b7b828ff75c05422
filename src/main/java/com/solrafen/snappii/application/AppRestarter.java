package com.solrafen.snappii.application;

import android.content.Context;
import android.content.Intent;

/**
 * Starts the app again from its launcher screen, which loads the app the request names.
 */
public class AppRestarter {

    /**
     * Only builds the intent; the caller has to start it.
     */
    public Intent forceStart(Context context, AppLoadRequest request) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // CLEAR_TASK together with NEW_TASK closes every open screen, so the launcher screen
        // starts afresh with the request.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        AppLoadRequest.putExtra(intent, request);
        return intent;
    }
}
