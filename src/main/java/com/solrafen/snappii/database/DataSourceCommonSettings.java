package com.solrafen.snappii.database;

import com.google.gson.JsonObject;

/**
 * Settings every data source has ("settings.common"): how its records are cached, the id of its
 * table, its scope ("local" keeps the records on the device), its time zone offset and whether
 * the server runs a select of its own ("hasCustomSelectCommand" 1).
 */
public class DataSourceCommonSettings {
    private String cacheMode;
    /**
     * dataId is 0 and timeZone is 0 when absent.
     */
    private int dataId;
    private DataSource.Scope scope = DataSource.Scope.REMOTE;
    private int timeZone;
    private boolean hasCustomSelectCommand;

    public static DataSourceCommonSettings ParseFromJson(JsonObject json) {
        DataSourceCommonSettings settings = new DataSourceCommonSettings();
        if (json.has("cacheMode")) {
            settings.setCacheMode(json.get("cacheMode").getAsString());
        }
        if (json.has("dataId")) {
            settings.setDataId(json.get("dataId").getAsInt());
        }
        // Only "local", in any case, makes the scope LOCAL. Any other value, such as "remote" or a
        // misspelling, keeps REMOTE.
        if (json.has("scope") && "local".equalsIgnoreCase(json.get("scope").getAsString())) {
            settings.setScope(DataSource.Scope.LOCAL);
        }
        if (json.has("timeZone")) {
            settings.setTimeZone(json.get("timeZone").getAsInt());
        }
        // Only 1 turns this on. An absent key means false.
        settings.hasCustomSelectCommand = json.has("hasCustomSelectCommand") && json.get("hasCustomSelectCommand").getAsInt() == 1;
        return settings;
    }

    public void setCacheMode(String cacheMode) {
        this.cacheMode = cacheMode;
    }

    public void setDataId(int dataId) {
        this.dataId = dataId;
    }

    public DataSource.Scope getScope() {
        return scope;
    }

    public void setScope(DataSource.Scope scope) {
        this.scope = scope;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    public boolean isHasCustomSelectCommand() {
        return hasCustomSelectCommand;
    }
}
