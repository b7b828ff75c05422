/*
 * Maps a "serviceType" value to a new handler for "update" or "subscriptionchanged". Any other
 * value returns null, which the caller treats as unhandled.
 */
package com.solrafen.snappii.gcm.messages;

public class ServicePushFactory {
    static PushMessage fromType(String serviceType) {
        PushMessage push = null;
        switch (serviceType) {
            case "update":
                push = new UpdatePush();
                break;

            case "subscriptionchanged":
                push = new SubscriptionPush();
                break;
            default:
                //Do nothing
                break;
        }
        return push;
    }

}
