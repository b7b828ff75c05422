/*
 * Creates on first use, and returns afterwards, one GlideRequests bound to the application
 * context. Its lifecycle starts the manager at once and never stops it.
 */
package com.solrafen.snappii.imageloader;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;

import java.util.Collections;
import java.util.Set;

/**
 * Entry to the app's image loading: one request manager for the whole application, always started.
 */
public final class GlideApp {
    private static GlideRequests requests;

    private GlideApp() {
    }

    /**
     * Synchronized so that two concurrent first calls cannot build two managers. The context only
     * matters on the first call, and only its application context is kept.
     */
    public static synchronized GlideRequests with(Context context) {
        if (requests == null) {
            Context appContext = context.getApplicationContext();
            requests = new GlideRequests(Glide.get(appContext), new Lifecycle() {
                @Override
                public void addListener(@NonNull LifecycleListener listener) {
                    listener.onStart();
                }

                @Override
                public void removeListener(@NonNull LifecycleListener listener) {
                }
            }, () -> Collections.<RequestManager>emptySet(), appContext);
        }
        return requests;
    }
}
