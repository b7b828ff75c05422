package com.solrafen.snappii.network.amazon;

import com.google.gson.JsonObject;

/**
 * Where the app keeps its files in Amazon's storage ("amazonSettings" of the definition), or null
 * when the app keeps none there.
 */
public class AmazonConfiguration {
    private final JsonObject settings;

    private AmazonConfiguration(JsonObject settings) {
        this.settings = settings;
    }

    /**
     * The URL the app's files are put under ("storageUrl").
     */
    public String getStorageUrl() {
        // Throws NullPointerException when "storageUrl" is missing.
        return settings.get("storageUrl").getAsString();
    }

    public static AmazonConfiguration fromJson(JsonObject root) {
        // Gives null when "amazonSettings" is absent, and that null is passed on to callers.
        JsonObject settings = root.getAsJsonObject("amazonSettings");
        return settings == null ? null : new AmazonConfiguration(settings);
    }
}
