/*
 * Reads a relationship from a Gson object in one pass, then exposes each field through a getter
 * and no setter, so nothing in this class changes it after parsing.
 */
package com.solrafen.snappii.database.relationship;

import com.google.gson.JsonObject;

/**
 * A parent data source's records own the child's records whose "childIdField" holds the
 * parent's "parentIdField".
 */
public class Relationship {

    /**
     * The constants match the JSON "type" strings once parseFromJson converts their camel case.
     */
    public enum Type {
        ONE_TO_ONE, ONE_TO_MANY, MANY_TO_MANY
    }

    /**
     * ONE_TO_MANY is used when the JSON has no "type" key.
     */
    private Type type = Type.ONE_TO_MANY;
    /**
     * Stays 0 when the JSON has no "junctionTableId" key.
     */
    private int junctionTableId;
    private int parentDataSourceId;
    private int childDataSourceId;
    private String parentIdField;
    private String childIdField;

    public static Relationship parseFromJson(JsonObject json) {
        Relationship relationship = new Relationship();
        // These four keys are required: Gson's get returns null for a missing key, so the getAs
        // call throws.
        relationship.parentDataSourceId = json.get("parentDataSourceId").getAsInt();
        relationship.childDataSourceId = json.get("childDataSourceId").getAsInt();
        relationship.parentIdField = json.get("parentIdField").getAsString();
        relationship.childIdField = json.get("childIdField").getAsString();
        // "oneToOne", "oneToMany" or "manyToMany" (the last one through a junction data source)
        if (json.has("type")) {
            // The regex puts an underscore between a lower-case letter and the next capital, and
            // the result is upper-cased: "manyToMany" becomes "many_To_Many", then "MANY_TO_MANY".
            // Any other string makes valueOf throw IllegalArgumentException.
            relationship.type = Type.valueOf(json.get("type").getAsString().replaceAll("([a-z])([A-Z])", "$1_$2").toUpperCase(java.util.Locale.US));
        }
        if (json.has("junctionTableId")) {
            relationship.junctionTableId = json.get("junctionTableId").getAsInt();
        }
        return relationship;
    }

    public int getParentDataSourceId() {
        return parentDataSourceId;
    }

    public int getChildDataSourceId() {
        return childDataSourceId;
    }

    public String getParentIdField() {
        return parentIdField;
    }

    public String getChildIdField() {
        return childIdField;
    }

    public Type getType() {
        return type;
    }

    public int getJunctionTableId() {
        return junctionTableId;
    }
}
