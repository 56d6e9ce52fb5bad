package com.braberel.android.database.logging;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Single SQLite file "logging" holding the app's log lines in table_logs. All callers share the one
 * instance returned by getInstance. It does not log through AppLogger itself, since every AppLogger
 * call writes here.
 */
public class LoggingDatabase extends SQLiteOpenHelper {

    private static LoggingDatabase instance;
    private static final String DATABASE_NAME = "logging";
    private static final int DATABASE_VERSION = 1;

    private LoggingDatabase(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Creates the helper on the first call only; later calls ignore their context. Synchronized,
     * because log lines are written from every thread.
     */
    public static synchronized LoggingDatabase getInstance(final Context context) {
        if (instance == null) {
            instance = new LoggingDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL(AppLog.Table.CREATE_TABLE);
    }

    /**
     * Any version change drops the table and recreates it, so stored log lines are lost on
     * upgrade.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        db.execSQL(AppLog.Table.DROP_TABLE);
        onCreate(db);
    }

    public long insert(final String table, final ContentValues values) {
        checkTable(table);
        return getWritableDatabase().insert(table, null, values);
    }

    public int delete(final String table, final String selection, final String[] selectionArgs) {
        checkTable(table);
        return getWritableDatabase().delete(table, selection, selectionArgs);
    }

    public Cursor query(final String table, final String[] projection, final String selection,
            final String[] selectionArgs, final String sortOrder) {
        checkTable(table);
        return getWritableDatabase().query(table, projection, selection, selectionArgs, null, null,
                sortOrder);
    }

    /**
     * Only table_logs is accepted. Any other name throws IllegalArgumentException before SQLite is
     * touched.
     */
    private static void checkTable(final String table) {
        if (!AppLog.Table.NAME.equals(table)) {
            throw new IllegalArgumentException("unkown table: " + table);
        }
    }
}
