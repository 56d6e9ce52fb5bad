/*
 * Exposes the two session tables through a ContentProvider. A UriMatcher maps three paths under
 * one authority onto two tables, and insert, delete, update and query pick the table from the
 * matched code before touching the SessionDatabase created in onCreate. Each write runs in its own
 * transaction, notifies observers of the given URI when nothing throws, and swallows any
 * exception, leaving -1 in the returned path or a count of 0. query returns a cursor registered
 * for notifications on the same URI. The first_available path reaches the session tokens table and
 * only differs in capping a query at one row.
 */
package com.braberel.android.database.session;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import java.util.Arrays;

public class SessionProvider extends ContentProvider {

    private static final String TAG = SessionProvider.class.getSimpleName();

    private static final String AUTHORITY = "com.braberel.android.database.session";
    /**
     * Repeats AUTHORITY as text: the public URIs below are parsed from this string, while
     * URI_MATCHER registers paths under AUTHORITY, so a public URI only matches if both hosts are
     * equal.
     */
    private static final String URI_BASE = "content://com.braberel.android.database.session/";

    // tokens
    private static final String PATH_SESSION_TOKENS = "session_tokens";
    private static final String PATH_ACTION_TOKENS = "action_tokens";
    /**
     * A sub-path of session_tokens; the matcher registers it separately, so it gets its own code
     * rather than matching the parent path.
     */
    private static final String PATH_SESSION_TOKEN_FIRST_AVAILABLE = PATH_SESSION_TOKENS
            + "/first_available";
    public static final Uri URI_SESSION_TOKENS = Uri.parse(URI_BASE + PATH_SESSION_TOKENS);
    public static final Uri URI_ACTION_TOKENS = Uri.parse(URI_BASE + PATH_ACTION_TOKENS);
    public static final Uri URI_SESSION_TOKEN_FIRST_AVAILABLE = Uri
            .parse(URI_BASE + PATH_SESSION_TOKEN_FIRST_AVAILABLE);

    // URI types
    private static final int SESSION_TOKENS = 10;
    /**
     * The codes only need to differ from each other and from the matcher's no-match code of -1.
     */
    private static final int SESSION_TOKEN_FIRST_AVAILABLE = 11;
    private static final int ACTION_TOKENS = 20;

    // uri suffixes
    private static final String FIRST_AVAILABLE = "/first_available";

    /**
     * UriMatcher(-1) makes match return -1 for any unregistered URI, which reaches the default
     * branch of each switch and throws IllegalArgumentException.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(-1);
    static {
        URI_MATCHER.addURI(AUTHORITY, PATH_SESSION_TOKENS, SESSION_TOKENS);
        URI_MATCHER.addURI(AUTHORITY, PATH_SESSION_TOKENS + FIRST_AVAILABLE,
                SESSION_TOKEN_FIRST_AVAILABLE);
        URI_MATCHER.addURI(AUTHORITY, PATH_ACTION_TOKENS, ACTION_TOKENS);
    }

    /**
     * Set in onCreate, which Android runs before other provider calls, so the CRUD methods use it
     * without a null check.
     */
    private SessionDatabase database;

    /*
     * (non-Javadoc)
     * @see android.content.ContentProvider#onCreate()
     */
    @Override
    public boolean onCreate() {
        Log.v(TAG, "onCreate()");
        // Constructing the helper does not open the file; the database is opened on the first read
        // or write.
        database = new SessionDatabase(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Any caller asking the resolver for a MIME type gets this exception, for all three URIs.
        throw new UnsupportedOperationException("type not available for uri: " + uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // only the column names are logged, the values hold key material
        Log.v(TAG, "insert() to uri: " + uri.getPath() + " VALUES("
                + (values == null ? null : values.keySet()) + ")");

        // Both session URIs map to the same table here, so writes through first_available act on
        // the full table; the one-row limit exists only in query.
        int type = URI_MATCHER.match(uri);
        final SQLiteDatabase sqlDB = database.getWritableDatabase();
        String table;

        // determine table from the URI type
        switch (type) {
            case SESSION_TOKENS:
            case SESSION_TOKEN_FIRST_AVAILABLE:
                table = SessionDatabase.Tables.SESSION_TOKENS;
                break;
            case ACTION_TOKENS:
                table = SessionDatabase.Tables.ACTION_TOKENS;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Stays -1 if the insert throws, so the returned path then ends in /-1.
        long id = -1;
        try {
            sqlDB.beginTransaction();
            // SQLiteDatabase.insert reports an error by returning -1 rather than throwing, so id
            // can be -1 even on this path.
            id = sqlDB.insert(table, null, values);
            sqlDB.setTransactionSuccessful();
            // Observers are notified only when nothing above threw.
            getContext().getContentResolver().notifyChange(uri, null);
        } catch (SQLiteConstraintException e) {
            // pass
        } catch (Throwable e) {
            // pass
        } finally {
            // Ends the transaction on every path; if setTransactionSuccessful did not run, the
            // insert is rolled back.
            sqlDB.endTransaction();
        }
        // Built from the table name, not the content URI, for example action_tokens/7;
        // SessionRecord.insertSync only reads the last segment, parsing 7 into the record's id.
        return Uri.parse(table + "/" + id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.v(TAG, "delete() from uri: " + uri.getPath() + ", WHERE " + selection + " (args: "
                + Arrays.toString(selectionArgs) + ")");

        // Same table mapping as insert; selection and selectionArgs pass straight to SQLite, so a
        // null selection deletes every row in the table.
        final int type = URI_MATCHER.match(uri);
        final SQLiteDatabase sqlDB = database.getWritableDatabase();
        String table;

        // determine table from the URI type
        switch (type) {
            case SESSION_TOKENS:
            case SESSION_TOKEN_FIRST_AVAILABLE:
                table = SessionDatabase.Tables.SESSION_TOKENS;
                break;
            case ACTION_TOKENS:
                table = SessionDatabase.Tables.ACTION_TOKENS;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Stays 0 when the delete throws, the same value as when no row matched.
        int deleted = 0;
        try {
            sqlDB.beginTransaction();
            // SessionRecord.deleteSync treats a result of exactly 1 as success, which its _id
            // where clause yields for an existing row.
            deleted = sqlDB.delete(table, selection, selectionArgs);
            sqlDB.setTransactionSuccessful();
            getContext().getContentResolver().notifyChange(uri, null);
        } catch (SQLiteConstraintException e) {
            // pass
        } catch (Throwable e) {
            // pass
        } finally {
            sqlDB.endTransaction();
        }
        return deleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // only the column names are logged, the values hold key material
        Log.v(TAG, "update() to uri: " + uri.getPath() + ", VALUES("
                + (values == null ? null : values.keySet()) + ") WHERE "
                + selection + " (args: " + Arrays.toString(selectionArgs) + ")");

        final int type = URI_MATCHER.match(uri);
        final SQLiteDatabase sqlDB = database.getWritableDatabase();
        String table;

        // determine table from the URI type
        switch (type) {
            case SESSION_TOKENS:
            case SESSION_TOKEN_FIRST_AVAILABLE:
                table = SessionDatabase.Tables.SESSION_TOKENS;
                break;
            case ACTION_TOKENS:
                table = SessionDatabase.Tables.ACTION_TOKENS;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Stays 0 when the update throws.
        int updated = 0;
        try {
            sqlDB.beginTransaction();
            // SessionRecord.updateSync counts exactly one changed row as success, matching its
            // single _id argument.
            updated = sqlDB.update(table, values, selection, selectionArgs);
            sqlDB.setTransactionSuccessful();
            getContext().getContentResolver().notifyChange(uri, null);
        } catch (SQLiteConstraintException e) {
            // pass
        } catch (Throwable e) {
            // pass
        } finally {
            sqlDB.endTransaction();
        }
        return updated;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Log.v(TAG, "query() from uri: " + uri.getPath() + ", COLUMNS("
                + Arrays.toString(projection) + ") WHERE " + selection + " (args: "
                + Arrays.toString(selectionArgs) + ") ORDER BY: " + sortOrder);

        final int type = URI_MATCHER.match(uri);
        final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // A null limit leaves the query unbounded; only first_available sets one.
        String limit = null;

        // set the table and limit from the type
        switch (type) {
            case SESSION_TOKENS:
                queryBuilder.setTables(SessionDatabase.Tables.SESSION_TOKENS);
                break;
            case SESSION_TOKEN_FIRST_AVAILABLE:
                queryBuilder.setTables(SessionDatabase.Tables.SESSION_TOKENS);
                // Caps the result at one row; which row comes first depends on the caller's
                // sortOrder.
                limit = "1";
                break;
            case ACTION_TOKENS:
                queryBuilder.setTables(SessionDatabase.Tables.ACTION_TOKENS);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // query!
        final SQLiteDatabase sqlDB = database.getReadableDatabase();
        // Grouping and having are null, and the builder has no projection map, so the projection
        // passes through as given and a null projection selects every column.
        Cursor cursor = queryBuilder.query(sqlDB, projection, selection, selectionArgs, null, null,
                sortOrder, limit);

        // return the cursor
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        // The cursor is registered on the URI it was queried with, the same URI that insert,
        // update and delete notify, so writes through that URI reach cursors watching it.
        return cursor;
    }

}
