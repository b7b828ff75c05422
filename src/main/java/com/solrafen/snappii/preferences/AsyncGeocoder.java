package com.solrafen.snappii.preferences;

import android.content.Context;
import android.location.Geocoder;

/**
 * The device's geocoder, for the location strategy that stores addresses.
 */
public class AsyncGeocoder {

    private final Geocoder geocoder;

    public AsyncGeocoder(Context context) {
        geocoder = new Geocoder(context.getApplicationContext());
    }
}
