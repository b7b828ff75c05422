package com.solrafen.snappii.network.exceptions;

/**
 * A data source's OAuth token has expired (data source error with internal code -2).
 */
public class AuthenticationTokenExpiredException extends SnappiiApiException {

    /**
     * Keeps the HTTP status and the server code, as SnappiiApiException does.
     */
    public AuthenticationTokenExpiredException(String message, int status, int snappiiCode) {
        super(message, status, snappiiCode);
    }
}
