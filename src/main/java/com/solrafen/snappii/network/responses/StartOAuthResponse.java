package com.solrafen.snappii.network.responses;

/**
 * Answer of startOAuth: the provider page to open and the user the sign-in is for.
 */
public class StartOAuthResponse {

    /**
     * Null when the answer has no data object. Check it before reading the URL or the user.
     */
    private ResponseWrapper data;

    public ResponseWrapper getData() {
        return data;
    }

    public static class ResponseWrapper {

        private String authenticationUrl;
        private SnappiiUser user;

        public String getAuthenticationUrl() {
            return authenticationUrl;
        }

        public SnappiiUser getUser() {
            return user;
        }
    }
}
