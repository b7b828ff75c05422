package com.solrafen.snappii.network.exceptions;

/**
 * The server answered with an error status and a body that is not the error JSON.
 */
public class ErrorResponseParsingException extends SnappiiClientException {

    /**
     * The HTTP status of the error answer, since there is no server code to keep.
     */
    private final int status;

    /**
     * errorResponse, the body as received, becomes the message.
     */
    public ErrorResponseParsingException(String errorResponse, Exception cause, int status) {
        super(errorResponse, cause);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
