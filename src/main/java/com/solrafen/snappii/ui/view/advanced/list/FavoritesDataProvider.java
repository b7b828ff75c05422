/*
 * Extends the list's record store with a second map that holds the records that favorites point
 * to. A favorite's referenced record is looked up by the raw value the favorite keeps under the
 * reference-key field.
 */
package com.solrafen.snappii.ui.view.advanced.list;

import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.ui.view.advanced.list.presenter.DataSourceDataProvider;
import com.solrafen.snappii.utils.FavoritesUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The favorites' records, and the records that favorites kept by reference point to (by the
 * key the favorite holds in referencePrimaryKey).
 */
public class FavoritesDataProvider extends DataSourceDataProvider {
    private final Map<String, DatasourceItem> referencedItems = new HashMap<>();

    public synchronized void setReferencedItems(List<DatasourceItem> items) {
        // Earlier entries are kept; a record with a key already present replaces the old one.
        for (DatasourceItem item : items) {
            referencedItems.put(item.getPrimaryKey(), item);
        }
        // Observers, the list's adapters, are told to redraw once the whole batch is in.
        notifyChanged();
    }

    public synchronized DatasourceItem getReferencedItem(DatasourceItem favorite) {
        // Null when no referenced record with that key has been loaded, or when the favorite has
        // no reference key.
        return referencedItems.get(favorite.getRawValues().get(FavoritesUtils.REFERENCE_PRIMARY_KEY));
    }

    public synchronized boolean isContainsItem(DatasourceItem favorite) {
        return referencedItems.containsKey(favorite.getRawValues().get(FavoritesUtils.REFERENCE_PRIMARY_KEY));
    }
}
