package com.solrafen.snappii.database.orm;

import com.j256.ormlite.table.DatabaseTable;

/**
 * A row of a data source that lives on the device.
 */
@DatabaseTable(tableName = "LocalData")
public class LocalDataSourceRecord extends DataSourceRecord {
}
