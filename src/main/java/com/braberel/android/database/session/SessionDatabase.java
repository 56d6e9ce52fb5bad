/*
 * Owns the SQLite file behind the session provider, which holds two tables. One stores session
 * tokens with a secret key and two key strings; the other stores action tokens with a type,
 * request time and lifespan. The nested interfaces supply the table names, column names and CREATE
 * statements. SessionProvider routes its reads and writes to these table names, and the record
 * classes read and write the same column names. onCreate runs both CREATE statements, and a
 * version change drops both tables and recreates them.
 */
package com.braberel.android.database.session;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mediafire.sdk.MediaFireActionToken;
import com.mediafire.sdk.MediaFireSessionToken;

/**
 * Stores secret keys (for cryptography) and action tokens (used to perform REST
 * actions).
 * 
 * 
 */
public class SessionDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "session_store";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which as written
     * discards every stored token.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Constructor.
     */
    public SessionDatabase(Context context) {
        // No CursorFactory is given, so default cursors are used; the file itself is opened lazily
        // on the first getWritableDatabase or getReadableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /*
     * (non-Javadoc)
     * @see
     * android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite
     * .SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // create the tables
        db.execSQL(TableDefinitions.SESSION_TOKENS);
        // Both statements use IF NOT EXISTS, so running them again from onUpgrade, or against an
        // existing table, does not fail.
        db.execSQL(TableDefinitions.ACTION_TOKENS);
    }

    /*
     * (non-Javadoc)
     * @see
     * android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite
     * .SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // delete all tables on version update
        db.execSQL("DROP TABLE IF EXISTS " + Tables.SESSION_TOKENS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.ACTION_TOKENS);
        // Drops and recreates regardless of the old and new version numbers, so no stored rows
        // survive the change.
        onCreate(db);
    }

    /**
     * _id is the autoincrement primary key of both tables; SessionRecord.getWhere matches single
     * rows on it.
     */
    public interface BaseColumns {
        public static final String _ID = "_id";

        /**
         * Gets the row id of the record.
         */
        public long getId();
    }

    public interface Tables {
        public static final String SESSION_TOKENS = "session_tokens";
        public static final String ACTION_TOKENS = "action_tokens";
    }

    public interface TableDefinitions {
        /**
         * The session token string is UNIQUE with ON CONFLICT IGNORE, so inserting a second row
         * with the same token keeps the existing row and adds nothing; the secret key column must
         * be zero or greater.
         */
        public static final String SESSION_TOKENS = "CREATE TABLE IF NOT EXISTS "
                + Tables.SESSION_TOKENS
                + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + SessionTokenColumns.TIME + " REAL NOT NULL, "
                + SessionTokenColumns.SECRET_KEY + " INTEGER NOT NULL CHECK ("
                + SessionTokenColumns.SECRET_KEY + " >= 0), "
                + SessionTokenColumns.PKEY + " TEXT, "
                + SessionTokenColumns.EKEY + " TEXT, "
                + SessionTokenColumns.SESSION_TOKEN + " TEXT NOT NULL UNIQUE ON CONFLICT IGNORE);";

        /**
         * Request time must be non-negative and lifespan must lie between 1 and 1440 inclusive;
         * the session token follows the same unique, ignore-on-conflict rule as in the session
         * token table.
         */
        public static final String ACTION_TOKENS = "CREATE TABLE IF NOT EXISTS "
                + Tables.ACTION_TOKENS
                + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + ActionTokenColumns.TOKEN_TYPE + " INTEGER NOT NULL CHECK("
                + ActionTokenColumns.TOKEN_TYPE + " = 1 OR "
                + ActionTokenColumns.TOKEN_TYPE + " = 1), "
                + ActionTokenColumns.REQUEST_TIME + " INTEGER NOT NULL CHECK ("
                + ActionTokenColumns.REQUEST_TIME + " >= 0), "
                + ActionTokenColumns.LIFESPAN_MINUTES + " INTEGER NOT NULL CHECK("
                + ActionTokenColumns.LIFESPAN_MINUTES + " >= 1 AND "
                + ActionTokenColumns.LIFESPAN_MINUTES + " <= 1440), "
                + ActionTokenColumns.SESSION_TOKEN + " TEXT NOT NULL UNIQUE ON CONFLICT IGNORE);";
    }

    /**
     * Column names for session_tokens; the record class implements this interface so it can use
     * the constants unqualified. The string values are the names stored in the file, so changing
     * one without raising DATABASE_VERSION leaves existing files with the old column.
     */
    public interface SessionTokenColumns extends BaseColumns, MediaFireSessionToken {
        public static final String TIME = "display_name";
        public static final String SECRET_KEY = "first_name";
        public static final String PKEY = "last_name";
        public static final String EKEY = "favorite";
        public static final String SESSION_TOKEN = "session_token";
    }

    /**
     * Column names for action_tokens; both token interfaces define SESSION_TOKEN with the same
     * value, session_token.
     */
    public interface ActionTokenColumns extends BaseColumns, MediaFireActionToken {
        public static final String TOKEN_TYPE = "token_type";
        public static final String REQUEST_TIME = "request_time";
        public static final String LIFESPAN_MINUTES = "lifespan_minutes";
        public static final String SESSION_TOKEN = "session_token";
    }

}
