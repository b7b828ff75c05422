package com.solrafen.snappii.database.orm;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * A store of data-source records on the device.
 */
public interface DataSourceHelperImpl<T extends DataSourceRecord> {

    /**
     * Adds a record under a new key and returns the key.
     */
    String add(int dataSourceId, int snappiiUserId, Map<String, String> fields) throws SQLException;

    /**
     * Merges newData into the record's fields; throws when there is no such record.
     */
    T update(int dataSourceId, int snappiiUserId, String snappiiPrimaryKey, Map<String, String> newData) throws SQLException;

    /**
     * Replaces the record's fields, or adds the record under this key.
     */
    void updateOrCreate(int dataSourceId, int snappiiUserId, String snappiiPrimaryKey, Map<String, String> listOfNewData) throws SQLException;

    /**
     * All records of one data source; the interface fixes no order.
     */
    List<T> select(int dataSourceId) throws SQLException;

    /**
     * Removes only the records of this data source with these keys; other data sources keep
     * theirs.
     */
    void remove(int dataSourceId, List<String> listOfPK) throws SQLException;

    void clear(int dataSourceId) throws SQLException;

    /**
     * Removes the records of every data source.
     */
    void clearAll() throws SQLException;

    <V> V callBatchTasks(BatchCallable<V> callable) throws Exception;
}
