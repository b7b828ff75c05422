/*
 * Button action for one subscription product. execute first checks the app's PurchasesInfo for an
 * existing purchase. It then checks that the store knows the product and the purchase config lists
 * it, and calls BillingStandIn.purchase, storing the answer in the application. A completed
 * purchase posts a sticky RefreshApplication event; every other outcome ends in an alert with a
 * localized message.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.app.AlertDialog;
import android.content.Context;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.BusMessages;
import com.solrafen.snappii.config.controls.SubscriptionButton;
import com.solrafen.snappii.iap.PurchaseConfig;
import com.solrafen.snappii.iap.PurchaseHelper;
import com.solrafen.snappii.iap.Purchase;
import com.solrafen.snappii.iap.PurchasesInfo;
import com.solrafen.snappii.utils.Utils;

import org.greenrobot.eventbus.EventBus;

import stubs.billing.BillingStandIn;

/**
 * Buys the button's subscription from the store (here the billing stand-in). What is bought comes
 * only from the store's answer; once the purchase completes the app is loaded again, so what needs
 * the subscription opens.
 */
public class SubscriptionButtonClick implements Executor {
    private final SubscriptionButton button;
    private final Context context;

    public SubscriptionButtonClick(SubscriptionButton button, Context context) {
        this.button = button;
        this.context = context;
    }

    @Override
    public void execute() {
        String productId = button.getProductId();
        SnappiiApplication application = SnappiiApplication.getInstance();
        PurchasesInfo purchasesInfo = application.getPurchasesInfo();
        PurchaseConfig purchaseConfig = SnappiiApplication.getConfig().getPurchaseConfig();
        String message;
        // The bought check runs before the availability checks, so a product already bought
        // reports as active even if the config no longer lists it.
        if (isBought(purchasesInfo, productId)) {
            message = Utils.getLocalString("subscriptionAlreadyPurchased", "The subscription is already active.");
        } else if (purchasesInfo == null || purchasesInfo.getSkuDetails(productId) == null
                || purchaseConfig == null || !PurchaseHelper.containsInPurchaseConfig(purchaseConfig, productId)) {
            message = Utils.getLocalString("subscriptionNotAvailable", "This subscription is not available.");
        } else {
            // The answer replaces the app's stored PurchasesInfo even when the purchase did not
            // complete, so later checks see the latest answer.
            PurchasesInfo answer = BillingStandIn.purchase(purchaseConfig, productId);
            application.setPurchasesInfo(answer);
            if (isBought(answer, productId)) {
                // A sticky post keeps the event for subscribers that register after it was sent;
                // the method returns here, so no alert is shown.
                EventBus.getDefault().postSticky(new BusMessages.RefreshApplication());
                return;
            }
            message = Utils.getLocalString("purchaseNotCompleted", "The purchase was not completed.");
        }
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(Utils.getLocalString("okButton", "OK"), null)
                .show();
    }

    /**
     * A product counts as bought only when the info holds a purchase for it whose state is 0; null
     * info or no purchase gives false.
     */
    private static boolean isBought(PurchasesInfo purchasesInfo, String productId) {
        Purchase purchase = purchasesInfo != null ? purchasesInfo.getPurchase(productId) : null;
        return purchase != null && purchase.getPurchaseState() == 0;
    }
}
