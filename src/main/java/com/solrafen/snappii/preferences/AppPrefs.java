/*
 * Keeps one app's location and display settings in the SharedPreferences it is given, each value
 * under its own key: a location as raw double bits, an address as a JSON string, and the unit,
 * location choice and cookie consent as plain values. Every setter writes with apply(), and each
 * getter falls back to a default when its key is absent.
 */
package com.solrafen.snappii.preferences;

import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

import timber.log.Timber;

/**
 * The settings of a loaded app: the last known location and its address, the distance unit, the
 * choice between the device's location and a fixed one, and the cookie consent.
 */
public class AppPrefs {

    private static final String LATITUDE = "currentLatitude";
    private static final String LONGITUDE = "currentLongitude";
    private static final String LOCATION_TIME = "currentLocationTime";
    private static final String ACCURACY = "currentAccuracy";
    private static final String ADDRESS = "currentAddress";
    private static final String DISTANCE_UNIT = "distanceUnit";
    private static final String USE_CURRENT_LOCATION = "useCurrentLocation";
    private static final String ACCEPTED_COOKIES = "acceptedCookies";

    private final SharedPreferences prefs;

    public AppPrefs(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** Never null: with nothing stored, latitude and longitude are 0. */
    public Location getCurrentLocation() {
        Location location = new Location("saved");
        // SharedPreferences has no double type, so each coordinate is stored as the raw long bits
        // of its double and turned back here; the round trip is exact, and the default 0L reads as
        // 0.0.
        location.setLatitude(Double.longBitsToDouble(prefs.getLong(LATITUDE, 0)));
        location.setLongitude(Double.longBitsToDouble(prefs.getLong(LONGITUDE, 0)));
        location.setTime(prefs.getLong(LOCATION_TIME, 0));
        // Accuracy is set only when stored, so a location read with nothing saved reports no
        // accuracy.
        if (prefs.contains(ACCURACY)) {
            location.setAccuracy(prefs.getFloat(ACCURACY, 0));
        }
        return location;
    }

    public void setCurrentLocation(Location location) {
        // Accuracy is always written, and a location without one gives 0, so after any write the
        // read location has accuracy 0.
        prefs.edit()
                .putLong(LATITUDE, Double.doubleToRawLongBits(location.getLatitude()))
                .putLong(LONGITUDE, Double.doubleToRawLongBits(location.getLongitude()))
                .putLong(LOCATION_TIME, location.getTime())
                .putFloat(ACCURACY, location.getAccuracy())
                .apply();
    }

    public Address getCurrentAddress() {
        String json = prefs.getString(ADDRESS, null);
        if (json == null) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(json);
            Address address = new Address(Locale.getDefault());
            // A stored object without lines throws here, so the whole read gives null.
            JSONArray lines = o.getJSONArray("lines");
            for (int i = 0; i < lines.length(); i++) {
                address.setAddressLine(i, lines.getString(i));
            }
            // Keys missing from the JSON fall back to null; the writer leaves out any field that
            // was null, since org.json drops a key put with null.
            address.setThoroughfare(o.optString("thoroughfare", null));
            address.setSubThoroughfare(o.optString("subThoroughfare", null));
            address.setLocality(o.optString("locality", null));
            address.setAdminArea(o.optString("adminArea", null));
            address.setCountryName(o.optString("countryName", null));
            address.setCountryCode(o.optString("countryCode", null));
            address.setPostalCode(o.optString("postalCode", null));
            // latitude and longitude are written together, so the presence of one stands for both.
            if (o.has("latitude")) {
                address.setLatitude(o.getDouble("latitude"));
                address.setLongitude(o.getDouble("longitude"));
            }
            return address;
        } catch (JSONException e) {
            // A malformed stored value is logged and read as no address.
            Timber.e(e);
            return null;
        }
    }

    public void setCurrentAddress(Address address) {
        if (address == null) {
            // Null clears the key, so the next getCurrentAddress returns null.
            prefs.edit().remove(ADDRESS).apply();
            return;
        }
        try {
            JSONObject o = new JSONObject();
            JSONArray lines = new JSONArray();
            // getMaxAddressLineIndex is -1 for an address with no lines, giving an empty array;
            // with two lines it is 1 and the loop takes indexes 0 and 1.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                lines.put(address.getAddressLine(i));
            }
            o.put("lines", lines);
            o.put("thoroughfare", address.getThoroughfare());
            o.put("subThoroughfare", address.getSubThoroughfare());
            o.put("locality", address.getLocality());
            o.put("adminArea", address.getAdminArea());
            o.put("countryName", address.getCountryName());
            o.put("countryCode", address.getCountryCode());
            o.put("postalCode", address.getPostalCode());
            // Coordinates are kept only when both are set.
            if (address.hasLatitude() && address.hasLongitude()) {
                o.put("latitude", address.getLatitude());
                o.put("longitude", address.getLongitude());
            }
            prefs.edit().putString(ADDRESS, o.toString()).apply();
        } catch (JSONException e) {
            // org.json rejects NaN and infinite numbers; the address is then not saved and any
            // earlier one stays.
            Timber.e(e);
        }
    }

    /** Null until the user picks a unit. */
    public String getDistanceUnit() {
        return prefs.getString(DISTANCE_UNIT, null);
    }

    public void setDistanceUnit(String distanceUnit) {
        prefs.edit().putString(DISTANCE_UNIT, distanceUnit).apply();
    }

    /** The device's location is used unless the user picked a fixed one. */
    public boolean getUseCurrentLocation() {
        return prefs.getBoolean(USE_CURRENT_LOCATION, true);
    }

    public void setUseCurrentLocation(boolean useCurrentLocation) {
        prefs.edit().putBoolean(USE_CURRENT_LOCATION, useCurrentLocation).apply();
    }

    public boolean isAcceptedCookies() {
        return prefs.getBoolean(ACCEPTED_COOKIES, false);
    }

    public void setAcceptedCookies(boolean acceptedCookies) {
        prefs.edit().putBoolean(ACCEPTED_COOKIES, acceptedCookies).apply();
    }
}
