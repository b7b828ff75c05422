package com.solrafen.snappii.database;

import com.solrafen.snappii.database.query.SelectDataQuery;

/**
 * Reading records of data sources into form values.
 */
public class DataSourceUtils {

    /**
     * The records of the child data source that belong to the parent record.
     */
    public static SelectDataQuery composeChildDataSourceSelectQuery(DatasourceItem parentItem, int childDataSourceId) {
        SelectDataQuery query = new SelectDataQuery();
        query.setDataSourceId(childDataSourceId);
        query.setParentDataSourceItem(parentItem);
        return query;
    }
}
