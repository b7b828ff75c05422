package com.solrafen.snappii.database.orm;

import com.j256.ormlite.table.DatabaseTable;

/**
 * A row of the offline copy of a remote data source.
 */
@DatabaseTable(tableName = "ShadowData")
public class ShadowDataSourceRecord extends DataSourceRecord {
}
