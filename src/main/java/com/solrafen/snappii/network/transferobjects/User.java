package com.solrafen.snappii.network.transferobjects;

/**
 * Author of a community question or response.
 */
public class User {

    /**
     * Null when the response XML has no name element.
     */
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
