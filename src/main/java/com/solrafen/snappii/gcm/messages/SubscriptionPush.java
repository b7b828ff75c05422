package com.solrafen.snappii.gcm.messages;

import android.content.Context;

import com.solrafen.snappii.SnappiiApplication;

import java.util.Map;

/**
 * The user's subscriptions changed (bought, renewed or ended elsewhere): what the store said is
 * forgotten, so the next check asks the store again.
 */
public class SubscriptionPush implements PushMessage {

    /**
     * With the cached answer gone, PurchaseHelper reports no subscription and no ad removal bought
     * until purchases are set again.
     */
    @Override
    public void process(Context context, Map<String, String> data) {
        SnappiiApplication.getInstance().setPurchasesInfo(null);
    }
}
