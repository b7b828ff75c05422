/*
 * Holds a recorded sound as a file value, adding only an empty factory and a clone that keeps the
 * concrete type.
 */
package com.solrafen.snappii.values;

/**
 * A recorded sound.
 */
public class SAudioValue extends SFileValue {
    public SAudioValue() {
    }

    public SAudioValue(String controlId) {
        super(controlId);
    }

    public static SAudioValue createEmpty() {
        SAudioValue value = new SAudioValue();
        // Marked empty so it reads as no recording.
        value.setEmpty(true);
        return value;
    }

    @Override
    public SAudioValue clone(String controlId) {
        SAudioValue clone = new SAudioValue();
        copyTo(clone);
        // Set after copyTo, so the new control id wins.
        clone.setControlId(controlId);
        return clone;
    }
}
