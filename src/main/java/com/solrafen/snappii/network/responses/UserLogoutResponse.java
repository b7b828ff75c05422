package com.solrafen.snappii.network.responses;

/**
 * Answer of logoutOAuth: data is true when the server dropped the sign-in.
 */
public class UserLogoutResponse {

    /**
     * Boolean, so a missing data is null: neither true nor false.
     */
    private Boolean data;

    public Boolean getData() {
        return data;
    }
}
