/*
 * Base for the local and shadow record rows, whose tables come from the subclasses' annotations.
 * It maps the shared columns through OrmLite and keeps the field values as one JSON text column.
 * getDataMap and setDataMap convert between that text and a map with Gson. A caller changes values
 * by reading the map, editing it and writing it back with setDataMap.
 */
package com.solrafen.snappii.database.orm;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A data-source record kept on the device: its key, its data source, the user that last changed
 * it, when, and its field values (stored as a JSON object of strings in "fields").
 */
public abstract class DataSourceRecord {
    /**
     * One Gson instance serves every record.
     */
    private static final Gson GSON = new Gson();

    /**
     * Row id generated by the database, separate from snappiiPrimaryKey, which is the key the
     * helpers look records up by within a data source.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private Integer id;
    @DatabaseField(columnName = "snappiiPrimaryKey", index = true)
    private String snappiiPrimaryKey;
    @DatabaseField(columnName = "dataSourceId", index = true)
    private int dataSourceId;
    @DatabaseField(columnName = "snappiiUserId")
    private int snappiiUserId;
    @DatabaseField(columnName = "fields")
    private String fields;
    @DatabaseField(columnName = "snappiiLastUpdate")
    private Date snappiiLastUpdate;

    public String getSnappiiPrimaryKey() {
        return snappiiPrimaryKey;
    }

    public void setSnappiiPrimaryKey(String snappiiPrimaryKey) {
        this.snappiiPrimaryKey = snappiiPrimaryKey;
    }

    public int getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(int dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public int getSnappiiUserId() {
        return snappiiUserId;
    }

    public void setSnappiiUserId(int snappiiUserId) {
        this.snappiiUserId = snappiiUserId;
    }

    public Date getSnappiiLastUpdate() {
        return snappiiLastUpdate;
    }

    public void setSnappiiLastUpdate(Date snappiiLastUpdate) {
        this.snappiiLastUpdate = snappiiLastUpdate;
    }

    /**
     * Parses the JSON again on each call and returns a new map, so edits to it stay out of the
     * record until setDataMap is called; a null column gives an empty HashMap.
     */
    public Map<String, String> getDataMap() {
        Map<String, String> map = fields == null ? null : GSON.<Map<String, String>>fromJson(fields, new TypeToken<Map<String, String>>() {
        }.getType());
        return map != null ? map : new HashMap<String, String>();
    }

    /**
     * A null map is written as the JSON text "null", which Gson reads back as null, so getDataMap
     * then returns an empty map.
     */
    public void setDataMap(Map<String, String> dataMap) {
        fields = GSON.toJson(dataMap);
    }
}
