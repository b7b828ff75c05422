/*
 * Sends each write to the shadow LocalImplementation after invalidating the data source's memory
 * cache, then queues the affected keys in OfflineChanges, so the change shows on the device and
 * waits for the server. Selects try the cache first, then the shadow, and fail with IOException
 * when the shadow holds nothing for that data source. Only keys the shadow reports as affected are
 * queued, so a write that matched nothing offline is not sent later.
 */
package com.solrafen.snappii.database;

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

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Remote data sources while there is no connection: selects are answered from the memory cache or
 * the offline copy, and writes go to the offline copy (rows added offline get keys from -100
 * down) and are kept as OfflineChanges, which DataSourceManager.sendOfflineChanges sends later.
 */
class RemoteOfflineImplementation implements Implementation {
    private final LocalImplementation shadow;
    private final DataSourceCacheWithTTL cache;

    RemoteOfflineImplementation(LocalImplementation shadow, DataSourceCacheWithTTL cache) {
        this.shadow = shadow;
        this.cache = cache;
    }

    @Override
    public DataSourceAddResult add(int dataSourceId, Map<String, String> values) throws Exception {
        // Invalidated first, so no select cached before this write is served after it.
        cache.invalidate(dataSourceId);
        DataSourceAddResult result = shadow.add(dataSourceId, values);
        // The key is the one the shadow assigned; later updates or a removal of this record merge
        // into this ADD entry.
        OfflineChanges.record(OfflineChanges.Kind.ADD, dataSourceId, result.getSnappiiPrimaryKey(), values);
        return result;
    }

    @Override
    public DataSourceAddResult add(AddDataQuery query) throws Exception {
        return add(query.getDataSourceId(), query.getValues());
    }

    @Override
    public DataSourceUpdateResult update(int dataSourceId, String snappiiPrimaryKey, Map<String, String> values) throws Exception {
        cache.invalidate(dataSourceId);
        DataSourceUpdateResult result = shadow.update(dataSourceId, snappiiPrimaryKey, values);
        // When the record is not in the shadow, the key list is empty and nothing is queued.
        record(OfflineChanges.Kind.UPDATE, dataSourceId, values, result.getAffectedPrimaryKeys());
        return result;
    }

    @Override
    public DataSourceUpdateResult update(UpdateDataQuery query) throws Exception {
        cache.invalidate(query.getDataSourceId());
        DataSourceUpdateResult result = shadow.update(query);
        record(OfflineChanges.Kind.UPDATE, query.getDataSourceId(), query.getNewValues(), result.getAffectedPrimaryKeys());
        return result;
    }

    @Override
    public DataSourceRemoveResult remove(int dataSourceId, String snappiiPrimaryKey) throws Exception {
        cache.invalidate(dataSourceId);
        DataSourceRemoveResult result = shadow.remove(dataSourceId, snappiiPrimaryKey);
        // Removals carry no values.
        record(OfflineChanges.Kind.REMOVE, dataSourceId, null, result.getAffectedPrimaryKeys());
        return result;
    }

    @Override
    public DataSourceRemoveResult remove(RemoveDataQuery query) throws Exception {
        cache.invalidate(query.getDataSourceId());
        DataSourceRemoveResult result = shadow.remove(query);
        record(OfflineChanges.Kind.REMOVE, query.getDataSourceId(), null, result.getAffectedPrimaryKeys());
        return result;
    }

    @Override
    public DataSourceRemoveResult removeAll(int dataSourceId, String field, String value) throws Exception {
        cache.invalidate(dataSourceId);
        DataSourceRemoveResult result = shadow.removeAll(dataSourceId, field, value);
        record(OfflineChanges.Kind.REMOVE, dataSourceId, null, result.getAffectedPrimaryKeys());
        return result;
    }

    /**
     * Keeps the change of each record the write affected, to be sent when online.
     */
    private static void record(OfflineChanges.Kind kind, int dataSourceId, Map<String, String> values, List<String> keys) {
        // One OfflineChanges entry per key, each with its own load and save.
        for (String key : keys) {
            OfflineChanges.record(kind, dataSourceId, key, values);
        }
    }

    /**
     * Throws IOException when the offline copy holds nothing of the data source yet.
     */
    @Override
    public DataSourceSelectResult select(SelectDataQuery query) throws Exception {
        if (query.isAllowSelectFromCache()) {
            DataSourceSelectResult cached = cache.get(query);
            if (cached != null) {
                return cached;
            }
        }
        // Only an empty shadow throws; a shadow that has records but no matches answers normally.
        if (!shadow.hasRecords(query.getDataSourceId())) {
            throw new IOException("No connection, and no offline copy of data source " + query.getDataSourceId() + " yet");
        }
        // shadow.select also stores the total match count.
        return shadow.select(query);
    }

    @Override
    public DataSourcePackedRequestResult packedRequest(Map<String, DataQueryBase> queries) throws IOException {
        // Every queried data source is invalidated, selects included, before the batch runs.
        for (DataQueryBase query : queries.values()) {
            cache.invalidate(query.getDataSourceId());
        }
        // The batch runs on the shadow through LocalImplementation.runEach, whose writes go
        // straight to the store; nothing here calls OfflineChanges.record.
        return shadow.packedRequest(queries);
    }

    /**
     * Keeps no cache of its own.
     */
    @Override
    public void clearCache() {
    }
}
