package com.solrafen.snappii.gcm.messages;

import android.content.Context;

import java.util.Map;

/**
 * One kind of push message; acts on the push's data (its "type" picked it).
 */
public interface PushMessage {
    void process(Context context, Map<String, String> data);
}
