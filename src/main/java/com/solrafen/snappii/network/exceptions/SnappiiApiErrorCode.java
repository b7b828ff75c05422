package com.solrafen.snappii.network.exceptions;

/**
 * Error codes of the server's error JSON ({"error":{"code":..}}).
 */
public enum SnappiiApiErrorCode {
    /**
     * Not a server code: it is the fallback, so fromApiCode never returns null.
     */
    UNKNOWN_ERROR(-1),
    DATA_SOURCE_ERROR(10),
    USER_ID_DISABLED(21),
    APP_IS_DISABLED(22),
    PDF_PASSWORD_PROTECTED(31),
    FORM_IS_NOT_FOUND(36),
    TRIAL_IS_EXPIRED(40);

    /**
     * The number in the server's error JSON.
     */
    public final int apiCode;

    SnappiiApiErrorCode(int apiCode) {
        this.apiCode = apiCode;
    }

    /**
     * Codes this client does not know map to UNKNOWN_ERROR.
     */
    public static SnappiiApiErrorCode fromApiCode(int apiCode) {
        // A linear scan over the few constants.
        for (SnappiiApiErrorCode code : values()) {
            if (code.apiCode == apiCode) {
                return code;
            }
        }
        // An unlisted code, e.g. 99, lands here.
        return UNKNOWN_ERROR;
    }
}
