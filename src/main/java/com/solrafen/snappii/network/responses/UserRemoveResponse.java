package com.solrafen.snappii.network.responses;

/**
 * Answer of removeUser: data is true when the account was removed.
 */
public class UserRemoveResponse {

    /**
     * Boolean, so a missing data is null: neither true nor false.
     */
    private Boolean data;

    public Boolean getData() {
        return data;
    }
}
