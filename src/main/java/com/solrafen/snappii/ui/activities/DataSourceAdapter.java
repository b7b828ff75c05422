/*
 * Holds the items of one SelectDataQuery, loads them asynchronously, and tells a listener when
 * each load starts, succeeds or fails. doQuery stamps each load with a generation number. Both
 * clear() and every newer doQuery raise that number, so an older load's answer is dropped instead
 * of overwriting newer items. getCurrentCount and getItem read the list left by the last load that
 * was delivered.
 */
package com.solrafen.snappii.ui.activities;

import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.interfaces.AsyncHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The records of a query, selected through DataSourceManager; its listener hears when a load
 * starts, ends and fails. A load after clear() is not delivered.
 */
public class DataSourceAdapter {

    public interface Listener {
        void onDataLoadingStarted(DataSourceAdapter adapter);

        void onDataLoaded(DataSourceAdapter adapter, List<DatasourceItem> data);

        void onDataLoadingError(Exception ex);
    }

    private final SelectDataQuery query;
    private final List<DatasourceItem> items = new ArrayList<>();
    private Listener listener;
    /**
     * Counts loads and clears. A callback applies its result only while its captured number still
     * equals this one.
     */
    private int generation;

    public DataSourceAdapter(SelectDataQuery query) {
        this.query = query;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public SelectDataQuery getQuery() {
        return query;
    }

    public void doQuery() {
        // Captured before the async select so each callback knows which load it belongs to. For
        // example, two quick calls capture 1 and 2, and if load 1 answers late it is ignored.
        final int loading = ++generation;
        if (listener != null) {
            listener.onDataLoadingStarted(this);
        }
        DataSourceManager.getInstance().select(query, new AsyncHandler<DataSourceSelectResult>() {
            @Override
            public void onSuccess(DataSourceSelectResult result) {
                if (loading != generation || listener == null) {
                    return;
                }
                // The list is replaced rather than appended to, so it holds exactly the last
                // accepted result.
                items.clear();
                items.addAll(result.getItems());
                listener.onDataLoaded(DataSourceAdapter.this, result.getItems());
            }

            @Override
            public void onError(Exception e) {
                if (loading == generation && listener != null) {
                    listener.onDataLoadingError(e);
                }
            }
        });
    }

    public int getCurrentCount() {
        return items.size();
    }

    public DatasourceItem getItem(int position) {
        return items.get(position);
    }

    public void clear() {
        // Raising the generation voids any load still in flight, and with the listener gone
        // nothing is reported either.
        generation++;
        items.clear();
        listener = null;
    }
}
