/*
 * Builds external database settings from JSON, copying "connectionName" and "tableName" only when
 * present. A missing key leaves that field null, and a value that is an object or array makes
 * getAsString throw.
 */
package com.solrafen.snappii.database;

import com.google.gson.JsonObject;

/**
 * A data source in an outside database ("settings.extDbSettings"): its "connectionName" and "tableName".
 */
public class DataSourceExternalDbSettings {
    private String connectionName;
    private String tableName;

    public static DataSourceExternalDbSettings parse(JsonObject json) {
        DataSourceExternalDbSettings settings = new DataSourceExternalDbSettings();
        if (json.has("connectionName")) {
            settings.connectionName = json.get("connectionName").getAsString();
        }
        if (json.has("tableName")) {
            settings.tableName = json.get("tableName").getAsString();
        }
        return settings;
    }
}
