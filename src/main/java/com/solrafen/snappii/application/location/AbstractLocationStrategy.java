/*
 * Keeps the current location, address and distance unit in AppPrefs, so every strategy built on
 * this class reads and writes one shared store. The getters read straight from the preferences on
 * each call, and subclasses record new fixes through the two protected setters.
 */
package com.solrafen.snappii.application.location;

import android.location.Address;
import android.location.Location;

import com.solrafen.snappii.preferences.AppPrefs;

public abstract class AbstractLocationStrategy implements LocationStrategy {
    protected AppPrefs appPrefs;

    public AbstractLocationStrategy(AppPrefs appPrefs) {
        this.appPrefs = appPrefs;
    }
    @Override
    public Location getLocation() {
        return appPrefs.getCurrentLocation();
    }

    @Override
    public Address getAddress() {
        return appPrefs.getCurrentAddress();
    }

    @Override
    public String getDistanceUnits() {
        return appPrefs.getDistanceUnit();
    }

    @Override
    public void setDistanceUnits(String distanceUnits) {
        appPrefs.setDistanceUnit(distanceUnits);
    }

    /**
     * Subclasses call this for each accepted fix, so later calls to getLocation return it.
     */
    protected void setLocation(Location location) {
        appPrefs.setCurrentLocation(location);
    }

    protected void setAddress(Address address) {
        appPrefs.setCurrentAddress(address);
    }
}
