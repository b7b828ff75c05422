package com.solrafen.snappii.application.location;

import android.location.Address;
import android.location.Location;

import io.reactivex.Single;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

/**
 * Where the app's location comes from.
 */
public interface LocationStrategy {

    Location getLocation();

    Address getAddress();

    String getDistanceUnits();

    void setDistanceUnits(String distanceUnits);

    /** Emits whether the location can be used (permissions and device settings). */
    Single<Boolean> checkLocation(RxPermissionDispatcherActivity activity);

    void subscribeToUpdates();

    void unsubscribeToUpdates();

    Single<Location> singleUpdate();
}
