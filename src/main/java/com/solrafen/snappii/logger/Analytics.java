package com.solrafen.snappii.logger;

import timber.log.Timber;

/**
 * Records analytics events; the app has no analytics backend, so they go to the log.
 */
public class Analytics {

    /**
     * The event goes out through its toString(), so whatever that prints is what the log shows.
     */
    public static void logEvent(ContentViewEvent event) {
        Timber.i("Analytics: %s", event);
    }
}
