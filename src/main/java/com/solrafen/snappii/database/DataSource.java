/*
 * Models one data source of the app definition: its identity, kind, fields keyed by field id,
 * common and kind-specific settings, and its relationships to other sources. Type.fromValue maps
 * the definition's type string onto the enum and falls back to SPREADSHEET. The fields map, common
 * settings and relationships list start non-null, so getFieldById, getPrimaryKeyField and isRemote
 * work before any setter runs. The binding, web service, external database and geotracking
 * settings start null until a caller sets them.
 */
package com.solrafen.snappii.database;

import com.solrafen.snappii.database.relationship.Relationship;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A data source of the app definition: its fields, where its records live and how it relates to
 * other sources.
 */
public class DataSource {

    public enum Type {
        SPREADSHEET("spreadsheet"), WEB_SERVICE("webService"), EXTERNAL_DB("externalDb"),
        GEOTRACKING("geotracking"), GEOTRACKING_DYNAMO_DB("geotrackingDynamoDb");

        /**
         * The exact string the definition uses for this kind.
         */
        private final String value;

        Type(String value) {
            this.value = value;
        }

        /**
         * Matches the value ignoring case; anything else is a spreadsheet, the app server's own
         * table.
         */
        public static Type fromValue(String value) {
            // A linear scan over the five constants; equalsIgnoreCase returns false for null, so a
            // null value falls through to SPREADSHEET.
            for (Type type : values()) {
                if (type.value.equalsIgnoreCase(value)) {
                    return type;
                }
            }
            // For example, "WebService" matches WEB_SERVICE because case is ignored, while an
            // unknown string such as "sql" ends up here.
            return SPREADSHEET;
        }
    }

    /**
     * Where the records live: on the device only, or on the server.
     */
    public enum Scope {
        LOCAL, REMOTE
    }

    private int id;
    private String guid;
    private String name;
    private String status;
    /**
     * The same default that Type.fromValue falls back to.
     */
    private Type type = Type.SPREADSHEET;
    /**
     * Keyed by field id; getFieldById returns null for an id the map lacks.
     */
    private Map<String, DataField> fields = new HashMap<>();
    private DataSourceCommonSettings commonSettings = new DataSourceCommonSettings();
    private List<DataSourceBindingSettings> bindingSettings;
    private DataSourceWebServiceSettings webSettings;
    private DataSourceExternalDbSettings extDbSettings;
    private DataSourceGeotrackingSettings geotrackingSettings;
    private DataSourceGeotrackingDynamoDbSettings geotrackingDynamoDbSettings;
    private List<Relationship> relationships = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Map<String, DataField> getFields() {
        return fields;
    }

    public void setFields(Map<String, DataField> fields) {
        // Must not be given null, since getFieldById and getPrimaryKeyField use the map without
        // checking.
        this.fields = fields;
    }

    public DataField getFieldById(String fieldId) {
        return fields.get(fieldId);
    }

    /**
     * The field marked as primary key, or null.
     */
    public DataField getPrimaryKeyField() {
        // HashMap iteration order is unspecified, so if several fields are marked as primary key,
        // which one is returned is not fixed.
        for (DataField field : fields.values()) {
            if (field.isPrimaryKey()) {
                return field;
            }
        }
        return null;
    }

    public DataSourceCommonSettings getCommonSettings() {
        return commonSettings;
    }

    public void setCommonSettings(DataSourceCommonSettings commonSettings) {
        // Must not be given null, since isRemote reads it without checking.
        this.commonSettings = commonSettings;
    }

    /**
     * Records live on the server unless the source is scoped to the device.
     */
    public boolean isRemote() {
        // The comparison is != LOCAL, so the default REMOTE scope, and also a null scope, both
        // count as remote.
        return commonSettings.getScope() != Scope.LOCAL;
    }

    public void setBindingSettings(List<DataSourceBindingSettings> bindingSettings) {
        this.bindingSettings = bindingSettings;
    }

    public DataSourceWebServiceSettings getWebSettings() {
        return webSettings;
    }

    public void setWebSettings(DataSourceWebServiceSettings webSettings) {
        this.webSettings = webSettings;
    }

    public void setExtDbSettings(DataSourceExternalDbSettings extDbSettings) {
        this.extDbSettings = extDbSettings;
    }

    public DataSourceGeotrackingSettings getGeotrackingSettings() {
        return geotrackingSettings;
    }

    public void setGeotrackingSettings(DataSourceGeotrackingSettings geotrackingSettings) {
        this.geotrackingSettings = geotrackingSettings;
    }

    public DataSourceGeotrackingDynamoDbSettings getGeotrackingDynamoDbSettings() {
        return geotrackingDynamoDbSettings;
    }

    public void setGeotrackingDynamoDbSettings(DataSourceGeotrackingDynamoDbSettings geotrackingDynamoDbSettings) {
        this.geotrackingDynamoDbSettings = geotrackingDynamoDbSettings;
    }

    public List<Relationship> getRelationships() {
        return relationships;
    }

    public void setRelationships(List<Relationship> relationships) {
        this.relationships = relationships;
    }
}
