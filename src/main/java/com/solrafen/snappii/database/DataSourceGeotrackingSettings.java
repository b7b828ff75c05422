package com.solrafen.snappii.database;

/**
 * A geotracking data source keeps its points in the DynamoDB data source of this id.
 */
public class DataSourceGeotrackingSettings {
    /**
     * 0 until setDynamoDataSourceId runs. Nothing here checks that such a source exists.
     */
    private int dynamoDataSourceId;

    public int getDynamoDataSourceId() {
        return dynamoDataSourceId;
    }

    public void setDynamoDataSourceId(int dynamoDataSourceId) {
        this.dynamoDataSourceId = dynamoDataSourceId;
    }
}
