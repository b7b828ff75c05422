/*
 * A serializable street address with its coordinates. The street can be changed after
 * construction, but the coordinates cannot.
 */
package com.solrafen.snappii.config.controls;

import java.io.Serializable;

/**
 * An address of a business and where it is.
 */
public class Address implements Serializable {
    private String street;
    /**
     * The coordinates are primitive doubles, so they can't be null and must be given as numbers.
     */
    private double latitude;
    private double longitude;

    public Address(String street, double latitude, double longitude) {
        this.street = street;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
