/*
 * Serves the location the base strategy reads from the stored preferences as a fixed value. There
 * is no permission check, and no update stream to start or stop.
 */
package com.solrafen.snappii.application.location;

import android.location.Location;

import com.solrafen.snappii.preferences.AppPrefs;

import io.reactivex.Single;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

/**
 * The fixed location the user stored: nothing to ask for and no updates.
 */
public class ConstantLocationStrategy extends AbstractLocationStrategy {

    public ConstantLocationStrategy(AppPrefs appPrefs) {
        super(appPrefs);
    }

    @Override
    public Single<Boolean> checkLocation(RxPermissionDispatcherActivity activity) {
        // This always succeeds, because a stored location needs no permission or device setting.
        return Single.just(true);
    }

    @Override
    public void subscribeToUpdates() {
    }

    @Override
    public void unsubscribeToUpdates() {
    }

    @Override
    public Single<Location> singleUpdate() {
        return Single.just(getLocation());
    }
}
