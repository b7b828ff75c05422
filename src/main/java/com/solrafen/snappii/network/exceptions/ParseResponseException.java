package com.solrafen.snappii.network.exceptions;

/**
 * A successful answer could not be read into the expected type.
 */
public class ParseResponseException extends SnappiiClientException {

    public ParseResponseException(String type, String message, Throwable cause) {
        // type must not be null. An empty type omits the " as ..." part, e.g. "Cannot parse
        // response: bad token".
        super("Cannot parse response" + (type.isEmpty() ? "" : " as " + type) + ": " + message, cause);
    }
}
