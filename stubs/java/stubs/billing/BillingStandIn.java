// Stands in, for this build, for the store's billing service, which can't be had here: it offers
// the products that the app's purchase settings name and answers that none of them is bought.
package stubs.billing;

import com.solrafen.snappii.iap.Purchase;
import com.solrafen.snappii.iap.PurchaseConfig;
import com.solrafen.snappii.iap.PurchasesInfo;
import com.solrafen.snappii.iap.SkuDetails;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BillingStandIn {

    /**
     * The subscriptions as "subs", the ad-removal products as "inapp"; no purchases.
     */
    public static PurchasesInfo queryPurchases(PurchaseConfig purchaseConfig) {
        Map<String, SkuDetails> skuDetails = new HashMap<>();
        if (purchaseConfig != null) {
            put(skuDetails, purchaseConfig.getAllSubscriptionIds(), "subs");
            put(skuDetails, purchaseConfig.getAllProductIds(), "inapp");
        }
        return new PurchasesInfo(new HashMap<String, Purchase>(), skuDetails);
    }

    private static void put(Map<String, SkuDetails> skuDetails, Set<String> productIds, String type) {
        if (productIds != null) {
            for (String productId : productIds) {
                skuDetails.put(productId, new SkuDetails(type));
            }
        }
    }
}
