package com.solrafen.snappii.application.exceptions;

/** A customizable app that may not be loaded. */
public class CustomizableAppException extends Exception {

    /**
     * Checked, so every load step that can refuse an app must declare it.
     */
    public CustomizableAppException(String message) {
        super(message);
    }
}
