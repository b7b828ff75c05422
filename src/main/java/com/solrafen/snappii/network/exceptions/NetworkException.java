package com.solrafen.snappii.network.exceptions;

/**
 * The server could not be reached or the connection broke.
 */
public class NetworkException extends SnappiiClientException {

    /**
     * Always built with a cause; there is no message-only form.
     */
    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
