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
import java.util.Map;

/**
 * Remote data sources while there is no connection: selects are answered from the memory cache or
 * the offline copy, and writes go to the offline copy (rows added offline get keys from -100
 * down).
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
        cache.invalidate(dataSourceId);
        return shadow.add(dataSourceId, values);
    }

    @Override
    public DataSourceAddResult add(AddDataQuery query) throws Exception {
        return add(query.getDataSourceId(), query.getValues());
    }

    @Override
    public DataSourceUpdateResult update(int dataSourceId, String snappiiPrimaryKey, Map<String, String> values) throws Exception {
        cache.invalidate(dataSourceId);
        return shadow.update(dataSourceId, snappiiPrimaryKey, values);
    }

    @Override
    public DataSourceUpdateResult update(UpdateDataQuery query) throws Exception {
        cache.invalidate(query.getDataSourceId());
        return shadow.update(query);
    }

    @Override
    public DataSourceRemoveResult remove(int dataSourceId, String snappiiPrimaryKey) throws Exception {
        cache.invalidate(dataSourceId);
        return shadow.remove(dataSourceId, snappiiPrimaryKey);
    }

    @Override
    public DataSourceRemoveResult remove(RemoveDataQuery query) throws Exception {
        cache.invalidate(query.getDataSourceId());
        return shadow.remove(query);
    }

    @Override
    public DataSourceRemoveResult removeAll(int dataSourceId, String field, String value) throws Exception {
        cache.invalidate(dataSourceId);
        return shadow.removeAll(dataSourceId, field, value);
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
        if (!shadow.hasRecords(query.getDataSourceId())) {
            throw new IOException("No connection, and no offline copy of data source " + query.getDataSourceId() + " yet");
        }
        return shadow.select(query);
    }

    @Override
    public DataSourcePackedRequestResult packedRequest(Map<String, DataQueryBase> queries) throws IOException {
        for (DataQueryBase query : queries.values()) {
            cache.invalidate(query.getDataSourceId());
        }
        return shadow.packedRequest(queries);
    }

    /**
     * Keeps no cache of its own.
     */
    @Override
    public void clearCache() {
    }
}
