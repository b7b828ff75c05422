package com.solrafen.snappii.iap;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;

import java.util.Set;

/**
 * Answers from the loaded app's purchase settings and the store's purchases.
 */
public class PurchaseHelper {

    /**
     * Whether the product is one of the subscriptions or ad-removal products of the settings.
     */
    public static boolean containsInPurchaseConfig(PurchaseConfig purchaseConfig, String productId) {
        // Either set may be null, and a null set contains nothing.
        return contains(purchaseConfig.getAllSubscriptionIds(), productId)
                || contains(purchaseConfig.getAllProductIds(), productId);
    }

    /**
     * Whether one of the app's subscriptions is bought.
     */
    public static boolean isSubscriptionPurchased() {
        PurchaseConfig purchaseConfig = getPurchaseConfig();
        // Without a loaded app or its purchase settings, nothing counts as bought.
        return purchaseConfig != null && isAnyPurchased(purchaseConfig.getAllSubscriptionIds());
    }

    /**
     * Whether one of the app's ad-removal products is bought.
     */
    public static boolean isAdRemovePurchased() {
        PurchaseConfig purchaseConfig = getPurchaseConfig();
        return purchaseConfig != null && isAnyPurchased(purchaseConfig.getAllProductIds());
    }

    private static PurchaseConfig getPurchaseConfig() {
        Config config = SnappiiApplication.getConfig();
        return config != null ? config.getPurchaseConfig() : null;
    }

    /**
     * True when the store holds a purchase in state 0 (bought) for one of the ids.
     */
    private static boolean isAnyPurchased(Set<String> productIds) {
        PurchasesInfo purchasesInfo = SnappiiApplication.getInstance().getPurchasesInfo();
        // No store answer yet, or one cleared by a subscription push, reads as not bought.
        if (purchasesInfo == null || productIds == null) {
            return false;
        }
        for (String productId : productIds) {
            Purchase purchase = purchasesInfo.getPurchase(productId);
            // Cancelled (1) and refunded (2) purchases do not count. The first bought one ends the
            // search, and an empty id set gives false.
            if (purchase != null && purchase.getPurchaseState() == 0) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(Set<String> ids, String productId) {
        return ids != null && ids.contains(productId);
    }
}
