package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.app.AlertDialog;
import android.content.Context;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.SubscriptionButton;
import com.solrafen.snappii.iap.PurchaseConfig;
import com.solrafen.snappii.iap.PurchaseHelper;
import com.solrafen.snappii.iap.Purchase;
import com.solrafen.snappii.iap.PurchasesInfo;
import com.solrafen.snappii.utils.Utils;

/**
 * Offers the button's subscription. What is bought comes only from the store's answer; the store
 * can't be reached from this build, so a product not yet bought can't be bought here.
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
        PurchasesInfo purchasesInfo = SnappiiApplication.getInstance().getPurchasesInfo();
        Purchase purchase = purchasesInfo != null ? purchasesInfo.getPurchase(productId) : null;
        PurchaseConfig purchaseConfig = SnappiiApplication.getConfig().getPurchaseConfig();
        String message;
        if (purchase != null && purchase.getPurchaseState() == 0) {
            message = Utils.getLocalString("subscriptionAlreadyPurchased", "The subscription is already active.");
        } else if (purchasesInfo == null || purchasesInfo.getSkuDetails(productId) == null
                || purchaseConfig == null || !PurchaseHelper.containsInPurchaseConfig(purchaseConfig, productId)) {
            message = Utils.getLocalString("subscriptionNotAvailable", "This subscription is not available.");
        } else {
            message = Utils.getLocalString("storeNotAvailable", "The store is not available. Please try again later.");
        }
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(Utils.getLocalString("okButton", "OK"), null)
                .show();
    }
}
