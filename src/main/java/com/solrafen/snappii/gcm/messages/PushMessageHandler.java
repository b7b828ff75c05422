/*
 * Routes an incoming push payload to a handler. The "type" key picks a family, and for "service"
 * the "serviceType" key picks the concrete handler through ServicePushFactory. processMessage
 * returns false when no handler is found, so the caller can tell the payload was ignored.
 */
package com.solrafen.snappii.gcm.messages;

import android.content.Context;

import java.util.Map;

import timber.log.Timber;

public class PushMessageHandler {

    public static boolean processMessage(Context context, Map<String, String> data) {
        PushMessage push = getMessageProcessor(data);
        if (push == null) {
            return false;
        }
        push.process(context, data);
        return true;
    }

    private static PushMessage getMessageProcessor(Map<String, String> data) {
        PushMessage push = null;
        // A null or empty map yields null without any log entry; only a missing "type" is logged.
        if (data != null && !data.isEmpty()) {
            String type = data.get("type");
            if (type == null) {
                Timber.e("Message type is wrong");
                return push;
            }

            switch (type) {
                case "service":
                    String serviceType = data.get("serviceType");
                    push = ServicePushFactory.fromType(serviceType);
                    break;

                case "common":
                    // Every "common" push gets the same handler, whatever its "commonType".
                    push = new CommonPush();
                    break;
                default:
                    break;

            }
        }
        return push;
    }
}
