package com.solrafen.snappii.iap;

/**
 * A purchase the store knows of for one product. Its state is the store's code: 0 bought,
 * 1 cancelled, 2 refunded.
 */
public class Purchase {
    /**
     * PurchaseHelper counts only 0 as bought. Any other code, known or not, does not count.
     */
    private final int purchaseState;

    public Purchase(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
