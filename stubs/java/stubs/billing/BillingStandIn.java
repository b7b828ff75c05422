// Stands in, for this build, for the store's billing service, which can't be had here: it offers
// the products that the app's purchase settings name and answers that none of them is bought; a
// purchase asked for does not complete. Only a test's own call (setPurchased) makes it answer that
// a product is bought.
package stubs.billing;

import com.solrafen.snappii.iap.Purchase;
import com.solrafen.snappii.iap.PurchaseConfig;
import com.solrafen.snappii.iap.PurchasesInfo;
import com.solrafen.snappii.iap.SkuDetails;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BillingStandIn {
    private static final Set<String> purchased = new HashSet<>();

    /**
     * The subscriptions as "subs", the ad-removal products as "inapp"; as purchases (state 0)
     * only those a test set.
     */
    public static synchronized PurchasesInfo queryPurchases(PurchaseConfig purchaseConfig) {
        Map<String, SkuDetails> skuDetails = new HashMap<>();
        Map<String, Purchase> purchases = new HashMap<>();
        if (purchaseConfig != null) {
            put(skuDetails, purchaseConfig.getAllSubscriptionIds(), "subs");
            put(skuDetails, purchaseConfig.getAllProductIds(), "inapp");
        }
        for (String productId : purchased) {
            if (skuDetails.containsKey(productId)) {
                purchases.put(productId, new Purchase(0));
            }
        }
        return new PurchasesInfo(purchases, skuDetails);
    }

    /**
     * The store's purchase flow for the product, then its answer: the purchases as queryPurchases
     * gives them (the flow itself buys nothing).
     */
    public static PurchasesInfo purchase(PurchaseConfig purchaseConfig, String productId) {
        return queryPurchases(purchaseConfig);
    }

    /** For tests only: the store answers that the product is bought, or no longer bought. */
    public static synchronized void setPurchased(String productId, boolean bought) {
        if (bought) {
            purchased.add(productId);
        } else {
            purchased.remove(productId);
        }
    }

    private static void put(Map<String, SkuDetails> skuDetails, Set<String> productIds, String type) {
        if (productIds != null) {
            for (String productId : productIds) {
                skuDetails.put(productId, new SkuDetails(type));
            }
        }
    }
}
