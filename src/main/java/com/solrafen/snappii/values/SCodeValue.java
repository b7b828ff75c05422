package com.solrafen.snappii.values;

/**
 * A scanned bar code or QR code, as its text.
 */
public class SCodeValue extends SValue {
    public SCodeValue() {
    }

    public static SCodeValue createEmpty() {
        SCodeValue value = new SCodeValue();
        value.setEmpty(true);
        return value;
    }
}
