/*
 * Describes one field of a data source and builds it from the field's JSON definition.
 * parseFromJson needs "id", "name" and "type"; the optional flags are integers, and only the value
 * 1 counts as true. Searchable and sortable start true and change only when their keys are
 * present, while hidden and primaryKey start false.
 */
package com.solrafen.snappii.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A field of a data source: its id, shown name and type ("text", "numeric", "date", "boolean",
 * "image", "location", ...).
 */
public class DataField implements Serializable {
    private String id;
    private String name;
    private String fieldType;
    private boolean hidden;
    private boolean primaryKey;
    private boolean searchable = true;
    private boolean sortable = true;
    private List<String> enumValues;

    /**
     * "id", "name" and "type" are required; "hidden", "primaryKey", "searchable" and "sortable"
     * are 1/0 flags; "enumValues" lists the values of an "enum" field.
     */
    public static DataField parseFromJson(JsonObject json) {
        DataField field = new DataField();
        // JsonObject.get returns null for a missing key, so a definition without "id", "name" or
        // "type" throws a NullPointerException here.
        field.setId(json.get("id").getAsString());
        field.setName(json.get("name").getAsString());
        field.setFieldType(json.get("type").getAsString());
        // Any value other than 1, such as 0 or 2, leaves the flag false; a non-numeric value makes
        // getAsInt throw.
        field.hidden = json.has("hidden") && json.get("hidden").getAsInt() == 1;
        field.setPrimaryKey(json.has("primaryKey") && json.get("primaryKey").getAsInt() == 1);
        // Only an explicit flag can turn searching off: {"searchable":0} sets false, while an
        // absent key keeps the default true.
        if (json.has("searchable")) {
            field.setSearchable(json.get("searchable").getAsInt() == 1);
        }
        if (json.has("sortable")) {
            field.setSortable(json.get("sortable").getAsInt() == 1);
        }
        if (json.has("enumValues")) {
            // Without "enumValues", the list stays null rather than empty.
            List<String> values = new ArrayList<>();
            for (JsonElement value : json.getAsJsonArray("enumValues")) {
                values.add(value.getAsString());
            }
            field.setEnumValues(values);
        }
        return field;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    public void setSearchable(boolean searchable) {
        this.searchable = searchable;
    }

    public void setSortable(boolean sortable) {
        this.sortable = sortable;
    }

    public void setEnumValues(List<String> enumValues) {
        this.enumValues = enumValues;
    }
}
