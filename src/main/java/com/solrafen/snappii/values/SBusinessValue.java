/*
 * Holds one Business as a form value. Clone builds a new instance, copies the inherited state and
 * the business through the copyTo chain, and then gives the copy the requested control id.
 */
package com.solrafen.snappii.values;

import com.solrafen.snappii.config.controls.Business;

/**
 * A business picked in a nearby list.
 */
public class SBusinessValue extends SValue {
    private Business business;

    public SBusinessValue() {
    }

    public Business getBusiness() {
        return business;
    }

    public void setBusiness(Business business) {
        this.business = business;
    }

    /**
     * The Business reference is shared, not duplicated, so a change to that Business object shows
     * in both the original and the clone.
     */
    protected final void copyTo(SBusinessValue dest) {
        super.copyTo(dest);
        dest.business = business;
    }

    @Override
    public SBusinessValue clone(String controlId) {
        SBusinessValue clone = new SBusinessValue();
        copyTo(clone);
        clone.setControlId(controlId);
        return clone;
    }
}
