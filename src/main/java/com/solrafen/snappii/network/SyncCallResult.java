package com.solrafen.snappii.network;

import com.solrafen.snappii.network.exceptions.SnappiiClientException;

import java.io.IOException;

/**
 * Outcome of a blocking processor request: either the body of a successful answer or the error.
 */
public class SyncCallResult {

    public String validResponse;
    public int errorCode;
    public String errorMessage;
    public SnappiiClientException exception;

    /**
     * Only exception is checked, so errorCode and errorMessage alone don't make a result an error.
     */
    public boolean hasError() {
        return exception != null;
    }

    /**
     * The body of a successful answer; an error result is thrown as IOException carrying the
     * client exception.
     */
    public static String getStringResult(SyncCallResult result) throws IOException {
        if (result.hasError()) {
            throw new IOException(result.errorMessage, result.exception);
        }
        // With no exception, validResponse is returned as it is, even if it was never set.
        return result.validResponse;
    }
}
