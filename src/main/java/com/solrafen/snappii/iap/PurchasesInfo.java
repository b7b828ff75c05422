package com.solrafen.snappii.iap;

import java.util.Map;

/**
 * The store's answer for the app's products: the purchases and the product details, each under
 * its product id.
 */
public class PurchasesInfo {
    /**
     * Both maps must be non-null, because the getters read them without a check.
     */
    private final Map<String, Purchase> purchases;
    private final Map<String, SkuDetails> skuDetails;

    public PurchasesInfo(Map<String, Purchase> purchases, Map<String, SkuDetails> skuDetails) {
        this.purchases = purchases;
        this.skuDetails = skuDetails;
    }

    /**
     * Null when the product was never bought.
     */
    public Purchase getPurchase(String productId) {
        return purchases.get(productId);
    }

    /**
     * Null when the store does not offer the product.
     */
    public SkuDetails getSkuDetails(String productId) {
        // A product can be offered without being bought, so this may be non-null where getPurchase
        // is null.
        return skuDetails.get(productId);
    }
}
