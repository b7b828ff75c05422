/*
 * A file value for a document control that adds no fields, so clone copies only inherited state
 * through the inherited copyTo before it sets the new control id.
 */
package com.solrafen.snappii.values;

/**
 * A document added to the form.
 */
public class SDocumentValue extends SFileValue {
    public SDocumentValue() {
    }

    public SDocumentValue(String controlId) {
        super(controlId);
    }

    @Override
    public SDocumentValue clone(String controlId) {
        SDocumentValue clone = new SDocumentValue();
        copyTo(clone);
        clone.setControlId(controlId);
        return clone;
    }
}
