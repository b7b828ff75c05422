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
}
