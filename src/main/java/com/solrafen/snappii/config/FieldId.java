/*
 * Holds a field identifier that is either a single id or a set of ids keyed by data source id. It
 * is parsed from JSON or built from a string or a DataField. Angle brackets are removed when
 * parsing, and a blank id or the value "_dontuse_" marks the field as not to be used.
 */
package com.solrafen.snappii.config;

import android.util.SparseArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.database.DataField;

import org.apache.commons.lang3.StringUtils;

public class FieldId {

    /**
     * Shared instance holding only the "_dontuse_" default, so isDontUse returns true for it.
     */
    public static final FieldId EMPTY = new FieldId();

    private String fieldId = "_dontuse_";

    private boolean isMultiId = false;
    private SparseArray<String> fieldIds;

    /**
     * name must be present in the object; a missing member yields null, and parseFromJson then
     * fails on it.
     */
    public static FieldId parseFromJson(JsonElement json, String name) {
        return parseFromJson(json.getAsJsonObject().get(name));
    }

    public static FieldId parseFromJson(JsonElement element) {
        FieldId fieldId = new FieldId();
        if (element.isJsonArray()) {
            parseMultiId(fieldId, element.getAsJsonArray());
        } else {
            parseSingleId(fieldId, element.getAsString());
        }

        return fieldId;
    }

    public static FieldId fromString(String id) {
        FieldId fieldId = new FieldId();
        parseSingleId(fieldId, id);
        return fieldId;
    }

    public static FieldId fromDataField(DataField field) {
        FieldId fieldId = new FieldId();
        parseSingleId(fieldId, field.getId());
        return fieldId;
    }

    private static void parseSingleId(FieldId fieldId, String id) {
        fieldId.isMultiId = false;
        fieldId.fieldId = prepareFieldId(id);
    }

    /**
     * Each element needs an int dsId and a string fieldId. When a dsId repeats, the later fieldId
     * is kept.
     */
    private static void parseMultiId(FieldId fieldId, JsonArray array) {
        fieldId.isMultiId = true;

        SparseArray<String> ids = new SparseArray<String>(array.size());

        for (JsonElement elem : array) {
            JsonObject obj = elem.getAsJsonObject();
            int dsId = obj.get("dsId").getAsInt();
            String id = prepareFieldId(obj.get("fieldId").getAsString());
            ids.put(dsId, id);
        }
        fieldId.fieldIds = ids;
    }

    /**
     * For example, "<title>" becomes "title"; brackets are removed wherever they appear.
     */
    private static String prepareFieldId(String source) {
        return source.replace("<", "").replace(">", "");
    }

    /**
     * For a multi id, SparseArray is ordered by key, so this returns the id for the smallest dsId.
     */
    public String getId() {
        return isMultiId ? getFirstFieldId() : fieldId;
    }

    /**
     * Falls back to getId when there is no per-source map, the map is empty, or dsId is null. A
     * dsId missing from the map gives null, which isDontUse(Integer) treats as blank and so
     * returns true.
     */
    public String getId(Integer dsId) {
        return fieldIds != null && fieldIds.size() > 0 && dsId != null ? fieldIds.get(dsId) : getId();
    }

    public boolean isDontUse() {
        return isDontUse(getId());
    }

    public boolean isDontUse(Integer dsId) {
        return isDontUse(getId(dsId));
    }

    private boolean isDontUse(String id) {
        return StringUtils.isBlank(id) || "_dontuse_".equals(id);
    }

    private String getFirstFieldId() {
        return fieldIds.valueAt(0);
    }

}
