/*
 * Keeps serialized form values in an ORMLite SQLite database named "FormValues". Each row holds
 * one SFormValue for a pair of form id and data-source item key. Callers get one shared instance
 * from getHelper and must match every getHelper with a close, because a static counter decides
 * when the database really closes. save, the two deletes and selectOne all go through one DAO that
 * is built on first use. Any schema version change drops the table and recreates it empty.
 */
package com.solrafen.snappii.database.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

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
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import timber.log.Timber;

public class SaveFormValueHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Counts getHelper calls that close has not yet balanced; the database closes only when it
     * falls back to zero.
     */
    private static AtomicInteger usageCounter = new AtomicInteger(0);
    private static SaveFormValueHelper helper = null;
    /**
     * Built by the first getDao call and reused after that.
     */
    private Dao<SaveFormValueRecord, Integer> dao;

    public SaveFormValueHelper(Context context) {
        // Schema version 9 is passed to the base helper; raising it sends existing installs
        // through onUpgrade, which wipes all saved values.
        super(context, "FormValues", null, 9);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // A failure is only logged, not rethrown, so a missing table shows up later as an
            // error in the first DAO call.
            TableUtils.createTable(connectionSource, SaveFormValueRecord.class);
        } catch (SQLException e) {
            Timber.e(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true argument ignores errors such as the table being absent, so the drop
            // followed by onCreate also works on a partly built database.
            TableUtils.dropTable(connectionSource, SaveFormValueRecord.class, true);
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            Timber.e(e);
        }
    }

    /**
     * The platform default throws on a downgrade; this empty override opens a newer file under the
     * older version as it stands.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private Dao<SaveFormValueRecord, Integer> getDao() throws SQLException {
        if (dao == null) {
            dao = getDao(SaveFormValueRecord.class);
        }
        return dao;
    }

    public static synchronized SaveFormValueHelper getHelper(Context context) {
        if (helper == null) {
            // The application context keeps the long-lived static instance from holding on to an
            // activity.
            helper = new SaveFormValueHelper(context.getApplicationContext());
        }
        // The counter rises on every call, the first one included, so each caller owes exactly one
        // close.
        usageCounter.incrementAndGet();
        return helper;
    }

    @Override
    public void close() {
        // Only the last holder closes the database; clearing the static makes the next getHelper
        // build a fresh helper. Locked as getHelper is, so it never hands out a closing helper.
        synchronized (SaveFormValueHelper.class) {
            if (usageCounter.decrementAndGet() == 0) {
                super.close();
                helper = null;
            }
        }
    }

    public SaveFormValueRecord save(SaveFormValueRecord record) throws SQLException {
        // createOrUpdate inserts when no row has the record's id and updates it otherwise. The id
        // is composed from formId and the item key, so saving the same pair again overwrites it. A
        // changed-line count other than 1 is reported as a failure.
        int count = getDao().createOrUpdate(record).getNumLinesChanged();
        if (count == 1) {
            return record;
        } else {
            throw new SQLException("Can`t add local record");
        }
    }

    public int delete(String formId, String dataSourceItemPrimaryKey) throws SQLException {
        DeleteBuilder<SaveFormValueRecord, Integer> deleteBuilder = getDao().deleteBuilder();
        deleteBuilder.where()
                .eq("formId", new SelectArg(formId))
                .and()
                .eq("dataSourceItemPrimaryKey", new SelectArg(dataSourceItemPrimaryKey));
        PreparedDelete<SaveFormValueRecord> preparedDelete = deleteBuilder.prepare();

        // Returns the number of rows removed, which is 0 when no row has that pair.
        return getDao().delete(preparedDelete);
    }

    public SaveFormValueRecord delete(SaveFormValueRecord saveFormValueRecord) throws SQLException {
        // Deletes by the record's id and returns the same object whether or not a row matched.
        getDao().delete(saveFormValueRecord);

        return saveFormValueRecord;
    }

    public SaveFormValueRecord selectOne(String formId, String dataSourceItemPrimaryKey) throws SQLException {
        QueryBuilder<SaveFormValueRecord, Integer> queryBuilder = getDao().queryBuilder();
        // The two eq clauses are pushed first, and and(2) then joins the last two into one AND.
        // This gives the same filter that delete builds with a chained and().
        Where<SaveFormValueRecord, Integer> where = queryBuilder.where();
        where.eq("formId", new SelectArg(formId));
        where.eq("dataSourceItemPrimaryKey", new SelectArg(dataSourceItemPrimaryKey));
        where.and(2);
        queryBuilder.setWhere(where);
        PreparedQuery<SaveFormValueRecord> prepare = queryBuilder.prepare();
        List<SaveFormValueRecord> result = getDao().query(prepare);
        // The unique combo allows at most one matching row, so an empty result returns null.
        if (result.size() == 1) {
            return result.get(0);
        } else {
            return null;
        }
    }
}
