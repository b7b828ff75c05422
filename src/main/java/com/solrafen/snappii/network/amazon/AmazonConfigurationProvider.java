/*
 * Holds the app's storage configuration and the app and device ids given at construction. On
 * request, it asks the server for the device's storage identity with a getAmazonToken command and
 * parses the JSON answer into an Identity.
 */
package com.solrafen.snappii.network.amazon;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.commands.GetAmazonTokenCommand;

import java.io.IOException;

/**
 * The app's storage settings and the device's storage identity, which the app's server hands out
 * (getAmazonToken).
 */
public class AmazonConfigurationProvider {

    /**
     * An id and token pair read from the server's answer. Its constructor is package-private, so
     * only this package creates one.
     */
    public static class Identity {
        public final String identityId;
        public final String token;

        Identity(String identityId, String token) {
            this.identityId = identityId;
            this.token = token;
        }
    }

    private final AmazonConfiguration configuration;
    private final NewSnappiiRequestor requestor;
    private final String appId;
    private final String deviceId;

    public AmazonConfigurationProvider(Context context, AmazonConfiguration configuration, NewSnappiiRequestor requestor,
                                       String appId, String deviceId) {
        this.configuration = configuration;
        this.requestor = requestor;
        this.appId = appId;
        this.deviceId = deviceId;
    }

    /**
     * Null when the app keeps no files in storage.
     */
    public AmazonConfiguration getConfiguration() {
        return configuration;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Asks the server: {"identityId":..,"token":..}.
     */
    public Identity getIdentity() throws IOException {
        // The answer is the return value, so this waits for the server. appId and deviceId are
        // each sent only when they are not null.
        String answer = requestor.getAmazonToken(new GetAmazonTokenCommand.Builder()
                .setAppId(appId)
                .setDeviceId(deviceId)
                .build());
        // A malformed answer throws JsonSyntaxException, and an answer that is not an object
        // throws IllegalStateException. Neither is an IOException.
        JsonObject json = JsonParser.parseString(answer).getAsJsonObject();
        // A missing identityId or token makes get return null, so getAsString then throws
        // NullPointerException.
        return new Identity(json.get("identityId").getAsString(), json.get("token").getAsString());
    }
}
