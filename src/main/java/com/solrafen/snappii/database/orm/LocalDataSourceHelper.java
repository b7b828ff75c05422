/*
 * Serves the on-device data-source records through one shared, reference-counted helper. getHelper
 * creates it once and counts each caller, and close releases it only when the count returns to
 * zero. Lookups go through a DAO created lazily. add picks the next free negative key, and update
 * merges new values into the record's JSON map while updateOrCreate replaces that map. Keys are
 * matched within one data source, so the same key may exist in several data sources.
 */
package com.solrafen.snappii.database.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import timber.log.Timber;

/**
 * Open helper for the "LocalDataSource" database, the records of data sources that live on the
 * device; the twin of ShadowDataSourceHelper, shared and reference-counted the same way. Records
 * added on the device get negative keys from -100 down, so the records the server holds for such
 * a data source keep theirs.
 */
public class LocalDataSourceHelper extends OrmLiteSqliteOpenHelper implements DataSourceHelperImpl<DataSourceRecord> {
    /**
     * Counts getHelper calls not yet matched by close; the database closes when it reaches zero.
     */
    private static AtomicInteger usageCounter = new AtomicInteger(0);
    /**
     * The shared instance, reset to null on the final close so the next getHelper builds a new
     * one.
     */
    private static LocalDataSourceHelper helper = null;
    private Dao<LocalDataSourceRecord, Integer> localDataSourceDao;

    public LocalDataSourceHelper(Context context) {
        super(context, "LocalDataSource", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, LocalDataSourceRecord.class);
        } catch (SQLException e) {
            Timber.e(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    /**
     * Synchronized so concurrent first calls create and store a single DAO reference.
     */
    private synchronized Dao<LocalDataSourceRecord, Integer> getLocalDataSourceDao() throws SQLException {
        if (localDataSourceDao == null) {
            localDataSourceDao = getDao(LocalDataSourceRecord.class);
        }
        return localDataSourceDao;
    }

    /**
     * Casts each key of the data source to an integer and takes the smallest. Any failure is
     * logged and returns 0, which add treats as "no negative key yet".
     */
    private int getMinSnappiiPrimaryKey(int dataSourceId) {
        try {
            return (int) getLocalDataSourceDao().queryRawValue(
                    "SELECT MIN(CAST(snappiiPrimaryKey AS INT)) FROM LocalData WHERE dataSourceId = ?",
                    String.valueOf(dataSourceId));
        } catch (Exception e) {
            Timber.e(e, "getMinSnappiiPrimaryKey: ");
            return 0;
        }
    }

    /**
     * Shared by both add paths: stamps the current time and writes the fields as JSON; a create
     * that reports any row count other than 1 throws.
     */
    private String add(int dataSourceId, String snappiiPrimaryKey, int snappiiUserId, Map<String, String> fields) throws SQLException {
        LocalDataSourceRecord record = new LocalDataSourceRecord();
        record.setDataSourceId(dataSourceId);
        record.setSnappiiUserId(snappiiUserId);
        record.setSnappiiPrimaryKey(snappiiPrimaryKey);
        record.setSnappiiLastUpdate(Calendar.getInstance().getTime());
        record.setDataMap(fields);
        if (getLocalDataSourceDao().create(record) == 1) {
            return snappiiPrimaryKey;
        }
        throw new SQLException("Can`t add local record");
    }

    @Override
    public String add(int dataSourceId, int snappiiUserId, Map<String, String> fields) throws SQLException {
        int key = getMinSnappiiPrimaryKey(dataSourceId);
        // Example: smallest key -103 gives -104; smallest 5, 0 or a failed lookup gives -100, so
        // device keys stay at -100 and below.
        return add(dataSourceId, Integer.toString(key < 0 ? key - 1 : -100), snappiiUserId, fields);
    }

    @Override
    public DataSourceRecord update(int dataSourceId, int snappiiUserId, String snappiiPrimaryKey, Map<String, String> newData) throws SQLException {
        // selectOne returns null unless exactly one row matches, so a missing key throws below.
        LocalDataSourceRecord record = selectOne(dataSourceId, snappiiPrimaryKey);
        if (record != null) {
            record.setSnappiiLastUpdate(Calendar.getInstance().getTime());
            record.setSnappiiUserId(snappiiUserId);
            // Merge example: stored {a:1, b:2} with newData {b:3} becomes {a:1, b:3}; keys absent
            // from newData keep their values.
            Map<String, String> updatedValues = new HashMap<>(record.getDataMap());
            updatedValues.putAll(newData);
            record.setDataMap(updatedValues);
            if (getLocalDataSourceDao().update(record) == 1) {
                return record;
            }
        }
        throw new SQLException("Can`t update local record");
    }

    @Override
    public void updateOrCreate(int dataSourceId, int snappiiUserId, String snappiiPrimaryKey, Map<String, String> listOfNewData) throws SQLException {
        LocalDataSourceRecord record = selectOne(dataSourceId, snappiiPrimaryKey);
        if (record != null) {
            record.setSnappiiUserId(snappiiUserId);
            record.setSnappiiLastUpdate(Calendar.getInstance().getTime());
            // Unlike update, this replaces the whole field map; keys missing from listOfNewData
            // are dropped.
            record.setDataMap(listOfNewData);
            getLocalDataSourceDao().update(record);
        } else {
            // A missing record is added under the caller's key, not a generated negative one.
            add(dataSourceId, snappiiPrimaryKey, snappiiUserId, listOfNewData);
        }
    }

    @Override
    public List<DataSourceRecord> select(int dataSourceId) throws SQLException {
        QueryBuilder<LocalDataSourceRecord, Integer> queryBuilder = getLocalDataSourceDao().queryBuilder();
        queryBuilder.where().eq("dataSourceId", dataSourceId);
        // Copied into a new list to give the interface's element type.
        return new ArrayList<DataSourceRecord>(queryBuilder.query());
    }

    private LocalDataSourceRecord selectOne(int dataSourceId, String snappiiPrimaryKey) throws SQLException {
        QueryBuilder<LocalDataSourceRecord, Integer> queryBuilder = getLocalDataSourceDao().queryBuilder();
        // SelectArg passes the key as a bound parameter rather than text in the SQL.
        queryBuilder.where().eq("dataSourceId", dataSourceId)
                .and().eq("snappiiPrimaryKey", new SelectArg(snappiiPrimaryKey));
        List<LocalDataSourceRecord> result = queryBuilder.query();
        // Zero or several matches both give null.
        return result.size() == 1 ? result.get(0) : null;
    }

    @Override
    public void remove(int dataSourceId, List<String> listOfPK) throws SQLException {
        // An empty key list deletes nothing and issues no query.
        if (listOfPK.isEmpty()) {
            return;
        }
        List<SelectArg> keys = new ArrayList<>();
        for (String pk : listOfPK) {
            keys.add(new SelectArg(pk));
        }
        DeleteBuilder<LocalDataSourceRecord, Integer> deleteBuilder = getLocalDataSourceDao().deleteBuilder();
        // Only keys within this data source are deleted; keys not found are passed over.
        deleteBuilder.where().in("snappiiPrimaryKey", keys.toArray())
                .and().eq("dataSourceId", dataSourceId);
        deleteBuilder.delete();
    }

    @Override
    public void clear(int dataSourceId) throws SQLException {
        DeleteBuilder<LocalDataSourceRecord, Integer> deleteBuilder = getLocalDataSourceDao().deleteBuilder();
        deleteBuilder.where().eq("dataSourceId", dataSourceId);
        deleteBuilder.delete();
    }

    @Override
    public void clearAll() throws SQLException {
        // Empties the table for every data source, unlike clear.
        TableUtils.clearTable(connectionSource, LocalDataSourceRecord.class);
    }

    /**
     * Holds the application context so the shared helper does not keep a shorter-lived context
     * alive. Each call increments the count and must be paired with one close.
     */
    public static synchronized LocalDataSourceHelper getHelper(Context context) {
        if (helper == null) {
            helper = new LocalDataSourceHelper(context.getApplicationContext());
        }
        usageCounter.incrementAndGet();
        return helper;
    }

    @Override
    public <V> V callBatchTasks(BatchCallable<V> callable) throws Exception {
        // OrmLite runs the wrapped work as one batch through the DAO's connection; an exception
        // from the callable propagates.
        return getLocalDataSourceDao().callBatchTasks(callable::call);
    }

    @Override
    public void close() {
        // Locks on the class, the same lock the static synchronized getHelper uses, so the
        // decrement and the reset cannot interleave with a new getHelper.
        synchronized (LocalDataSourceHelper.class) {
            if (usageCounter.decrementAndGet() == 0) {
                super.close();
                helper = null;
            }
        }
    }
}
