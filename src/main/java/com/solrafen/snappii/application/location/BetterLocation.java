/*
 * Filters location updates against the fix stored in app prefs, comparing time first and accuracy
 * second.
 */
package com.solrafen.snappii.application.location;

import android.location.Location;

import com.solrafen.snappii.preferences.AppPrefs;

import io.reactivex.functions.Predicate;

/**
 * Passes a fix only when it is better than the stored one: much newer, or about as new and no less
 * accurate.
 */
public class BetterLocation implements Predicate<Location> {

    private static final long SIGNIFICANT_TIME = 2 * 60 * 1000;
    private static final float SIGNIFICANT_ACCURACY_LOSS = 200;

    private final AppPrefs appPrefs;

    public BetterLocation(AppPrefs appPrefs) {
        this.appPrefs = appPrefs;
    }

    @Override
    public boolean test(Location location) {
        Location current = appPrefs.getCurrentLocation();
        // A stored time of 0 means no fix is stored yet, so any fix passes.
        if (current.getTime() == 0) {
            return true;
        }
        long timeDelta = location.getTime() - current.getTime();
        if (timeDelta > SIGNIFICANT_TIME) {
            return true;
        }
        if (timeDelta < -SIGNIFICANT_TIME) {
            return false;
        }
        float accuracyDelta = location.getAccuracy() - current.getAccuracy();
        if (accuracyDelta < 0) {
            return true;
        }
        // For example, a stored fix at 10 m and a new one 60 s later at 150 m give an accuracy
        // delta of 140, which is at most 200, so the new fix passes. A fix with the same time and
        // accuracy fails, since neither delta is positive.
        return timeDelta > 0 && accuracyDelta <= SIGNIFICANT_ACCURACY_LOSS;
    }
}
