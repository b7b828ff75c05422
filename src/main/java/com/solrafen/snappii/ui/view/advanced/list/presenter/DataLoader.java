package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.SelectDataQuery;

import io.reactivex.Single;

import java.util.List;

/**
 * Loads a list's records a page at a time for the current query.
 */
public interface DataLoader {
    Single<List<DatasourceItem>> getSingleData();

    /**
     * Returns the item with its related records from the given data source.
     */
    Single<DatasourceItem> fillItemFromRelationship(DatasourceItem item, DataSource dataSource);

    /**
     * Whether another page of the current query can be loaded.
     */
    boolean hasMoreData();

    /**
     * @return false when the query is refused (the same query is loading), true when it is taken
     */
    boolean changeQuery(SelectDataQuery query);
}
