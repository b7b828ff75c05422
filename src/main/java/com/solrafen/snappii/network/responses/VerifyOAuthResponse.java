package com.solrafen.snappii.network.responses;

/**
 * Answer of verifyOAuth: data is true while the data source still needs the user's authorization.
 */
public class VerifyOAuthResponse {

    /**
     * Boolean, so a missing data is null: neither true nor false.
     */
    private Boolean data;

    public Boolean getData() {
        return data;
    }
}
