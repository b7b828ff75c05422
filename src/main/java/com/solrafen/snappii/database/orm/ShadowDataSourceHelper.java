/*
 * Keeps a local ORMLite copy of data-source rows in the "ShadowDataSource" database, in the
 * ShadowData table. Each row is a string-to-string field map, keyed by a data-source id and a
 * string primary key. Rows added without a key get negative keys that count down from -100. The
 * shared instance comes from getHelper and is released by close, using the same usage-counter
 * scheme as the other helpers. Upgrading from version 3 to 4 copies the rows across, while every
 * other upgrade drops the table and starts it empty.
 */
package com.solrafen.snappii.database.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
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

public class ShadowDataSourceHelper extends OrmLiteSqliteOpenHelper implements DataSourceHelperImpl<DataSourceRecord> {
    /**
     * Counts getHelper calls that close has not yet balanced.
     */
    private static AtomicInteger usageCounter = new AtomicInteger(0);
    private static ShadowDataSourceHelper helper = null;
    /**
     * The field is volatile so that the double-checked locking in getShadowDataSourceDao never
     * lets another thread see a half-built DAO.
     */
    private volatile Dao<ShadowDataSourceRecord, Integer> shadowDataSourceDao;

    public ShadowDataSourceHelper(Context context) {
        // At schema version 4, only installs coming from version 3 keep their rows on upgrade.
        super(context, "ShadowDataSource", null, 4);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, ShadowDataSourceRecord.class);
        } catch (SQLException e) {
            Timber.e(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // The SQLiteException thrown by migrateFrom3To4 is unchecked and passes this catch, so a
        // failed migration aborts opening the database. Only ORMLite's SQLException is logged and
        // swallowed.
        try {
            // Only this exact step migrates; an upgrade from 2 to 4, for example, falls through to
            // drop and recreate.
            if (oldVersion == 3 && newVersion == 4) {
                migrateFrom3To4(database, connectionSource);
            } else {
                TableUtils.dropTable(connectionSource, ShadowDataSourceRecord.class, true);
                onCreate(database, connectionSource);
            }
        } catch (SQLException e) {
            Timber.e(e);
        }
    }

    /**
     * Rebuilds the ShadowData table under the new schema and copies the listed columns across. It
     * runs in one transaction, so a failure at any step rolls back to the old table and fails the
     * upgrade.
     */
    private void migrateFrom3To4(SQLiteDatabase database, ConnectionSource connectionSource) {
        Timber.d("Start ShadowData migrations from 3 to 4");
        database.beginTransaction();
        try {
            // rename existing table to "temp"
            String tempTableName = "ShadowDataOld";
            // Renaming keeps the old rows while createTable builds a fresh ShadowData under the
            // current schema.
            String sql = "ALTER TABLE ShadowData RENAME TO " + tempTableName;
            database.execSQL(sql);

            // create the new version of the table
            TableUtils.createTable(connectionSource, ShadowDataSourceRecord.class);

            // copy data from temp table into the new version
            sql = "INSERT INTO ShadowData (id, snappiiPrimaryKey, dataSourceId, snappiiUserId, fields, snappiiLastUpdate) "
                    + "SELECT id, snappiiPrimaryKey, dataSourceId, snappiiUserId, fields, snappiiLastUpdate"
                    + " FROM " + tempTableName;
            // Only the six listed columns are copied, so any column new in version 4 takes its
            // default in the copied rows.
            database.execSQL(sql);

            // drop the temp table
            sql = "DROP TABLE " + tempTableName;
            // The old table is dropped only after the copy has succeeded within the same
            // transaction.
            database.execSQL(sql);

            // Without this mark, endTransaction rolls back every step, the rename included.
            database.setTransactionSuccessful();
            Timber.d("Finish ShadowData migrations from 3 to 4");
        } catch (Exception e) {
            Timber.e(e);
            // Any failure is wrapped and rethrown, so the upgrade fails after the finally block
            // has rolled back.
            throw new SQLiteException("ShadowData migration from 3 to 4 failed", e);
        } finally {
            database.endTransaction();
        }
    }

    private Dao<ShadowDataSourceRecord, Integer> getShadowDataSourceDao() throws SQLException {
        if (shadowDataSourceDao == null) {
            synchronized (this) {
                if (shadowDataSourceDao == null) {
                    shadowDataSourceDao = getDao(ShadowDataSourceRecord.class);
                }
            }
        }
        return shadowDataSourceDao;
    }

    private int getMinSnappiiPrimaryKey(int dataSourceId) {
        try {
            // Builds SELECT MIN(CAST(snappiiPrimaryKey AS INT )) FROM ShadowData WHERE
            // dataSourceId=<id>. The cast makes the comparison numeric, so "-101" ranks below
            // "-100" even though the keys are stored as strings.
            StringBuilder statement = new StringBuilder("SELECT MIN(CAST(");
            statement.append("snappiiPrimaryKey").append(" AS INT )) FROM ").append("ShadowData").append(" WHERE ")
                    .append("dataSourceId").append("=").append(dataSourceId);

            // Any exception yields 0, which the generating add treats as having no negative key
            // yet.
            return (int) getShadowDataSourceDao().queryRawValue(statement.toString());
        } catch (Exception e) {
            Timber.e(e, "getMinSnappiiPrimaryKey: ");
            return 0;
        }
    }

    /**
     * Inserts using the caller's key and stamps the current time. create returns the number of
     * rows inserted, and any count other than 1 is a failure.
     */
    public String add(int dataSourceId, String snappiiPrimaryKey,
                      int snappiiUserId, Map<String, String> fields) throws SQLException {
        ShadowDataSourceRecord record = new ShadowDataSourceRecord();
        record.setDataSourceId(dataSourceId);
        record.setSnappiiUserId(snappiiUserId);
        record.setSnappiiPrimaryKey(snappiiPrimaryKey);
        record.setSnappiiLastUpdate(Calendar.getInstance().getTime());
        record.setDataMap(fields);

        int count = getShadowDataSourceDao().create(record);

        if (count == 1) {
            return record.getSnappiiPrimaryKey();
        } else {
            throw new SQLException("Can`t add local record");
        }
    }

    @Override
    public String add(int dataSourceId, int snappiiUserId, Map<String, String> fields) throws SQLException {
        String snappiiPrimaryKey;
        // With a minimum key of -100 the new key is "-101". A minimum of 0 or 5, or a failed
        // query, gives "-100".
        int key = getMinSnappiiPrimaryKey(dataSourceId);
        if (key < 0) {
            key--;
            snappiiPrimaryKey = Integer.toString(key);
        } else {
            snappiiPrimaryKey = Integer.toString(-100);
        }
        return add(dataSourceId, snappiiPrimaryKey, snappiiUserId, fields);
    }

    @Override
    public DataSourceRecord update(int dataSourceId, int snappiiUserId, String snappiiPrimaryKey,
                                   Map<String, String> newData) throws SQLException {
        // The existing map is copied and then overlaid with newData, so keys absent from newData
        // survive. For example, {a:1,b:2} with {b:3} becomes {a:1,b:3}. A missing row or an update
        // count other than 1 both throw.
        ShadowDataSourceRecord record = selectOne(dataSourceId, snappiiPrimaryKey);

        if (record != null) {
            record.setSnappiiLastUpdate(Calendar.getInstance().getTime());
            record.setSnappiiUserId(snappiiUserId);
            Map<String, String> records = record.getDataMap();
            Map<String, String> updatedValues = new HashMap<>(records);
            updatedValues.putAll(newData);
            record.setDataMap(updatedValues);
            int count = getShadowDataSourceDao().update(record);
            if (count == 1) {
                return record;
            }
        }
        throw new SQLException("Can`t update local record");
    }

    @Override
    public void updateOrCreate(int dataSourceId, int snappiiUserId, String snappiiPrimaryKey, Map<String, String> listOfNewData) throws SQLException {
        // The data map is replaced outright here rather than merged as update does.
        ShadowDataSourceRecord result = selectOne(dataSourceId, snappiiPrimaryKey);
        if (result != null) {
            result.setSnappiiUserId(snappiiUserId);
            result.setSnappiiLastUpdate(Calendar.getInstance().getTime());
            result.setDataMap(listOfNewData);
            getShadowDataSourceDao().update(result);

        } else {
            // An absent row is inserted under the caller's key rather than a generated negative
            // one.
            add(dataSourceId, snappiiPrimaryKey, snappiiUserId, listOfNewData);
        }
    }

    @Override
    public List<DataSourceRecord> select(int dataSourceId) throws SQLException {
        QueryBuilder<ShadowDataSourceRecord, Integer> queryBuilder = getShadowDataSourceDao().queryBuilder();
        queryBuilder.where()
                .eq("dataSourceId", dataSourceId);
        PreparedQuery<ShadowDataSourceRecord> prepare = queryBuilder.prepare();
        List<DataSourceRecord> result = new ArrayList<>();
        // A List of ShadowDataSourceRecord cannot be assigned to a List of DataSourceRecord, so
        // the rows are copied into a list of the interface type.
        result.addAll(getShadowDataSourceDao().query(prepare));
        return result;
    }

    public ShadowDataSourceRecord selectOne(int dataSourceId, String snappiiPrimaryKey) throws SQLException {
        QueryBuilder<ShadowDataSourceRecord, Integer> queryBuilder = getShadowDataSourceDao().queryBuilder();
        queryBuilder.where()
                .eq("dataSourceId", dataSourceId)
                .and()
                .eq("snappiiPrimaryKey", new SelectArg(snappiiPrimaryKey));
        PreparedQuery<ShadowDataSourceRecord> prepare = queryBuilder.prepare();

        List<ShadowDataSourceRecord> result = getShadowDataSourceDao().query(prepare);

        // Zero or several matches return null; update treats this as failure and updateOrCreate as
        // the cue to insert.
        if (result.size() == 1) {
            return result.get(0);
        } else {
            return null;
        }
    }

    @Override
    public void remove(int dataSourceId, List<String> listOfPK) throws SQLException {
        DeleteBuilder<ShadowDataSourceRecord, Integer> deleteBuilder = getShadowDataSourceDao().deleteBuilder();
        // An empty list returns without touching the table.
        if (!listOfPK.isEmpty()) {
            Where<ShadowDataSourceRecord, Integer> where = deleteBuilder.where();
            // For keys ["-101","-102"], or(2) folds the two eq clauses into one OR. and(2) then
            // joins it with the data-source test, giving (pk=-101 OR pk=-102) AND dataSourceId=id.
            for (String pk : listOfPK) {
                where.eq("snappiiPrimaryKey", new SelectArg(pk));
            }
            where.or(listOfPK.size());
            where.eq("dataSourceId", dataSourceId);
            where.and(2);
            deleteBuilder.setWhere(where);
            PreparedDelete<ShadowDataSourceRecord> prepare = deleteBuilder.prepare();
            getShadowDataSourceDao().delete(prepare);
        }
    }

    @Override
    public void clear(int dataSourceId) throws SQLException {
        DeleteBuilder<ShadowDataSourceRecord, Integer> deleteBuilder = getShadowDataSourceDao().deleteBuilder();
        deleteBuilder.where()
                .eq("dataSourceId", dataSourceId);
        PreparedDelete<ShadowDataSourceRecord> prepare = deleteBuilder.prepare();
        getShadowDataSourceDao().delete(prepare);
    }

    @Override
    public void clearAll() throws SQLException {
        // Uses the inherited connectionSource and empties the rows of every data source, unlike
        // clear, which filters by id.
        TableUtils.clearTable(connectionSource, ShadowDataSourceRecord.class);
    }

    /**
     * The application context keeps the static instance from holding on to an activity.
     */
    public static synchronized ShadowDataSourceHelper getHelper(Context context) {
        if (helper == null) {
            helper = new ShadowDataSourceHelper(context.getApplicationContext());
        }
        // Every call, the first one included, owes one matching close.
        usageCounter.incrementAndGet();
        return helper;
    }

    @Override
    public <V> V callBatchTasks(BatchCallable<V> callable) throws Exception {
        // Runs through the static helper's DAO rather than this instance, so getHelper must have
        // been called and not fully closed. The method reference adapts BatchCallable to the
        // Callable that ORMLite expects.
        return helper.getShadowDataSourceDao().callBatchTasks(callable::call);
    }

    @Override
    public void close() {
        // Only the last holder closes the database; clearing the static makes the next getHelper
        // build a fresh helper. Locked as getHelper is, so it never hands out a closing helper.
        synchronized (ShadowDataSourceHelper.class) {
            if (usageCounter.decrementAndGet() == 0) {
                super.close();
                helper = null;
            }
        }
    }
}
