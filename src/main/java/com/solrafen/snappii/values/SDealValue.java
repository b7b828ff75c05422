package com.solrafen.snappii.values;

/**
 * A deal offered by a business.
 */
public class SDealValue extends SValue {
    public SDealValue() {
    }
}
