package com.solrafen.snappii.database.relationship;

import com.google.gson.JsonObject;

/**
 * A parent data source's records own the child's records whose "childIdField" holds the
 * parent's "parentIdField".
 */
public class Relationship {
    private int parentDataSourceId;
    private int childDataSourceId;
    private String parentIdField;
    private String childIdField;

    public static Relationship ParceFromJson(JsonObject json) {
        Relationship relationship = new Relationship();
        relationship.parentDataSourceId = json.get("parentDataSourceId").getAsInt();
        relationship.childDataSourceId = json.get("childDataSourceId").getAsInt();
        relationship.parentIdField = json.get("parentIdField").getAsString();
        relationship.childIdField = json.get("childIdField").getAsString();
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
}
