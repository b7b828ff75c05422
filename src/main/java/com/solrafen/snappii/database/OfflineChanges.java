/*
 * Keeps the pending changes in SharedPreferences as one Gson-serialized list, loading and
 * rewriting the whole list on every call. record merges a new write into the entry for the same
 * data source and key, forget drops an entry once it is sent, and load hands the list to the
 * sender. All three are synchronized on the class, so one read-modify-write cannot interleave with
 * another.
 */
package com.solrafen.snappii.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrafen.snappii.SnappiiApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The records of remote data sources added, changed or removed while offline
 * (RemoteOfflineImplementation), kept on the device, oldest first, until they reach the server
 * (DataSourceManager.sendOfflineChanges). A record has one change: a later one merges into it.
 */
class OfflineChanges {
    enum Kind {ADD, UPDATE, REMOVE}

    static class Change {
        Kind kind;
        int dataSourceId;
        String key;
        Map<String, String> values = new HashMap<>();
    }

    private static final String PREFS = "offlineChanges";

    static synchronized void record(Kind kind, int dataSourceId, String key, Map<String, String> values) {
        List<Change> changes = load();
        Change kept = null;
        for (Change change : changes) {
            // The loop keeps the last match without breaking. ADD followed by UPDATE stays ADD
            // with the values merged, UPDATE followed by REMOVE becomes REMOVE, and REMOVE
            // followed by UPDATE stays REMOVE; later values overwrite earlier ones field by field.
            if (change.dataSourceId == dataSourceId && change.key.equals(key)) {
                kept = change;
            }
        }
        if (kept == null) {
            kept = new Change();
            kept.kind = kind;
            kept.dataSourceId = dataSourceId;
            kept.key = key;
            changes.add(kept);
        } else if (kind == Kind.REMOVE && kept.kind == Kind.ADD) {
            // added and removed offline: the server never hears of it
            changes.remove(kept);
        } else if (kind == Kind.REMOVE) {
            kept.kind = Kind.REMOVE;
        }
        // REMOVE passes null values, so a removed record keeps the values it had earlier.
        if (values != null) {
            kept.values.putAll(values);
        }
        save(changes);
    }

    static synchronized List<Change> load() {
        List<Change> changes = new Gson().fromJson(prefs().getString(PREFS, null), new TypeToken<List<Change>>() {
        }.getType());
        // Gives an empty list when nothing has been saved yet.
        return changes != null ? changes : new ArrayList<Change>();
    }

    static synchronized void forget(Change sent) {
        List<Change> changes = load();
        for (Change change : changes) {
            if (change.dataSourceId == sent.dataSourceId && change.key.equals(sent.key)) {
                changes.remove(change);
                break;
            }
        }
        save(changes);
    }

    private static void save(List<Change> changes) {
        // commit writes synchronously, so the list is on disk before record or forget returns.
        prefs().edit().putString(PREFS, new Gson().toJson(changes)).commit();
    }

    private static SharedPreferences prefs() {
        return SnappiiApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
