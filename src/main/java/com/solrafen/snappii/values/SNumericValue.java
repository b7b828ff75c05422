/*
 * A base value for numbers that adds only constructors and createEmpty, which returns a value
 * already flagged empty.
 */
package com.solrafen.snappii.values;

/**
 * A number, kept as its text.
 */
public class SNumericValue extends SValue {
    public SNumericValue() {
    }

    public SNumericValue(String controlId) {
        super(controlId);
    }

    public static SNumericValue createEmpty() {
        SNumericValue value = new SNumericValue();
        value.setEmpty(true);
        return value;
    }
}
