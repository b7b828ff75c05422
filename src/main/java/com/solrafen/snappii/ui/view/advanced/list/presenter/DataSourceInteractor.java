/*
 * Wraps each of a list's data-source operations in a Single, so nothing touches the data source
 * until the Single is subscribed to, and the work runs on whatever scheduler the subscriber picks.
 * Only load checks the outcome; removeItem, addItem and updateItem hand back the manager's result
 * object unchanged.
 */
package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.AddDataQuery;
import com.solrafen.snappii.database.query.DataSourceAddResult;
import com.solrafen.snappii.database.query.DataSourceRemoveResult;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.DataSourceUpdateResult;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.database.query.UpdateDataQuery;

import io.reactivex.Single;

/**
 * A list's reads and writes of its data source, through DataSourceManager; each runs when
 * subscribed to.
 */
public class DataSourceInteractor {
    private final DataSourceManager manager;

    public DataSourceInteractor(DataSourceManager manager) {
        this.manager = manager;
    }

    public Single<DataSourceSelectResult> load(SelectDataQuery query) {
        return Single.fromCallable(() -> {
            // The synchronous select runs inside the callable, so its work happens on the
            // subscribing thread.
            DataSourceSelectResult result = manager.selectSync(query);
            if (!result.isSuccess()) {
                // An unsuccessful select becomes an error for the subscriber, naming the data
                // source, instead of reaching it as a failed result.
                throw new IllegalStateException("Loading data source " + query.getDataSourceId() + " failed");
            }
            return result;
        });
    }

    public Single<DataSourceRemoveResult> removeItem(DatasourceItem item) {
        // Deletes by the record's own data source id and primary key.
        return Single.fromCallable(() -> manager.remove(item.getDataSourceId(), item.getPrimaryKey()));
    }

    public Single<DataSourceAddResult> addItem(AddDataQuery query) {
        return Single.fromCallable(() -> manager.add(query));
    }

    public Single<DataSourceUpdateResult> updateItem(UpdateDataQuery query) {
        return Single.fromCallable(() -> manager.update(query));
    }
}
