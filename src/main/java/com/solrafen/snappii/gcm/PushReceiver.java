package com.solrafen.snappii.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solrafen.snappii.gcm.messages.PushMessageHandler;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Receives the push broadcast (its extras are the push's data) and hands it to the
 * PushMessageHandler on a worker thread, since a push may download its image.
 */
public class PushReceiver extends BroadcastReceiver {

    /**
     * Each extra is kept as its toString text. Extras with a null value are dropped, and an intent
     * without extras gives an empty map.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Map<String, String> data = new HashMap<>();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value != null) {
                    data.put(key, value.toString());
                }
            }
        }
        // The worker runs past onReceive, so it keeps the application context rather than the
        // receiver's.
        Context appContext = context.getApplicationContext();
        // goAsync holds the broadcast open after onReceive returns, until finish is called.
        PendingResult result = goAsync();
        new Thread(() -> {
            try {
                if (!PushMessageHandler.processMessage(appContext, data)) {
                    Timber.w("Push not handled: %s", data.keySet());
                }
            } finally {
                // This is in finally so the broadcast is finished even when the handler throws.
                result.finish();
            }
        }, "push").start();
    }
}
