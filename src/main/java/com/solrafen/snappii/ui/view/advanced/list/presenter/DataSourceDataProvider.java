/*
 * Keeps a list's records in memory in the order they were added, and tells whether each one is
 * checked. The item methods are synchronized, so loader threads and the UI can share the list.
 * Adding or removing records does not notify observers; callers call notifyChanged when the
 * adapters should redraw.
 */
package com.solrafen.snappii.ui.view.advanced.list.presenter;

import android.database.DataSetObservable;

import com.solrafen.snappii.database.DatasourceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The records a list holds, in load order, and whether each is checked; its observers are the
 * list's adapters.
 */
public class DataSourceDataProvider extends DataSetObservable {
    private final List<DatasourceItem> items = new ArrayList<>();
    private CheckManager<DatasourceItem> checkManager;

    public void setCheckManager(CheckManager<DatasourceItem> checkManager) {
        this.checkManager = checkManager;
    }

    public synchronized DatasourceItem getItem(int position) {
        // An out-of-range position gives null instead of throwing: with 5 records, position 5 or
        // -1 returns null.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public synchronized int getCount() {
        return items.size();
    }

    public synchronized List<DatasourceItem> getItems() {
        // A copy, so callers can iterate it while loads add records.
        return new ArrayList<>(items);
    }

    public synchronized void addItems(List<DatasourceItem> newItems) {
        items.addAll(newItems);
    }

    public synchronized void remove(DatasourceItem item) {
        items.remove(item);
    }

    public synchronized void clear() {
        items.clear();
    }

    /**
     * False when no check manager has been set; for an out-of-range position the null item is
     * reported as unchecked.
     */
    public boolean isItemChecked(int position) {
        return checkManager != null && checkManager.isItemChecked(getItem(position));
    }
}
