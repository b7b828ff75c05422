package com.solrafen.snappii.network.exceptions;

/**
 * The server answered with an error body: HTTP status plus the server's own error code.
 */
public class SnappiiApiException extends SnappiiClientException {

    private final int status;
    /**
     * The raw code is kept, so codes the enum does not list are not lost.
     */
    private final int snappiiCode;

    public SnappiiApiException(String message, int status, int snappiiCode) {
        super(message);
        this.status = status;
        this.snappiiCode = snappiiCode;
    }

    public int getStatus() {
        return status;
    }

    public int getSnappiiCode() {
        return snappiiCode;
    }

    /**
     * Mapped on every call; a code the enum does not list gives UNKNOWN_ERROR.
     */
    public SnappiiApiErrorCode getSnappiiApiErrorCode() {
        return SnappiiApiErrorCode.fromApiCode(snappiiCode);
    }
}
