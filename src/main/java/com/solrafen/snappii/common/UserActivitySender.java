package com.solrafen.snappii.common;

import timber.log.Timber;

/**
 * Records what the user did (a tab or button tapped) in the app's activity log.
 */
public class UserActivitySender {

    public static void sendActivity(String event, String controlId) {
        Timber.i("User activity %s: %s", event, controlId);
    }
}
