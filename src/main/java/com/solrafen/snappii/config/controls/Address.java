package com.solrafen.snappii.config.controls;

import java.io.Serializable;

/**
 * An address of a business and where it is.
 */
public class Address implements Serializable {
    private String street;
    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
