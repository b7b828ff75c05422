package com.solrafen.snappii.application.location;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.preferences.AppPrefs;

/**
 * Picks between the live-location and constant-location strategy from the stored preference, and
 * rebuilds the strategy whenever that preference changes.
 */
public class LocationProvider {
    private final AppPrefs appPrefs;
    private LocationStrategy strategy;

    public LocationProvider(AppPrefs appPrefs) {
        this.appPrefs = appPrefs;
        updateStrategy();
    }

    public LocationStrategy getStrategy() {
        return strategy;
    }

    public void setUseCurrentLocation(boolean value) {
        appPrefs.setUseCurrentLocation(value);
        updateStrategy();
    }

    public void setDistanceUnits(String distanceUnits) {
        appPrefs.setDistanceUnit(distanceUnits);
        // Prefs are written directly and also through the current strategy; both end up calling
        // the same AppPrefs setter.
        strategy.setDistanceUnits(distanceUnits);
    }

    private synchronized void updateStrategy() {
        // A new strategy object is made on each call, so subscriptions held by the previous
        // strategy are not carried over to it; they are ended here.
        if (strategy != null) {
            strategy.unsubscribeToUpdates();
        }
        strategy = appPrefs.getUseCurrentLocation() ?
                new SavedCurrentLocationStrategy(SnappiiApplication.getContext(), appPrefs) :
                new ConstantLocationStrategy(appPrefs);
    }
}
