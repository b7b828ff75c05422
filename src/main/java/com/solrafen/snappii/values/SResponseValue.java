package com.solrafen.snappii.values;

/**
 * The answer of the server to a form.
 */
public class SResponseValue extends SValue {
    /**
     * Adds no fields; it holds only SValue's state.
     */
    public SResponseValue() {
    }
}
