package com.solrafen.snappii.network.exceptions;

/**
 * Base of every failure of a call to the app's server.
 */
public class SnappiiClientException extends Exception {

    /**
     * Extends Exception, so every caller must catch or declare these failures.
     */
    public SnappiiClientException(String message) {
        super(message);
    }

    public SnappiiClientException(String message, Throwable cause) {
        super(message, cause);
    }

    public SnappiiClientException(Throwable cause) {
        super(cause);
    }
}
