/*
 * Opens the queued-submission database and creates its single FormSubmitTaskRecord table on first
 * open. getRecordDao is the way callers read and write the queued rows.
 */
package com.solrafen.snappii.database.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import timber.log.Timber;

/**
 * Open helper for the "OutgoingForms" database: submissions that still have to be sent.
 */
public class FormSubmitTaskHelper extends OrmLiteSqliteOpenHelper {

    public FormSubmitTaskHelper(Context context) {
        // Schema version 1, and onUpgrade below does nothing for any version change.
        super(context, "OutgoingForms", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // A failure is only logged, so the database still opens without the table.
            TableUtils.createTable(connectionSource, FormSubmitTaskRecord.class);
        } catch (SQLException e) {
            Timber.e(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    public Dao<FormSubmitTaskRecord, Integer> getRecordDao() throws SQLException {
        return getDao(FormSubmitTaskRecord.class);
    }
}
