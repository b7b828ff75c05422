/*
 * Sends each query to the server through the shared NewSnappiiRequestor and copies the outcome to
 * the device. A successful write invalidates the memory cache for its data source and then updates
 * the shadow store: adds are kept under the server's key, updates go to records already copied,
 * and removes are forgotten. Successful plain selects fill both the cache and the shadow. Failures
 * to update the shadow on add, update and select are logged and swallowed, so the caller gets the
 * server's answer. RemoteOfflineImplementation reads the same shadow when there is no connection.
 */
package com.solrafen.snappii.database;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.database.query.AddDataQuery;
import com.solrafen.snappii.database.query.DataQueryBase;
import com.solrafen.snappii.database.query.DataSourceAddResult;
import com.solrafen.snappii.database.query.DataSourcePackedRequestResult;
import com.solrafen.snappii.database.query.DataSourceRemoveResult;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.DataSourceUpdateResult;
import com.solrafen.snappii.database.query.RemoveDataQuery;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.database.query.UpdateDataQuery;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.utils.DataSourceEnums;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Records on the server, through the requestor's listOperation and packageRequest calls. Selects
 * are kept for a while in the memory cache, and their records in the offline copy (the shadow
 * store), which the writes keep in step.
 */
class RemoteImplementation implements Implementation {
    private final LocalImplementation shadow;
    private final DataSourceCacheWithTTL cache;
    private final DataSourceRowCountStorage rowCountStorage;

    RemoteImplementation(LocalImplementation shadow, DataSourceCacheWithTTL cache, DataSourceRowCountStorage rowCountStorage) {
        this.shadow = shadow;
        this.cache = cache;
        this.rowCountStorage = rowCountStorage;
    }

    private static NewSnappiiRequestor requestor() {
        return NewSnappiiRequestor.getSharedInstance();
    }

    /**
     * Media in the values is uploaded under the app's resources, owned by the user.
     */
    private static DataSourceAddResult perform(DataQueryBase query) throws Exception {
        Config config = SnappiiApplication.getConfig();
        // Adds and updates go through performQuery with the config, the signed-in user's id and
        // the app's database id, and the answer is cast to the write's result type.
        return (DataSourceAddResult) requestor().performQuery(query, config,
                SnappiiApplication.getInstance().getUserInfo().getID(), config.getAppDbId());
    }

    @Override
    public DataSourceAddResult add(int dataSourceId, Map<String, String> values) throws Exception {
        return add(AddDataQuery.create(dataSourceId, values));
    }

    @Override
    public DataSourceAddResult add(AddDataQuery query) throws Exception {
        DataSourceAddResult result = perform(query);
        // A failed server add leaves both the cache and the shadow untouched.
        if (result.isSuccess()) {
            cache.invalidate(query.getDataSourceId());
            DatasourceItem item = new DatasourceItem();
            // The item carries no user id, so LocalImplementation.keep stores it under the
            // signed-in user, holding the values as they were sent.
            item.setSnappiiPrimaryKey(result.getSnappiiPrimaryKey());
            item.getRawValues().putAll(query.getValues());
            keep(query.getDataSourceId(), Collections.singletonList(item));
        }
        return result;
    }

    @Override
    public DataSourceUpdateResult update(int dataSourceId, String snappiiPrimaryKey, Map<String, String> values) throws Exception {
        return update(UpdateDataQuery.create(dataSourceId, snappiiPrimaryKey, values));
    }

    @Override
    public DataSourceUpdateResult update(UpdateDataQuery query) throws Exception {
        DataSourceUpdateResult result = (DataSourceUpdateResult) perform(query);
        if (result.isSuccess()) {
            cache.invalidate(query.getDataSourceId());
            try {
                // Only keys that the server reports as affected and the shadow already holds are
                // changed.
                shadow.keepUpdate(query.getDataSourceId(), result.getAffectedPrimaryKeys(), query.getNewValues());
            } catch (Exception e) {
                Timber.e(e, "offline copy");
            }
        }
        return result;
    }

    @Override
    public DataSourceRemoveResult remove(int dataSourceId, String snappiiPrimaryKey) throws Exception {
        // A single-key remove becomes a remove query on the primary-key field.
        return remove(RemoveDataQuery.createForValues(dataSourceId, UpdateDataQuery.PRIMARY_KEY_FIELD, Collections.singletonList(snappiiPrimaryKey)));
    }

    @Override
    public DataSourceRemoveResult remove(RemoveDataQuery query) throws Exception {
        DataSourceRemoveResult result = requestor().dataSourceRemove(query);
        if (result.isSuccess()) {
            cache.invalidate(query.getDataSourceId());
            // Unlike the add and update paths, a shadow failure here is not caught and reaches the
            // caller after the server removal.
            shadow.forget(query.getDataSourceId(), result.getAffectedPrimaryKeys());
        }
        return result;
    }

    @Override
    public DataSourceRemoveResult removeAll(int dataSourceId, String field, String value) throws Exception {
        return remove(RemoveDataQuery.createForValues(dataSourceId, field, Collections.singletonList(value)));
    }

    @Override
    public DataSourceSelectResult select(SelectDataQuery query) throws Exception {
        // A cached answer returns at once, without refreshing the row count or the shadow.
        if (query.isAllowSelectFromCache()) {
            DataSourceSelectResult cached = cache.get(query);
            if (cached != null) {
                return cached;
            }
        }
        DataSourceSelectResult result = requestor().dataSourceSelect(query);
        rowCountStorage.datasourceTotalCount().put(query.getDataSourceId(), result.getTotal());
        // The result is cached even when the query forbade reading from the cache, so later
        // queries can use it.
        cache.put(query, result);
        // An aggregate result is a single computed value rather than records, so it is not copied
        // to the shadow.
        if (query.getAggregateFunction().getFunctionType() == DataSourceEnums.AggregateFunctionType.NONE) {
            keep(query.getDataSourceId(), result.getItems());
        }
        return result;
    }

    private void keep(int dataSourceId, List<DatasourceItem> items) {
        try {
            shadow.keep(dataSourceId, items);
        } catch (Exception e) {
            Timber.e(e, "offline copy");
        }
    }

    @Override
    public DataSourcePackedRequestResult packedRequest(Map<String, DataQueryBase> queries) throws IOException {
        DataSourcePackedRequestResult result = requestor().dataSourcePackedRequest(queries, null);
        // Writes in the batch invalidate their data source's cache after the request, and the
        // shadow is left as it is.
        for (DataQueryBase query : queries.values()) {
            if (!(query instanceof SelectDataQuery)) {
                cache.invalidate(query.getDataSourceId());
            }
        }
        return result;
    }

    /**
     * Keeps no cache of its own: the memory cache is shared (DataSourceManager.clearMemoryCache).
     */
    @Override
    public void clearCache() {
    }
}
