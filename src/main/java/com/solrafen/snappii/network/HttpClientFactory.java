package com.solrafen.snappii.network;

import okhttp3.OkHttpClient;

/**
 * Hands out the app's one OkHttp client; callers derive their own settings with newBuilder(), which
 * keeps the shared connection pool and dispatcher.
 */
public class HttpClientFactory {

    private static OkHttpClient client;

    /**
     * synchronized so two threads calling at once can't each build a client; the first call
     * creates it and later calls get the same one.
     */
    public static synchronized OkHttpClient createHttpClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
