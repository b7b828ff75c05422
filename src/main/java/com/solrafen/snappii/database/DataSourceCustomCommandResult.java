package com.solrafen.snappii.database;

import com.solrafen.snappii.database.query.DataSourceOperationResult;

/**
 * Outcome of a custom list operation the server runs on a data source.
 */
public class DataSourceCustomCommandResult extends DataSourceOperationResult {
}
