/*
 * A file value for images with no fields of its own. createEmpty gives a blank value flagged
 * empty, and clone copies the inherited file state to a new id.
 */
package com.solrafen.snappii.values;

/**
 * An image: its path or URL.
 */
public class SImageValue extends SFileValue {
    public SImageValue() {
    }

    public SImageValue(String controlId) {
        super(controlId);
    }

    public static SImageValue createEmpty() {
        SImageValue value = new SImageValue();
        value.setEmpty(true);
        return value;
    }

    @Override
    public SImageValue clone(String controlId) {
        SImageValue clone = new SImageValue();
        copyTo(clone);
        clone.setControlId(controlId);
        return clone;
    }
}
