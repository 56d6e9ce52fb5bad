/*
 * Keeps running totals of analytics events keyed by category, action and label, and flushes them
 * to the AnalyticsSender once they grow large. logEvent binds the key and value into EVENT_STMT,
 * which either adds the value to an existing row or creates one. It then reads every row through
 * getAll and sums their values. Above 20, it hands the rows to the sender and empties the table
 * with deleteAll. All storage goes through the shared AnalyticsDatabase for the application
 * context.
 */
package com.braberel.android.database.analytics;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.braberel.android.PoolApplication;
import com.braberel.android.analytics.AnalyticsSender;
import com.braberel.android.util.CursorUtil;

import java.util.ArrayList;

public class Event {
    /**
     * Orders events by their accumulated value, smallest first.
     */
    public static final String DEFAULT_SORT = Columns.VALUE + " ASC";

    public static interface Table {

        public static final String NAME = "ga_events";

        /**
         * The UNIQUE constraint with ON CONFLICT IGNORE keeps one row per category, action and
         * label. A plain insert of an existing key is skipped rather than raising an error.
         */
        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + NAME + " ("
                + Columns._ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                + Columns.CATEGORY + " TEXT,"
                + Columns.ACTION + " TEXT,"
                + Columns.LABEL + " TEXT,"
                + Columns.VALUE + " INTEGER NOT NULL DEFAULT 0,"
                + "UNIQUE(" + Columns.CATEGORY + "," + Columns.ACTION + "," + Columns.LABEL + ")"
                + " ON CONFLICT IGNORE"
                + ");";

        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + NAME;

    }

    public static interface Columns extends BaseColumns {
        String CATEGORY = "_category";
        String ACTION = "_action";
        String LABEL = "_label";
        String VALUE = "_value";
    }

    /**
     * Inserts or updates the specific event into the database. The structure of the query is:
     * 
     * INSERT OR REPLACE INTO <TABLE>(Columns...) VALUES(column_values..., calculated_values...)
     */
    public static final String EVENT_STMT = "INSERT OR REPLACE INTO " + Table.NAME
            + "(" + Columns._ID
            + "," + Columns.CATEGORY
            + "," + Columns.ACTION
            + "," + Columns.LABEL
            + "," + Columns.VALUE
            + ")VALUES("
            // Category,Action,Label
            + "(SELECT " + Columns._ID + " FROM " + Table.NAME
            + " WHERE " + Columns.CATEGORY + " = ?"
            + " AND " + Columns.ACTION + " = ?"
            + " AND " + Columns.LABEL + " = ?)"
            // Category
            + ",?"
            // Action
            + ",?"
            // Label
            + ",?"
            // Event Value
            + ",COALESCE((SELECT " + Columns.VALUE + " FROM " + Table.NAME
            + " WHERE " + Columns.CATEGORY + " = ?"
            + " AND " + Columns.ACTION + " = ?"
            + " AND " + Columns.LABEL + " = ?) +?, ?)"
            + ");";

    private final long mId;
    private final String mCategory;
    private final String mAction;
    private final String mLabel;
    private final int mValue;

    /**
     * Columns missing from the cursor's projection leave the id and value at -1 and the strings
     * null, so a partial projection still yields an Event.
     */
    public Event(final Cursor cursor) {
        final int idColumn = cursor.getColumnIndex(Columns._ID);
        final int categoryColumn = cursor.getColumnIndex(Columns.CATEGORY);
        final int actionColumn = cursor.getColumnIndex(Columns.ACTION);
        final int labelColumn = cursor.getColumnIndex(Columns.LABEL);
        final int valueColumn = cursor.getColumnIndex(Columns.VALUE);

        mId = idColumn == -1 ? -1 : cursor.getLong(idColumn);
        mCategory = categoryColumn == -1 ? null : cursor.getString(categoryColumn);
        mAction = actionColumn == -1 ? null : cursor.getString(actionColumn);
        mLabel = labelColumn == -1 ? null : cursor.getString(labelColumn);
        mValue = valueColumn == -1 ? -1 : cursor.getInt(valueColumn);
    }

    /**
     * An id of -1 marks an event built in memory rather than read from a row.
     */
    public Event(final String category, final String action, final String label, final int value) {
        mId = -1;
        mCategory = category;
        mAction = action;
        mLabel = label;
        mValue = value;
    }

    public long getId() {
        return mId;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getAction() {
        return mAction;
    }

    public String getLabel() {
        return mLabel;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Save logs to the analytics database.
     */
    public void save() {
        logEvent(this);
    }

    @Override
    public String toString() {
        return "\n[id: " + mId + "][category: " + mCategory + "][action: " + mAction + "][label: "
                + mLabel + "][value: " + mValue + "]";
    }

    /**
     * Adds the value to the stored event and sends the stored events once their total value
     * exceeds 20.
     */
    public static void logEvent(final String category, final String action, final String label,
            final int value) {
        // The value is bound as text, and SQLite turns it into a number for the addition inside
        // the statement.
        final String eventValue = String.valueOf(value);
        // The order must match the placeholders in EVENT_STMT: three key values for the id lookup,
        // three for the stored columns, three for the value lookup, then the value twice. The
        // first copy is added to the stored total and the second is the COALESCE fallback.
        // Example: a stored row worth 3 plus a call with 2 keeps the row's id and stores 5. With
        // no row, the id lookup is NULL, a new id is assigned and 2 is stored. A null key part
        // never matches "= ?", so it creates a new row.
        final String[] mBindings = new String[] {
                // Category,Action,Label
                category, action, label,
                // Category, Action, Label, Category, Action, Label Binds
                category, action, label,
                category, action, label,
                // Event value
                eventValue, eventValue
        };
        final AnalyticsDatabase database = AnalyticsDatabase.getInstance(PoolApplication
                .getContext());
        database.execSQL(EVENT_STMT, mBindings);
        // The total is recomputed from every stored row after each insert.
        final ArrayList<Event> events = getAll();
        int totalValues = 0;
        for (final Event event : events) {
            totalValues += event.getValue();
        }
        // Example: stored rows worth 15 and 4 plus a new 2 give 21, which is above 20 and triggers
        // the flush. A total of exactly 20 does not.
        if (totalValues > 20) {
            sendEventLogs(PoolApplication.getAnalyticsSender());
            final ArrayList<Event> eventList = getAll();
            Event.deleteAll();
            PoolApplication.getAnalyticsSender().sendEvents(eventList);
        }
    }

    /**
     * Save external event using default parameters and save into the internal database.
     */
    public static void logEvent(final String category, final String action, final String label) {
        // A bare category, action and label count as one occurrence.
        logEvent(category, action, label, 1);
    }

    public static void logEvent(final Event event) {
        logEvent(event.getCategory(), event.getAction(), event.getLabel(), event.getValue());
    }

    // DAO

    public static void sendEventLogs(final AnalyticsSender sender) {
        // The table is cleared before the sender is called, so from then on the list is the only
        // copy of these rows.
        final ArrayList<Event> eventList = getAll();
        deleteAll();
        sender.sendEvents(eventList);
    }

    public static ArrayList<Event> getAll() {
        final ArrayList<Event> eventList = new ArrayList<Event>();
        final AnalyticsDatabase database = AnalyticsDatabase.getInstance(PoolApplication
                .getContext());
        // Reads all columns unsorted. A null or empty cursor yields an empty list, and the cursor
        // is closed in both cases before returning.
        final Cursor cursor = database.query(Table.NAME, null, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                final Event event = new Event(cursor);
                eventList.add(event);
            } while (cursor.moveToNext());
        }
        CursorUtil.closeCursor(cursor);
        return eventList;
    }

    public static int deleteAll() {
        final AnalyticsDatabase database = AnalyticsDatabase.getInstance(PoolApplication
                .getContext());
        // The clause "1" is true for every row, so all rows are removed and the count of deleted
        // rows is returned.
        return database.delete(Table.NAME, "1", null);
    }

}
