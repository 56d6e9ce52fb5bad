package com.braberel.android.database.logging;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.braberel.android.PoolApplication;
import com.braberel.android.util.CursorUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One log line as stored in table_logs: level ("d", "i", "w" or "e"), time in ms, tag, thread
 * name and message. Lines are read back into bug reports.
 */
public class AppLog {

    public static interface Table {

        public static final String NAME = "table_logs";

        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + NAME + " ("
                + Columns._ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                + Columns.LEVEL + " TEXT,"
                + Columns.TIMESTAMP + " INTEGER NOT NULL,"
                + Columns.TAG + " TEXT,"
                + Columns.THREAD + " TEXT,"
                + Columns.MESSAGE + " TEXT"
                + ");";

        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + NAME;
    }

    public static interface Columns extends BaseColumns {
        String LEVEL = "_level";
        String TIMESTAMP = "_timestamp";
        String TAG = "_tag";
        String THREAD = "_thread";
        String MESSAGE = "_message";
    }

    private final String mLevel;
    private final long mTimestamp;
    private final String mTag;
    private final String mThread;
    private final String mMessage;

    public AppLog(final String level, final long timestamp, final String tag, final String thread,
            final String message) {
        mLevel = level;
        mTimestamp = timestamp;
        mTag = tag;
        mThread = thread;
        mMessage = message;
    }

    private AppLog(final Cursor cursor) {
        this(cursor.getString(cursor.getColumnIndex(Columns.LEVEL)),
                cursor.getLong(cursor.getColumnIndex(Columns.TIMESTAMP)),
                cursor.getString(cursor.getColumnIndex(Columns.TAG)),
                cursor.getString(cursor.getColumnIndex(Columns.THREAD)),
                cursor.getString(cursor.getColumnIndex(Columns.MESSAGE)));
    }

    /**
     * Inserts this line into table_logs. Before the application has started there is no context,
     * and the line is not saved.
     */
    public void save() {
        final Context context = PoolApplication.getContext();
        if (context == null) {
            return;
        }
        final ContentValues values = new ContentValues();
        values.put(Columns.LEVEL, mLevel);
        values.put(Columns.TIMESTAMP, mTimestamp);
        values.put(Columns.TAG, mTag);
        values.put(Columns.THREAD, mThread);
        values.put(Columns.MESSAGE, mMessage);
        LoggingDatabase.getInstance(context).insert(Table.NAME, values);
    }

    /**
     * All stored lines, oldest first. Empty when there is no context yet.
     */
    public static List<AppLog> getAll() {
        final List<AppLog> logs = new ArrayList<>();
        final Context context = PoolApplication.getContext();
        if (context == null) {
            return logs;
        }
        final Cursor cursor = LoggingDatabase.getInstance(context).query(Table.NAME, null, null,
                null, Columns.TIMESTAMP + " ASC, " + Columns._ID + " ASC");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                logs.add(new AppLog(cursor));
            } while (cursor.moveToNext());
        }
        CursorUtil.closeCursor(cursor);
        return logs;
    }

    /**
     * One bug report line, for example "2016-03-01 14:05:09.123 d/CardCreator [main]: message".
     */
    @Override
    public String toString() {
        return String.format(Locale.US, "%tF %<tT.%<tL", mTimestamp) + " " + mLevel + "/" + mTag
                + " [" + mThread + "]: " + mMessage;
    }
}
