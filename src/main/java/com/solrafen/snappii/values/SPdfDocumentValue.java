/*
 * A document value for PDFs. createEmpty returns a value flagged empty, and clone reuses the
 * inherited copyTo because neither this class nor its parent adds fields.
 */
package com.solrafen.snappii.values;

/**
 * A PDF document added to the form.
 */
public class SPdfDocumentValue extends SDocumentValue {
    public SPdfDocumentValue() {
    }

    public static SPdfDocumentValue createEmpty() {
        SPdfDocumentValue value = new SPdfDocumentValue();
        value.setEmpty(true);
        return value;
    }

    @Override
    public SPdfDocumentValue clone(String controlId) {
        SPdfDocumentValue clone = new SPdfDocumentValue();
        copyTo(clone);
        clone.setControlId(controlId);
        return clone;
    }
}
