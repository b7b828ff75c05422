package com.solrafen.snappii.application.exceptions;

/** The server has blocked the app. */
public class CustomizableAppBlockedException extends CustomizableAppException {

    /**
     * A subclass, so catching CustomizableAppException catches a block too.
     */
    public CustomizableAppBlockedException(String message) {
        super(message);
    }
}
