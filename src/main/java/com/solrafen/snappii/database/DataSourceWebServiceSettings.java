package com.solrafen.snappii.database;

import com.google.gson.JsonObject;

/**
 * A data source served by a web service ("settings.webServiceSettings"): its "url", "method" and
 * "oAuthMode" ("none" when the service needs no sign-in).
 */
public class DataSourceWebServiceSettings {
    private String url;
    private String method;
    /**
     * Stays "none" when the JSON has no "oAuthMode"; a present key replaces it.
     */
    private String oAuthMode = "none";

    /**
     * Keys that are absent leave their fields as they were, so "url" and "method" stay null.
     */
    public static DataSourceWebServiceSettings ParseFromJson(JsonObject json) {
        DataSourceWebServiceSettings settings = new DataSourceWebServiceSettings();
        if (json.has("url")) {
            settings.url = json.get("url").getAsString();
        }
        if (json.has("method")) {
            settings.method = json.get("method").getAsString();
        }
        if (json.has("oAuthMode")) {
            settings.oAuthMode = json.get("oAuthMode").getAsString();
        }
        return settings;
    }

    public String getoAuthMode() {
        return oAuthMode;
    }
}
