package com.solrafen.snappii.values;

import com.solrafen.snappii.database.DatasourceItem;

/**
 * A calculated field whose result is a whole record (the first or last of a select).
 */
public class SCalculatedFieldValue extends SValue {
    private DatasourceItem datasourceItem;

    public SCalculatedFieldValue() {
    }

    public DatasourceItem getDatasourceItem() {
        return datasourceItem;
    }

    public void setDatasourceItem(DatasourceItem datasourceItem) {
        this.datasourceItem = datasourceItem;
    }
}
