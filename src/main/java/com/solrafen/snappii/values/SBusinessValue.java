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
}
