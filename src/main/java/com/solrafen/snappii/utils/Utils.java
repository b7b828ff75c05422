package com.solrafen.snappii.utils;

import android.location.Location;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.SnappiiAppModule;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.UUID;

/**
 * Small helpers shared by the whole app.
 */
public class Utils {

    public static String guid() {
        return UUID.randomUUID().toString();
    }

    /**
     * The loaded app's text for the key; the key itself when it has none.
     */
    public static String getLocalString(String key) {
        return getLocalString(key, key);
    }

    public static String getLocalString(String key, String fallback) {
        SnappiiApplication application = SnappiiApplication.getInstance();
        SnappiiAppModule<?> module = application == null ? null : application.getAppModule();
        String text = module == null || module.getLocalizationProvider() == null ? null : module.getLocalizationProvider().get(key);
        return text != null ? text : fallback;
    }

    /**
     * No location, or the 0,0 that stands for none.
     */
    public static boolean isLocationEmpty(Location location) {
        return location == null || (location.getLatitude() == 0 && location.getLongitude() == 0);
    }

    /**
     * "" for null and for the "null" that string concatenation leaves.
     */
    public static String checkStringForNull(String value) {
        return value == null || "null".equals(value) ? "" : value;
    }

    /**
     * A number as a currency amount of the device's locale, e.g. "1234.5" gives "$1,234.50";
     * text that is not a number is returned as it is.
     */
    public static String convertBigDecimalToCurrency(String value) {
        try {
            return NumberFormat.getCurrencyInstance().format(new BigDecimal(value.trim()));
        } catch (NumberFormatException | NullPointerException e) {
            return value;
        }
    }
}
