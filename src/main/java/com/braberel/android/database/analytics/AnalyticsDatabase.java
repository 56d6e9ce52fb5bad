/*
 * Keeps one SQLite file with the event and timing tables, reached through a single shared helper
 * from getInstance. The schema strings come from Event.Table and Timing.Table. onCreate builds
 * both tables when a connection first opens, and a version change drops and rebuilds them. The
 * insert, update, delete and query wrappers open the writable database on each call and accept
 * only those two table names.
 */
package com.braberel.android.database.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.braberel.android.logging.AppLogger;

public class AnalyticsDatabase extends SQLiteOpenHelper {

    private static final String TAG = AnalyticsDatabase.class.getSimpleName();

    /**
     * Lazily created shared helper: null until the first getInstance call, and null again after
     * clearInstance.
     */
    private static AnalyticsDatabase instance;
    private static final String DATABASE_NAME = "analytics";
    private static final int DATABASE_VERSION = 1;

    private final AppLogger logger = new AppLogger(TAG);

    private AnalyticsDatabase(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Keeps only the application context, so the helper does not hold the Activity or Service
     * passed in. Later calls ignore their argument and return the existing helper.
     */
    public static AnalyticsDatabase getInstance(final Context context) {
        if (instance == null) {
            instance = new AnalyticsDatabase(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Only drops the reference, and the next getInstance builds a fresh helper. The old helper is
     * not closed here.
     */
    public static void clearInstance() {
        instance = null;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        logger.verbose("onCreate - " + db);
        db.execSQL(Event.Table.CREATE_TABLE);
        db.execSQL(Timing.Table.CREATE_TABLE);
    }

    /**
     * Drops both tables and recreates them, so every stored event and timing is lost on any
     * version change.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        logger.verbose("onUpgrade - " + db + " from " + oldVersion + " to " + newVersion);
        db.execSQL(Event.Table.DROP_TABLE);
        db.execSQL(Timing.Table.DROP_TABLE);
        onCreate(db);
    }

    /**
     * Runs raw SQL with bound arguments and skips the table-name check the other wrappers apply.
     * Event relies on it for its combined insert-or-add statement.
     */
    public void execSQL(final String sql, final String[] bindArgs) {
        final SQLiteDatabase database = getWritableDatabase();
        database.execSQL(sql, bindArgs);
    }

    public long insert(final String table, final ContentValues values) {
        final SQLiteDatabase database = getWritableDatabase();
        // A table name outside the two known ones falls through to the exception below. A null
        // name makes the string switch throw NullPointerException.
        switch (table) {
            case Timing.Table.NAME:
            case Event.Table.NAME: {
                return database.insert(table, null, values);
            }
        }
        throw new IllegalArgumentException("unkown table: " + table);
    }

    public int update(final String table, final ContentValues values, final String selection,
            final String[] selectionArgs) {
        final SQLiteDatabase database = getWritableDatabase();
        switch (table) {
            case Timing.Table.NAME:
            case Event.Table.NAME: {
                return database.update(table, values, selection, selectionArgs);
            }
        }
        throw new IllegalArgumentException("unkown table: " + table);
    }

    public int delete(final String table, final String selection, final String[] selectionArgs) {
        final SQLiteDatabase database = getWritableDatabase();
        switch (table) {
            case Timing.Table.NAME:
            case Event.Table.NAME: {
                return database.delete(table, selection, selectionArgs);
            }
        }
        throw new IllegalArgumentException("unkown table: " + table);
    }

    public Cursor query(final String table, final String[] projection, final String selection,
            final String[] selectionArgs, final String sortOrder, final String limit) {
        final SQLiteDatabase database = getWritableDatabase();
        switch (table) {
            case Timing.Table.NAME:
            case Event.Table.NAME: {
                // Grouping and having are always null. The returned cursor belongs to the caller,
                // who must close it.
                return database.query(table, projection, selection, selectionArgs, null, null,
                        sortOrder, limit);
            }
        }
        throw new IllegalArgumentException("unkown table: " + table);
    }

}
