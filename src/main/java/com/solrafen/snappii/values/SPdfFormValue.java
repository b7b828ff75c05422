package com.solrafen.snappii.values;

import com.solrafen.snappii.database.DatasourceItem;

/**
 * A PDF form: the PDF filled in and the record it came from.
 */
public class SPdfFormValue extends SFileValue {
    private DatasourceItem dataSourceItem;

    public SPdfFormValue() {
    }

    public DatasourceItem getDataSourceItem() {
        return dataSourceItem;
    }

    public void setDataSourceItem(DatasourceItem dataSourceItem) {
        this.dataSourceItem = dataSourceItem;
    }
}
