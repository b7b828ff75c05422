/*
 * Turns coordinates into a postal address through the platform Geocoder, joins an address's lines
 * into one text, builds the URL of a static map image that is centred on a point and marked there,
 * and wraps a "lat,lon" text as a location value. The Location overload hands its coordinates to
 * the coordinate one, and the map URL method hands off to the default-size one; the class keeps no
 * state.
 */
package com.solrafen.snappii.utils;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.values.SLocationValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Addresses of places and images of them on a map.
 */
public class LocationUtils {
    /**
     * Positional arguments: 1 is latitude, 2 longitude, 3 width and 4 height in pixels; the point
     * is used twice, as centre and as marker.
     */
    private static final String MAP_IMAGE_URL = "https://maps.googleapis.com/maps/api/staticmap?center=%1$s,%2$s&zoom=15&size=%3$dx%4$d&markers=%1$s,%2$s";

    /**
     * The address the geocoder finds at the location, or null.
     */
    public static Address getAddressByLocation(double latitude, double longitude) {
        try {
            // The application context and the device locale are used, so the address text comes in
            // the device's language.
            Geocoder geocoder = new Geocoder(SnappiiApplication.getInstance(), Locale.getDefault());
            // At most one result is asked for; the lookup is synchronous and blocks the calling
            // thread until it answers.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        } catch (IOException | IllegalArgumentException e) {
            Timber.w(e);
            return null;
        }
    }

    public static Address getAddressByLocation(Location location) {
        return getAddressByLocation(location.getLatitude(), location.getLongitude());
    }

    /**
     * The address lines joined by ", ".
     */
    public static String addressToString(Address address) {
        List<String> lines = new ArrayList<>();
        // The max index is inclusive, hence <=; it is -1 for an address with no lines, so the loop
        // runs zero times and the result is "".
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            lines.add(address.getAddressLine(i));
        }
        return StringUtils.join(lines, ", ");
    }

    public static String getMapImageUrl(double latitude, double longitude) {
        return getMapImageUrlDefaultSize(latitude, longitude);
    }

    public static String getMapImageUrlDefaultSize(double latitude, double longitude) {
        // Locale.US keeps digits and separators fixed for the URL; the size is always 320x240.
        return String.format(Locale.US, MAP_IMAGE_URL, latitude, longitude, 320, 240);
    }

    /**
     * A location written "lat,lon", as the control's value (under controlId, which may be null).
     */
    public static SLocationValue parseLocation(String text, String controlId) {
        SLocationValue location = new SLocationValue();
        location.setControlId(controlId);
        location.setTextValue(text);
        return location;
    }
}
