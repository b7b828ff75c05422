package com.solrafen.snappii.database;

import com.google.gson.JsonObject;

/**
 * Ties a data source to a category of records ("settings.categoryBinding"): "categoryId" and the field that holds it.
 */
public class DataSourceBindingSettings {
    private String categoryId;
    private String fieldId;

    /**
     * No key is required. An absent key leaves its field null.
     */
    public static DataSourceBindingSettings ParseFromJson(JsonObject json) {
        DataSourceBindingSettings settings = new DataSourceBindingSettings();
        if (json.has("categoryId")) {
            settings.categoryId = json.get("categoryId").getAsString();
        }
        if (json.has("fieldId")) {
            settings.fieldId = json.get("fieldId").getAsString();
        }
        return settings;
    }
}
