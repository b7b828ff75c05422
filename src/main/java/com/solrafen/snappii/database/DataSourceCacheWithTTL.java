package com.solrafen.snappii.database;

import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.SelectDataQuery;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;

/**
 * Select results kept in memory for a while (the time to live), by what the query asks. The key
 * is taken from the query when the result is put, as callers change their query afterwards (for
 * the next page).
 */
public class DataSourceCacheWithTTL {
    /**
     * The entry keeps the data source id, so invalidate can drop entries by source without reading
     * keys.
     */
    private static class Entry {
        final int dataSourceId;
        final DataSourceSelectResult result;
        final long expires;

        Entry(int dataSourceId, DataSourceSelectResult result, long expires) {
            this.dataSourceId = dataSourceId;
            this.result = result;
            this.expires = expires;
        }
    }

    /**
     * Milliseconds, since the value is added to System.currentTimeMillis().
     */
    private final long ttl;
    private final Map<String, Entry> entries = new HashMap<>();

    public DataSourceCacheWithTTL(long ttl) {
        this.ttl = ttl;
    }

    /**
     * The key is the query's JSON followed by each request parameter as "&name=value", in list
     * order. The same parameters in another order give a different key.
     */
    private static String key(SelectDataQuery query) throws JSONException {
        StringBuilder key = new StringBuilder(query.toJson().toString());
        for (ServerRequestParam param : query.getRequestParams()) {
            key.append('&').append(param.getName()).append('=').append(param.getValue());
        }
        return key.toString();
    }

    /**
     * The result kept for the same query, or null when there is none or it has expired.
     */
    synchronized DataSourceSelectResult get(SelectDataQuery query) throws JSONException {
        String key = key(query);
        Entry entry = entries.get(key);
        if (entry == null) {
            return null;
        }
        // An entry is still served in its expiry millisecond. Expired entries are dropped only
        // when read, invalidated or cleared.
        if (entry.expires < System.currentTimeMillis()) {
            entries.remove(key);
            return null;
        }
        return entry.result;
    }

    synchronized void put(SelectDataQuery query, DataSourceSelectResult result) throws JSONException {
        // Putting the same query again replaces its entry and restarts its time to live.
        entries.put(key(query), new Entry(query.getDataSourceId(), result, System.currentTimeMillis() + ttl));
    }

    /**
     * Forgets the results of one data source, whose records changed.
     */
    synchronized void invalidate(int dataSourceId) {
        // Removal goes through the iterator so the map can change while it is walked.
        for (Iterator<Entry> it = entries.values().iterator(); it.hasNext(); ) {
            if (it.next().dataSourceId == dataSourceId) {
                it.remove();
            }
        }
    }

    public synchronized void clear() {
        entries.clear();
    }
}
