package com.solrafen.snappii.database;

import android.util.SparseIntArray;

/**
 * Keeps, by data source id, the number of matching records the last select reported.
 */
public interface DataSourceRowCountStorage {
    /**
     * SparseIntArray.get gives 0 for a data source that has no stored count.
     */
    SparseIntArray datasourceTotalCount();
}
