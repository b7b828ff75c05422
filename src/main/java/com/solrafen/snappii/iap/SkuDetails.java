package com.solrafen.snappii.iap;

/**
 * What the store offers under a product id; its type is "subs" for a subscription and "inapp"
 * for a product bought once.
 */
public class SkuDetails {
    /**
     * Kept as given. Nothing here checks that it is one of the two types.
     */
    private final String type;

    public SkuDetails(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
