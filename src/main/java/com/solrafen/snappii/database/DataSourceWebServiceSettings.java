package com.solrafen.snappii.database;

import com.google.gson.JsonObject;

/**
 * A data source served by a web service ("settings.webServiceSettings"): its "url" and "method".
 */
public class DataSourceWebServiceSettings {
    private String url;
    private String method;

    public static DataSourceWebServiceSettings ParseFromJson(JsonObject json) {
        DataSourceWebServiceSettings settings = new DataSourceWebServiceSettings();
        if (json.has("url")) {
            settings.url = json.get("url").getAsString();
        }
        if (json.has("method")) {
            settings.method = json.get("method").getAsString();
        }
        return settings;
    }
}
