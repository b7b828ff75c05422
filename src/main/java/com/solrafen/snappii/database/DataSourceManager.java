/*
 * Routes data-source operations (add, remove, update, select and packed batches) to a backend
 * chosen for each data source, and tells registered listeners about changes that succeeded. One
 * shared instance holds five backends: a local one, a shadow local one, a remote one, a
 * remote-offline one and a DynamoDB one. The remote and remote-offline backends are both built on
 * the shadow backend. Most public operations resolve a backend through getImplementation, call it,
 * and on success pass the reason and the affected keys to notifyListeners. Registration, removal
 * and notification of listeners all lock the same multimap. The manager also keeps per-source
 * total row counts and hands that array out through DataSourceRowCountStorage.
 */
package com.solrafen.snappii.database;

import android.content.Context;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.util.SparseIntArray;

import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.database.orm.LocalDataSourceHelper;
import com.solrafen.snappii.database.orm.ShadowDataSourceHelper;
import com.solrafen.snappii.database.query.AddDataQuery;
import com.solrafen.snappii.database.query.DataQueryBase;
import com.solrafen.snappii.database.query.DataSourceAddResult;
import com.solrafen.snappii.database.query.DataSourceOperationResult;
import com.solrafen.snappii.database.query.DataSourcePackedRequestResult;
import com.solrafen.snappii.database.query.DataSourceRemoveResult;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.DataSourceUpdateResult;
import com.solrafen.snappii.database.query.PackedDataQuery;
import com.solrafen.snappii.database.query.RemoveDataQuery;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.database.query.UpdateDataQuery;
import com.solrafen.snappii.interfaces.AsyncHandler;
import com.solrafen.snappii.network.exceptions.NetworkException;
import com.solrafen.snappii.utils.Utils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

public class DataSourceManager implements DataSourceRowCountStorage {
    private static volatile DataSourceManager instance;

    private LocalImplementation localImplementation;
    /**
     * A second LocalImplementation over the shadow helper. Both remote backends are built on it,
     * and sendOfflineChanges removes offline-added records from it.
     */
    private LocalImplementation shadowImplementation;
    private RemoteOfflineImplementation remoteOfflineImplementation;
    private DynamoDbImplementation dynamoDbImplementation;
    private RemoteImplementation remoteImplementation;

    private final DataSourceCacheWithTTL cache;

    /**
     * Listeners keyed by data-source id. LinkedListMultimap keeps insertion order, so
     * notifyListeners calls them in the order they registered. Every access locks this multimap
     * object.
     */
    private final Multimap<Integer, DataSourceInvalidateListener> dataSourceInvalidateListeners = LinkedListMultimap.create();
    /**
     * Total row counts keyed by data-source id. The manager is passed as this to the local and
     * remote backends, which can reach these counts through datasourceTotalCount().
     */
    private SparseIntArray datasourceTotalCount;

    /**
     * The shadow backend is built before the remote and remote-offline backends because they take
     * it as a constructor argument. SnappiiApplication.getContext() must already be available when
     * the first getInstance() call runs.
     */
    private DataSourceManager() {
        final Context context = SnappiiApplication.getContext();

        // Shared in-memory cache with a one-minute TTL, used by both the remote and
        // remote-offline backends.
        cache = new DataSourceCacheWithTTL(DateUtils.MINUTE_IN_MILLIS);

        localImplementation = new LocalImplementation(this);
        localImplementation.setLocalDataSourceHelper(LocalDataSourceHelper.getHelper(context));

        shadowImplementation = new LocalImplementation(this);
        shadowImplementation.setLocalDataSourceHelper(ShadowDataSourceHelper.getHelper(context));

        remoteOfflineImplementation = new RemoteOfflineImplementation(shadowImplementation, cache);

        dynamoDbImplementation = new DynamoDbImplementation();

        remoteImplementation = new RemoteImplementation(shadowImplementation, cache, this);

        datasourceTotalCount = new SparseIntArray();
    }

    @Override
    public SparseIntArray datasourceTotalCount() {
        return datasourceTotalCount;
    }

    /**
     * Lazily created singleton. The unsynchronized first check skips locking once built; the field
     * is volatile, so that check never sees a partly built manager.
     */
    public static DataSourceManager getInstance() {
        if (instance == null) {
            synchronized (DataSourceManager.class) {
                if (instance == null) {
                    instance = new DataSourceManager();
                }
            }
        }

        return instance;
    }

    /**
     * Returns 0 for an id that has no stored count.
     */
    public int getDatasourceTotalCount(final int dataSourceId) {
        return datasourceTotalCount.get(dataSourceId, 0);
    }

    /**
     * Always passes true for cached data, so a remote source with no connection is written through
     * the offline backend. On success, listeners get the new record key and a read-only view of
     * the caller's map.
     */
    public DataSourceAddResult add(final int dataSourceId, final Map<String, String> values) throws Exception {
        Implementation implementation = getImplementation(dataSourceId, true);

        final DataSourceAddResult result = implementation.add(dataSourceId, values);

        if (result.isSuccess()) {
            notifyListeners(dataSourceId, DataSourceInvalidateListener.Reason.RECORD_ADDED, Collections.singletonList(result.getSnappiiPrimaryKey()), Collections.unmodifiableMap(values));
        }

        return result;
    }

    public DataSourceAddResult add(final AddDataQuery query) throws Exception {
        final int dataSourceId = query.getDataSourceId();
        // Unlike the overload above, the query decides whether the offline backend may be used.
        Implementation implementation = getImplementation(dataSourceId, query.isCanBePerformedOnCachedData());

        final DataSourceAddResult result = implementation.add(query);

        if (result.isSuccess()) {
            notifyListeners(dataSourceId, DataSourceInvalidateListener.Reason.RECORD_ADDED, Collections.singletonList(result.getSnappiiPrimaryKey()), Collections.unmodifiableMap(query.getValues()));
        }

        return result;
    }

    /**
     * Throws IllegalArgumentException for an unknown id. DynamoDB geotracking sources, and the
     * geotracking sources kept in one, always use their own backend, whatever the connectivity.
     * Other remote sources use the offline backend only when there is no connection and the query
     * allows cached data. Any non-remote source is local.
     */
    private Implementation getImplementation(final int dataSourceId, final boolean canBePerformedOnCachedData) throws Exception {
        DataSource dataSource = SnappiiApplication.getConfig().getDataSourceById(dataSourceId);
        if (dataSource == null) {
            throw new IllegalArgumentException("Datasource with id = " + dataSourceId + " not found");
        }
        if (dataSource.isRemote()) {
            // A remote GEOTRACKING source goes to the DynamoDB backend even with no connection,
            // because this branch is tested before connectivity.
            if(dataSource.getType() == DataSource.Type.GEOTRACKING_DYNAMO_DB || dataSource.getType() == DataSource.Type.GEOTRACKING){
                return dynamoDbImplementation;
            } else if (!Utils.isConnected() && canBePerformedOnCachedData) {
                return remoteOfflineImplementation;
            } else {
                return remoteImplementation;
            }
        } else {
            return localImplementation;
        }
    }

    /**
     * Maps a type straight to a backend and ignores connectivity. RUNTIME and GLOBAL both go to
     * the online remote backend. Any other value returns null, so the deprecated callers below
     * would throw a NullPointerException for it.
     */
    private Implementation getImplementationForType(DataSourceType type) {
        switch (type) {
            case LOCAL:
                return localImplementation;
            case RUNTIME:
            case GLOBAL:
                return remoteImplementation;
            case SHADOW:
                return shadowImplementation;
            default:
                return null;
        }
    }

    /**
     * Sends RECORD_ADDED with an empty key list and empty values. Listeners get a signal to
     * refresh the whole source rather than the details of one record.
     */
    public void syncDatasourceWithListeners(int dataSourceId) {
        notifyListeners(dataSourceId, DataSourceInvalidateListener.Reason.RECORD_ADDED, new ArrayList<String>(), new HashMap<String, String>());
    }

    /**
     * Uses the same cached-data rule as add(int, Map). Listeners get only the removed key and an
     * empty values map.
     */
    public DataSourceRemoveResult remove(final int dataSourceId, final String snappiiPrimaryKey) throws Exception {
        Implementation implementation = getImplementation(dataSourceId, true);

        final DataSourceRemoveResult removeResult = implementation.remove(dataSourceId, snappiiPrimaryKey);

        if (removeResult.isSuccess()) {
            notifyListeners(dataSourceId, DataSourceInvalidateListener.Reason.RECORD_DELETED, Collections.singletonList(snappiiPrimaryKey), new HashMap<String, String>());
        }
        return removeResult;
    }

    /**
     * Never throws. Any failure, including an unknown id, is logged and turned into an
     * unsuccessful result. On success, listeners get the keys the backend reports as affected.
     */
    public DataSourceRemoveResult removeSync(final RemoveDataQuery query) {
        DataSourceRemoveResult result = null;
        try {
            result = getImplementation(query.getDataSourceId(), query.isCanBePerformedOnCachedData()).remove(query);
            if (result.isSuccess()) {
                notifyListeners(query.getDataSourceId(), DataSourceInvalidateListener.Reason.RECORD_DELETED, result.getAffectedPrimaryKeys(), new HashMap<String, String>());
            }
        } catch (Exception e) {
            Timber.e(e);
            result = new DataSourceRemoveResult();
            result.setSuccess(false);
        }
        return result;
    }

    /**
     * Passes field and value to the backend. Listeners are told about the affected keys the
     * backend returns, which may be none.
     */
    public DataSourceRemoveResult removeAll(final int dataSourceId, final String field, final String value) throws Exception {
        Implementation implementation = getImplementation(dataSourceId, true);

        final DataSourceRemoveResult removeResult = implementation.removeAll(dataSourceId, field, value);

        if (removeResult.isSuccess()) {
            notifyListeners(dataSourceId, DataSourceInvalidateListener.Reason.RECORD_DELETED, removeResult.getAffectedPrimaryKeys(), new HashMap<String, String>());
        }
        return removeResult;
    }

    /**
     * Runs selectSync on an AsyncTask background thread. A result or a thrown exception travels as
     * one Object to onPostExecute on the main thread, which calls onError or onSuccess. With a
     * null handler the query still runs and its result is dropped.
     */
    public void select(final SelectDataQuery query, final AsyncHandler<DataSourceSelectResult> handler) {
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                Object result;
                try {
                    result = selectSync(query);
                } catch (Exception e) {
                    Timber.e(e);
                    // The exception is returned as the task result so it can reach onPostExecute
                    // on the main thread.
                    result = e;
                }
                return result;
            }

            @Override
            protected void onPostExecute(Object result) {
                if (handler != null) {
                    if (result instanceof Exception) {
                        handler.onError((Exception) result);
                    } else {
                        handler.onSuccess((DataSourceSelectResult) result);
                    }
                }
            }
        }.execute();
    }

    /**
     * Exceptions reach the caller, including IllegalArgumentException for an unknown id. Reads
     * notify no listeners.
     */
    public DataSourceSelectResult selectSync(final SelectDataQuery query) throws Exception {
        return getImplementation(query.getDataSourceId(), query.isCanBePerformedOnCachedData()).select(query);
    }

    /**
     * Catches every exception and returns an unsuccessful result instead. Unlike update(Integer,
     * String, Map, boolean), this path notifies no listeners.
     */
    public DataSourceUpdateResult update(final UpdateDataQuery query) {
        DataSourceUpdateResult result = null;
        try {
            result = getImplementation(query.getDataSourceId(), query.isCanBePerformedOnCachedData()).update(query);
        } catch (Exception e) {
            Timber.e(e);
            result = new DataSourceUpdateResult();
            result.setSuccess(false);
        }
        return result;
    }

    @Deprecated
    public DataSourceSelectResult selectSync(final SelectDataQuery query, final DataSourceType type) throws Exception {
        return getImplementationForType(type).select(query);
    }

    @Deprecated
    public DataSourceRemoveResult remove(final int dataSourceId, final String snappiiPrimaryKey, final DataSourceType type) throws Exception {
        return getImplementationForType(type).remove(dataSourceId, snappiiPrimaryKey);
    }

    /**
     * Same as the four-argument overload with withNotify set to true.
     */
    public DataSourceUpdateResult update(final Integer dataSourceId, final String snappiiPrimaryKey, final Map<String, String> values) throws Exception {
        return update(dataSourceId, snappiiPrimaryKey, values, true);
    }

    /**
     * Passing false for withNotify skips notification, for example when a caller does several
     * writes. Listeners get the caller's values map itself, not the read-only view that add
     * passes.
     */
    public DataSourceUpdateResult update(final Integer dataSourceId, final String snappiiPrimaryKey, final Map<String, String> values, boolean withNotify) throws Exception {
        Implementation implementation = getImplementation(dataSourceId, true);

        final DataSourceUpdateResult result = implementation.update(dataSourceId, snappiiPrimaryKey, values);

        if (withNotify && result.isSuccess()) {
            notifyListeners(dataSourceId, DataSourceInvalidateListener.Reason.RECORD_UPDATED, Collections.singletonList(snappiiPrimaryKey), values);
        }

        return result;
    }

    /**
     * Groups the queries by backend, sends one packed request to each backend, and merges the
     * results of every group into one result keyed by the caller's query ids. A query whose
     * backend cannot be resolved has no entry in the result. An IOException from any backend
     * reaches the caller, and results already merged are lost.
     */
    public DataSourcePackedRequestResult packedRequest(final PackedDataQuery packedDataQuery) throws IOException {
        final Map<Implementation, Map<String, DataQueryBase>> implementationMap = getPackedImplementationMap(packedDataQuery);

        final DataSourcePackedRequestResult packedRequestResult = new DataSourcePackedRequestResult();

        for (Implementation implementation : implementationMap.keySet()) {
            final Map<String, DataQueryBase> queryMap = implementationMap.get(implementation);
            final DataSourcePackedRequestResult result = implementation.packedRequest(queryMap);
            synchronized (packedRequestResult) {
                for (String id : result.getResultsMap().keySet()) {
                    final DataSourceOperationResult operationResult = result.getResultsMap().get(id);
                    packedRequestResult.setResultFor(id, operationResult);
                }
            }
        }
        synchronized (implementationMap) {
            implementationMap.clear();
        }

        return packedRequestResult;
    }

    /**
     * Each backend is a single object held in a field, so all queries that resolve to it fall into
     * one inner map keyed by the caller's query id. Example: ids a and b on local sources and c on
     * a remote source give two groups, {a, b} and {c}.
     */
    private Map<Implementation, Map<String, DataQueryBase>> getPackedImplementationMap(final PackedDataQuery packedDataQuery) {
        final Map<Implementation, Map<String, DataQueryBase>> implementationMap = new HashMap<>();

        final Map<String, DataQueryBase> queries = packedDataQuery.getQueries();
        for (String id : queries.keySet()) {
            final DataQueryBase dataQueryBase = queries.get(id);
            Implementation implementation;
            try {
                implementation = getImplementation(dataQueryBase.getDataSourceId(), dataQueryBase.isCanBePerformedOnCachedData());
                if (!implementationMap.containsKey(implementation)) {
                    implementationMap.put(implementation, new HashMap<String, DataQueryBase>());
                }
                implementationMap.get(implementation).put(id, dataQueryBase);
            } catch (Exception e) {
                // An unknown data-source id is only logged here, so its query is silently left out
                // of the packed request.
                Timber.e(e);
            }
        }
        return implementationMap;
    }

    /**
     * Sends the records of remote data sources added, changed or removed offline to the server,
     * oldest first, on the calling thread. A change the server took or refused is done (a record
     * added offline then leaves the offline copy under its own key); a network failure stops, and
     * what is left waits for the next time. The lists of each data source sent to are told once.
     */
    public void sendOfflineChanges() {
        // A LinkedHashSet so that each data source is notified once, in the order its first change
        // was handled.
        Set<Integer> sent = new LinkedHashSet<>();
        for (OfflineChanges.Change change : OfflineChanges.load()) {
            try {
                if (change.kind == OfflineChanges.Kind.ADD) {
                    remoteImplementation.add(change.dataSourceId, change.values);
                } else if (change.kind == OfflineChanges.Kind.UPDATE) {
                    remoteImplementation.update(change.dataSourceId, change.key, change.values);
                } else {
                    remoteImplementation.remove(change.dataSourceId, change.key);
                }
            } catch (NetworkException e) {
                Timber.e(e, "offline changes wait");
                break;
            } catch (Exception e) {
                // Any other failure counts as refused and falls through to forget, so that change
                // is never retried.
                Timber.e(e, "offline change refused");
            }
            OfflineChanges.forget(change);
            if (change.kind == OfflineChanges.Kind.ADD) {
                try {
                    // The change is already forgotten by this point, so a failure here is only
                    // logged and the offline copy stays in the shadow store.
                    shadowImplementation.forget(change.dataSourceId, Collections.singletonList(change.key));
                } catch (SQLException e) {
                    Timber.e(e);
                }
            }
            sent.add(change.dataSourceId);
        }
        // Also runs after a network break, but only for the sources whose changes were handled
        // before the failure.
        for (int dataSourceId : sent) {
            syncDatasourceWithListeners(dataSourceId);
        }
    }

    /**
     * Clears the shadow backend's local rows for this source. A SQLException is logged at debug
     * level and becomes an unsuccessful result instead of being thrown.
     */
    public DataSourceRemoveResult removeSqlRemoveDataLocally(final Integer dataSourceId) {
        DataSourceRemoveResult removeResult = null;
        try {
            removeResult = shadowImplementation.clearSqlRemoteLocalData(dataSourceId);
        } catch (SQLException e) {
            Timber.d(e);
            removeResult = new DataSourceRemoveResult();
            removeResult.setSuccess(false);
        }
        return removeResult;
    }

    /**
     * Clears the local, remote and remote-offline backends. The shadow and DynamoDB backends are
     * not cleared here, and the shared TTL cache is cleared only by clearMemoryCache.
     */
    public void clearCache() {
        localImplementation.clearCache();
        remoteImplementation.clearCache();
        remoteOfflineImplementation.clearCache();
    }

    public void clearMemoryCache() {
        cache.clear();
    }

    /**
     * With no ids, the listener is registered for every id in the config at the time of the call,
     * so sources configured later are not covered. containsEntry stops duplicate registrations,
     * and null ids are skipped.
     */
    public void registerInvalidateListener(final DataSourceInvalidateListener dataSourceInvalidateListener, final Integer... dataSourceIds) {
        synchronized (dataSourceInvalidateListeners) {
            if (dataSourceIds.length == 0) {
                Map<Integer, DataSource> dataSources = SnappiiApplication.getConfig().getDataSources();
                for (Map.Entry<Integer, DataSource> dataSourceEntry : dataSources.entrySet()) {
                    if (!dataSourceInvalidateListeners.containsEntry(dataSourceEntry.getKey(), dataSourceInvalidateListener))
                        dataSourceInvalidateListeners.put(dataSourceEntry.getKey(), dataSourceInvalidateListener);
                }
            } else {
                for (Integer id : dataSourceIds) {
                    if (id != null && !dataSourceInvalidateListeners.containsEntry(id, dataSourceInvalidateListener))
                        dataSourceInvalidateListeners.put(id, dataSourceInvalidateListener);
                }
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    public void unregisterInvalidateListener(final DataSourceInvalidateListener dataSourceInvalidateListener, Integer... dataSourceIds) {
        synchronized (dataSourceInvalidateListeners) {
            // With no ids, this removes every entry of the listener from the values view. With no
            // ids and a null config, the loop below runs zero times and nothing is removed.
            if (dataSourceIds.length == 0 && SnappiiApplication.getConfig() != null)
                dataSourceInvalidateListeners.values().removeAll(Collections.singleton(dataSourceInvalidateListener));
            else {
                // Removes only this listener's entry for each id and skips null ids. Other
                // listeners on the same id stay registered.
                for (Integer id : dataSourceIds) {
                    if (id != null)
                    dataSourceInvalidateListeners.remove(id, dataSourceInvalidateListener);
                }
            }
        }
    }

    /**
     * Package-private so that other classes in this package can raise notifications. Listeners run
     * on whatever thread made the change, for example the AsyncTask thread or the caller of
     * sendOfflineChanges, and they run while the multimap lock is held.
     */
    void notifyListeners(final int dataSourceId, final DataSourceInvalidateListener.Reason reason, final List<String> snappiiPrimaryKeys, final Map<String, String> values) {
        synchronized (dataSourceInvalidateListeners) {
            final Collection<DataSourceInvalidateListener> dataSourceInvalidateListeners = this.dataSourceInvalidateListeners.get(dataSourceId);
            if (dataSourceInvalidateListeners != null) {
                for (DataSourceInvalidateListener dataSourceInvalidateListener : dataSourceInvalidateListeners) {
                    dataSourceInvalidateListener.onDataSourceInvalidated(dataSourceId, reason, snappiiPrimaryKeys, values);
                }
            }
        }
    }
}
