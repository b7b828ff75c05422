package com.solrafen.snappii.database.query;

import com.solrafen.snappii.database.DatasourceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of records and the number of records that match in all.
 */
public class DataSourceSelectResult extends DataSourceOperationResult {
    private List<DatasourceItem> items = new ArrayList<>();
    /**
     * Counts all matching records, so it can exceed the number of items while more pages remain; 0
     * until set.
     */
    private int total;

    public List<DatasourceItem> getItems() {
        return items;
    }

    public void setItems(List<DatasourceItem> items) {
        this.items = items;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
