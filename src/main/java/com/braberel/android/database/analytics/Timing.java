/*
 * Stores one row per timing measurement and hands the whole set to an AnalyticsSender on request.
 * logPerformance inserts a measurement through the shared AnalyticsDatabase. sendPerformanceLogs
 * reads every row with fetchAllEvents, empties the table with deleteAll and passes the list to
 * sendTimings. Unlike events, rows are never merged, so repeated measurements with the same
 * category, variable and label each keep their own row.
 */
package com.braberel.android.database.analytics;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.braberel.android.PoolApplication;
import com.braberel.android.analytics.AnalyticsSender;
import com.braberel.android.util.CursorUtil;

import java.util.ArrayList;

public class Timing {
    /**
     * AUTOINCREMENT ids only grow, so ascending id is the order rows were inserted.
     */
    public static final String DEFAULT_SORT = Columns._ID + " ASC";

    public static interface Table {

        public static final String NAME = "ga_timing";

        /**
         * There is no UNIQUE constraint, so duplicate keys are allowed. The interval defaults to 0
         * when a row is inserted without it.
         */
        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + NAME + " ("
                + Columns._ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                + Columns.CATEGORY + " TEXT,"
                + Columns.VARIABLE + " TEXT,"
                + Columns.LABEL + " TEXT,"
                + Columns.INTERVAL + " INTEGER NOT NULL DEFAULT 0"
                + ");";

        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + NAME;

    }

    public static interface Columns extends BaseColumns {
        String CATEGORY = "_category";
        String VARIABLE = "_variable";
        String LABEL = "_label";
        String INTERVAL = "_interval";
    }

    private final long mId;
    private final String mCategory;
    private final long mInterval;
    private final String mLabel;
    private final String mVariable;

    /**
     * Missing columns leave the id and interval at -1 and the strings null.
     */
    public Timing(final Cursor cursor) {
        final int idColumn = cursor.getColumnIndex(Columns._ID);
        final int categoryColumn = cursor.getColumnIndex(Columns.CATEGORY);
        final int intervalColumn = cursor.getColumnIndex(Columns.INTERVAL);
        final int labelColumn = cursor.getColumnIndex(Columns.LABEL);
        final int variableColumn = cursor.getColumnIndex(Columns.VARIABLE);

        mId = idColumn == -1 ? -1 : cursor.getLong(idColumn);
        mCategory = categoryColumn == -1 ? null : cursor.getString(categoryColumn);
        mInterval = intervalColumn == -1 ? -1 : cursor.getLong(intervalColumn);
        mLabel = labelColumn == -1 ? null : cursor.getString(labelColumn);
        mVariable = variableColumn == -1 ? null : cursor.getString(variableColumn);
    }

    public long getId() {
        return mId;
    }

    public String getCategory() {
        return mCategory;
    }

    public long getInterval() {
        return mInterval;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getVariable() {
        return mVariable;
    }

    @Override
    public String toString() {
        return "\n[id: " + mId + "][category: " + mCategory + "][label: " + mLabel + "][variable: "
                + mVariable + "][interval: " + mInterval + "]";
    }

    /**
     * Save performance to the analytics database.
     */
    public static boolean logPerformance(final String category, final String label,
            final String variable, final long interval) {
        // The keys must be the names in Columns, and AnalyticsDatabase.insert only accepts this
        // table's name.
        final ContentValues values = new ContentValues();
        values.put(Columns.CATEGORY, category);
        values.put(Columns.VARIABLE, variable);
        values.put(Columns.LABEL, label);
        values.put(Columns.INTERVAL, interval);
        final AnalyticsDatabase database = AnalyticsDatabase.getInstance(PoolApplication
                .getContext());
        // SQLiteDatabase.insert reports failure as -1, so the result is true only when a row id
        // came back.
        final long inserted = database.insert(Table.NAME, values);
        return inserted != -1;
    }

    // DAO

    public static void sendPerformanceLogs(final AnalyticsSender sender) {
        // Rows are deleted before the sender runs, so from then on the list is the only copy of
        // them.
        final ArrayList<Timing> eventList = fetchAllEvents();
        deleteAll();
        sender.sendTimings(eventList);
    }

    public static ArrayList<Timing> fetchAllEvents() {
        final ArrayList<Timing> eventList = new ArrayList<Timing>();
        final AnalyticsDatabase database = AnalyticsDatabase.getInstance(PoolApplication
                .getContext());
        // A null or empty cursor gives an empty list, and the cursor is closed before the list is
        // returned.
        final Cursor cursor = database.query(Table.NAME, null, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                final Timing event = new Timing(cursor);
                eventList.add(event);
            } while (cursor.moveToNext());
        }
        CursorUtil.closeCursor(cursor);
        return eventList;
    }

    public static int deleteAll() {
        final AnalyticsDatabase database = AnalyticsDatabase.getInstance(PoolApplication
                .getContext());
        // "1" matches every row, so the table is emptied and the number of deleted rows is
        // returned.
        return database.delete(Table.NAME, "1", null);
    }
}
