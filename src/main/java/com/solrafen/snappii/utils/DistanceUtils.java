/*
 * Converts miles to kilometres by the exact international factor, and kilometres to metres by a
 * thousand.
 */
package com.solrafen.snappii.utils;

/**
 * Distance units.
 */
public class DistanceUtils {
    private static final double KM_PER_MILE = 1.609344;

    private DistanceUtils() {
    }

    public static double mi2km(double miles) {
        return miles * KM_PER_MILE;
    }

    public static double km2m(double km) {
        return km * 1000;
    }
}
