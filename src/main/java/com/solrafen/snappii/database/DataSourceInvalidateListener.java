package com.solrafen.snappii.database;

import java.util.List;
import java.util.Map;

/**
 * Told when records of a data source it is registered for were added, updated or removed.
 */
public interface DataSourceInvalidateListener {

    enum Reason {
        RECORD_ADDED, RECORD_DELETED, RECORD_UPDATED
    }

    /**
     * Called with the source's id, the kind of change, and the keys and values of the records
     * concerned.
     */
    void onDataSourceInvalidated(int dataSourceId, Reason reason, List<String> snappiiPrimaryKeys, Map<String, String> values);
}
