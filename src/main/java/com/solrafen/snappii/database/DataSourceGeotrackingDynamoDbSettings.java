package com.solrafen.snappii.database;

/**
 * The DynamoDB table that holds tracked points.
 */
public class DataSourceGeotrackingDynamoDbSettings {
    /**
     * Null until setTableName runs.
     */
    private String tableName;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
