/*
 * A numeric value that also keeps a record's primary key as a string; clone copies the number
 * state and the key into a new value for the given control id.
 */
package com.solrafen.snappii.values;

/**
 * A count, with the key of the record it was read from.
 */
public class SCountValue extends SNumericValue {
    private String DSItemPrimaryKey;

    public SCountValue() {
    }

    public String getDSItemPrimaryKey() {
        return DSItemPrimaryKey;
    }

    public void setDSItemPrimaryKey(String DSItemPrimaryKey) {
        this.DSItemPrimaryKey = DSItemPrimaryKey;
    }

    /**
     * Adds only the key here; the inherited copyTo handles the rest of the state.
     */
    protected final void copyTo(SCountValue dest) {
        super.copyTo(dest);
        dest.DSItemPrimaryKey = DSItemPrimaryKey;
    }

    @Override
    public SCountValue clone(String controlId) {
        SCountValue clone = new SCountValue();
        copyTo(clone);
        clone.setControlId(controlId);
        return clone;
    }
}
