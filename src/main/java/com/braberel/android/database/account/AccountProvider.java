/*
 * Serves the account SQLite tables held by AccountDatabase through content URIs under one
 * authority. A URI becomes an integer code through URI_MATCHER. For insert, delete and update,
 * getUriMatch turns that code into a table name and a suppressed flag. Query has its own switch,
 * which turns link-table URIs into joins. Each write runs in its own transaction and notifies
 * observers of the URI only when rows changed and the URI is not a suppressed variant. Every
 * operation uses the database created in onCreate, so onCreate must run before any of them.
 */
package com.braberel.android.database.account;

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

/**
 * Pool content provider
 * 
 */
public class AccountProvider extends ContentProvider {
	private static final String TAG = AccountProvider.class.getSimpleName();
	/**
	 * URI_BASE and every public URI below are built from this authority, and URI_MATCHER matches
	 * only URIs that carry it.
	 */
	public static final String AUTHORITY = "com.braberel.android.database.account";
	private static final String URI_BASE = "content://" + AUTHORITY + "/";

	/**
	 * Each path is registered as an exact pattern, so a nested path such as clusters/suppressed
	 * matches only that two-segment path and is not a lookup under clusters.
	 */
	private static final String PATH_CLUSTERS = "clusters";
	private static final String PATH_CLUSTERS_SUPPRESSED = PATH_CLUSTERS + "/suppressed";
	private static final String PATH_FILE_TRANSFERS = "file_xfers";
	private static final String PATH_FILE_TRANSFERS_SUPPRESSED = PATH_FILE_TRANSFERS + "/suppressed";
	private static final String PATH_FRIENDS = "friends";
	private static final String PATH_LOCATIONS = "locations";
	private static final String PATH_MEDIA = "media";
	private static final String PATH_MEDIA_SUPPRESSED = PATH_MEDIA + "/suppressed";
	private static final String PATH_METADATA = "metadata";
	private static final String PATH_TRANSACTIONS = "transactions";
	private static final String PATH_NOTIFICATIONS = "notifications";
	private static final String PATH_ANNOUNCEMENTS = "local_cluster_notifications";
	private static final String PATH_CLUSTER_FRIENDS = PATH_CLUSTERS + "/friends";
	/**
	 * SUPPRESSED is declared further down but is reached through the class name; being a
	 * compile-time constant string, it is inlined here, so the forward reference compiles.
	 */
	private static final String PATH_CLUSTER_FRIENDS_SUPPRESSED = PATH_CLUSTER_FRIENDS + "/" + AccountProvider.SUPPRESSED;
	private static final String PATH_CLUSTER_MEDIA = PATH_CLUSTERS + "/media";
	private static final String PATH_CLUSTER_MEDIA_SUPPRESSED = PATH_CLUSTER_MEDIA + "/" + AccountProvider.SUPPRESSED;
	private static final String PATH_TRANSACTIONS_SUPPRESSED = PATH_TRANSACTIONS + "/" + AccountProvider.SUPPRESSED;
	private static final String PATH_TRANSACTION_MEDIA = PATH_TRANSACTIONS + "/" + PATH_MEDIA;
	private static final String PATH_TRANSACTION_MEDIA_SUPPRESSED = PATH_TRANSACTION_MEDIA + "/" + AccountProvider.SUPPRESSED;
	private static final String PATH_TRANSACTION_FRIENDS = PATH_TRANSACTIONS + "/" + PATH_FRIENDS;
	private static final String PATH_TRANSACTION_FRIENDS_SUPPRESSED = PATH_TRANSACTION_FRIENDS + "/" + AccountProvider.SUPPRESSED;
	/**
	 * The last segment of every suppressed URI: writes through such a URI hit the same table as
	 * the plain one but send no change notification.
	 */
	private static final String SUPPRESSED = "suppressed";

	
	/**
	 * Public URIs that callers pass to a ContentResolver; each one corresponds to a path
	 * registered in the static block.
	 */
	public static final Uri URI_CLUSTERS = Uri.parse(URI_BASE + PATH_CLUSTERS);
	public static final Uri URI_CLUSTERS_SUPPRESSED = Uri.parse(URI_BASE + PATH_CLUSTERS_SUPPRESSED);
	public static final Uri URI_FILE_TRANSFERS = Uri.parse(URI_BASE + PATH_FILE_TRANSFERS);
	public static final Uri URI_FILE_TRANSFERS_SUPPRESSED = Uri.parse(URI_BASE + PATH_FILE_TRANSFERS_SUPPRESSED);
	public static final Uri URI_FRIENDS = Uri.parse(URI_BASE + PATH_FRIENDS);
	public static final Uri URI_LOCATIONS = Uri.parse(URI_BASE + PATH_LOCATIONS);
	public static final Uri URI_MEDIA = Uri.parse(URI_BASE + PATH_MEDIA);
	public static final Uri URI_MEDIA_SUPPRESSED = Uri.parse(URI_BASE + PATH_MEDIA_SUPPRESSED);
	public static final Uri URI_METADATA = Uri.parse(URI_BASE + PATH_METADATA);
	public static final Uri URI_TRANSACTIONS = Uri.parse(URI_BASE + PATH_TRANSACTIONS);
	public static final Uri URI_TRANSACTIONS_SUPPRESSED = Uri.parse(URI_BASE + PATH_TRANSACTIONS_SUPPRESSED);
	public static final Uri URI_NOTIFICATIONS = Uri.parse(URI_BASE + PATH_NOTIFICATIONS);
	public static final Uri URI_ANNOUNCEMENTS = Uri.parse(URI_BASE + PATH_ANNOUNCEMENTS);
	public static final Uri URI_CLUSTER_FRIENDS = Uri.parse(URI_BASE + PATH_CLUSTER_FRIENDS);
	public static final Uri URI_CLUSTER_FRIENDS_SUPPRESSED = Uri.parse(URI_BASE + PATH_CLUSTER_FRIENDS_SUPPRESSED);
	public static final Uri URI_CLUSTER_MEDIA = Uri.parse(URI_BASE + PATH_CLUSTER_MEDIA);
	public static final Uri URI_CLUSTER_MEDIA_SUPPRESSED = Uri.parse(URI_BASE + PATH_CLUSTER_MEDIA_SUPPRESSED);
	public static final Uri URI_TRANSACTION_FRIENDS = Uri.parse(URI_BASE + PATH_TRANSACTION_FRIENDS);
	public static final Uri URI_TRANSACTION_FRIENDS_SUPPRESSED = Uri.parse(URI_BASE + PATH_TRANSACTION_FRIENDS_SUPPRESSED);
	public static final Uri URI_TRANSACTION_MEDIA = Uri.parse(URI_BASE + PATH_TRANSACTION_MEDIA);
	public static final Uri URI_TRANSACTION_MEDIA_SUPPRESSED = Uri.parse(URI_BASE + PATH_TRANSACTION_MEDIA_SUPPRESSED);
	
	
	/**
	 * Match codes: a suppressed variant is its plain code plus one, e.g. CLUSTERS 10 and
	 * CLUSTERS_SUPPRESSED 11. The values only need to be distinct, because they are compared
	 * nowhere but in this class.
	 */
	private static final int CLUSTERS = 10;
	private static final int CLUSTERS_SUPPRESSED = 11;
	private static final int FILE_TRANSFERS = 20;
	private static final int FILE_TRANSFERS_SUPPRESSED = 21;
	private static final int FRIENDS = 30;
	private static final int LOCATIONS_INFORMATION = 40;
	private static final int MEDIA = 50;
	private static final int MEDIA_SUPPRESSED = 51;
	private static final int METADATA = 60;
	private static final int TRANSACTIONS = 80;
	private static final int TRANSACTIONS_SUPPRESSED = 81;
	private static final int CLUSTER_FRIENDS = 90;
	private static final int CLUSTER_FRIENDS_SUPPRESSED = 91;
	private static final int TRANSACTION_FRIENDS = 100;
	private static final int TRANSACTION_FRIENDS_SUPPRESSED = 101;
	private static final int TRANSACTION_MEDIA = 110;
	private static final int TRANSACTION_MEDIA_SUPPRESSED = 111;
	private static final int CLUSTER_MEDIA = 120;
	private static final int CLUSTER_MEDIA_SUPPRESSED = 121;
	private static final int GET_CACHE_RESULTS = 130;
	private static final int ANNOUNCEMENTS = 140;


	/**
	 * With NO_MATCH as the root code, an unregistered URI matches as -1, which both switches send
	 * to the default branch and an IllegalArgumentException.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		URI_MATCHER.addURI(AUTHORITY, PATH_CLUSTERS, CLUSTERS);
		URI_MATCHER.addURI(AUTHORITY, PATH_CLUSTERS_SUPPRESSED, CLUSTERS_SUPPRESSED);
		URI_MATCHER.addURI(AUTHORITY, PATH_FILE_TRANSFERS, FILE_TRANSFERS);
		URI_MATCHER.addURI(AUTHORITY, PATH_FILE_TRANSFERS_SUPPRESSED, FILE_TRANSFERS_SUPPRESSED);
		URI_MATCHER.addURI(AUTHORITY, PATH_FRIENDS, FRIENDS);
		URI_MATCHER.addURI(AUTHORITY, PATH_LOCATIONS, LOCATIONS_INFORMATION);
		URI_MATCHER.addURI(AUTHORITY, PATH_MEDIA, MEDIA);
		URI_MATCHER.addURI(AUTHORITY, PATH_MEDIA_SUPPRESSED, MEDIA_SUPPRESSED);
		URI_MATCHER.addURI(AUTHORITY, PATH_METADATA, METADATA);
		URI_MATCHER.addURI(AUTHORITY, PATH_TRANSACTIONS, TRANSACTIONS);
		URI_MATCHER.addURI(AUTHORITY, PATH_TRANSACTIONS_SUPPRESSED, TRANSACTIONS_SUPPRESSED);
		URI_MATCHER.addURI(AUTHORITY, PATH_CLUSTER_FRIENDS, CLUSTER_FRIENDS);
		URI_MATCHER.addURI(AUTHORITY, PATH_CLUSTER_FRIENDS_SUPPRESSED, CLUSTER_FRIENDS_SUPPRESSED);
		URI_MATCHER.addURI(AUTHORITY, PATH_CLUSTER_MEDIA, CLUSTER_MEDIA);
		URI_MATCHER.addURI(AUTHORITY, PATH_CLUSTER_MEDIA_SUPPRESSED, CLUSTER_MEDIA_SUPPRESSED);
		URI_MATCHER.addURI(AUTHORITY, PATH_TRANSACTION_FRIENDS, TRANSACTION_FRIENDS);
		URI_MATCHER.addURI(AUTHORITY, PATH_TRANSACTION_FRIENDS_SUPPRESSED, TRANSACTION_FRIENDS_SUPPRESSED);
		URI_MATCHER.addURI(AUTHORITY, PATH_TRANSACTION_MEDIA, TRANSACTION_MEDIA);
		URI_MATCHER.addURI(AUTHORITY, PATH_TRANSACTION_MEDIA_SUPPRESSED, TRANSACTION_MEDIA_SUPPRESSED);
		// The notifications path is registered under GET_CACHE_RESULTS; no NOTIFICATIONS code
		// exists.
		URI_MATCHER.addURI(AUTHORITY, PATH_NOTIFICATIONS, GET_CACHE_RESULTS);
		URI_MATCHER.addURI(AUTHORITY, PATH_ANNOUNCEMENTS, ANNOUNCEMENTS);
	}

	/**
	 * Set in onCreate and read by every CRUD method; it is null until onCreate has run.
	 */
	private AccountDatabase database;

	@Override
	public boolean onCreate() {
		Log.v(TAG, "onCreate()");
		database = new AccountDatabase(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// Every MIME type request fails, so callers must not depend on getType.
		throw new UnsupportedOperationException("type not available for uri: " + uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Log.v(TAG, "insert() to uri: " + uri.getPath() + " VALUES(" + values + ") [database: " + database + "]");
		SQLiteDatabase db = database.getWritableDatabase();

		long id = -1;
		// Resolved outside the try block, so an unknown URI escapes as IllegalArgumentException
		// instead of being swallowed by the catch clauses below.
		UriMatch uriMatch = getUriMatch(uri);
		try {
			db.beginTransaction();
			// SQLiteDatabase.insert reports a failed row, such as a constraint violation, by
			// returning -1 rather than throwing, so id stays non-positive and no notification is
			// sent.
			id = db.insert(uriMatch.table, null, values);
			db.setTransactionSuccessful();
			if (id > 0 && !uriMatch.suppressed) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
		} catch (SQLiteConstraintException s) {
			// ignore
		} catch (Throwable t) {
			// ignore
		} finally {
			db.endTransaction();
		}
		// The returned Uri is relative: the table name, not the content URI, followed by the row
		// id. For example, table clusters with row 42 gives clusters/42, and -1 stands in the id
		// when nothing was inserted.
		return Uri.parse(uriMatch.table + "/" + id);

	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Same transaction and notify pattern as insert. A null selection makes
		// SQLiteDatabase.delete remove every row of the table, and the method returns 0 when an
		// exception is swallowed before the count is set.
		Log.v(TAG, "delete() from uri: " + uri.getPath() + ", WHERE " + selection + " (args: " + Arrays.toString(selectionArgs) + ")");
		SQLiteDatabase sqlDB = database.getWritableDatabase();

		int removals = 0;
		UriMatch uriMatch = getUriMatch(uri);
		try {
			sqlDB.beginTransaction();
			removals = sqlDB.delete(uriMatch.table, selection, selectionArgs);
			sqlDB.setTransactionSuccessful();
			if (removals > 0 && !uriMatch.suppressed) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
		} catch (SQLiteConstraintException s) {
			// ignore
		} catch (Throwable t) {
			// ignore
		} finally {
			sqlDB.endTransaction();
		}
		return removals;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		// Returns the number of rows changed; 0 means no row matched the selection or an exception
		// was swallowed before the count was set.
		Log.v(TAG, "update() to uri: " + uri.getPath() + ", VALUES(" + values + ") WHERE " + selection + " (args: " + Arrays.toString(args) + ")");
		SQLiteDatabase sqlDB = database.getWritableDatabase();

		int hits = 0;
		UriMatch uriMatch = getUriMatch(uri);
		try {
			sqlDB.beginTransaction();
			hits = sqlDB.update(uriMatch.table, values, selection, args);
			sqlDB.setTransactionSuccessful();
			if (hits > 0 && !uriMatch.suppressed) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
		} catch (SQLiteConstraintException s) {
			// ignore
		} catch (Throwable t) {
			// ignore
		} finally {
			sqlDB.endTransaction();
		}
		return hits;
	}

	/**
	 * Maps a URI to its physical table and suppressed flag for insert, delete and update. For
	 * example, clusters/suppressed matches 11, sets suppressed, falls through to the CLUSTERS case
	 * and yields table clusters.
	 */
	private UriMatch getUriMatch(Uri uri) {
		UriMatch uriMatch = null;
		final String table;
		boolean suppressed = false;
		final int uriType = URI_MATCHER.match(uri);
		// suppressed variants fall through to the table of their plain variant
		switch (uriType) {
		case CLUSTERS_SUPPRESSED:
			suppressed = true;
		case CLUSTERS:
			table = "clusters";
			break;
		case FILE_TRANSFERS_SUPPRESSED:
			suppressed = true;
		case FILE_TRANSFERS:
			table = "file_transfers";
			break;
		// Friends, locations, metadata, notifications and announcements have no suppressed
		// variant, so writes to them always notify when rows change.
		case FRIENDS:
			table = "friends";
			break;
		case LOCATIONS_INFORMATION:
			table = "location_information";
			break;
		case MEDIA_SUPPRESSED:
			suppressed = true;
		case MEDIA:
			table = "media";
			break;
		// Metadata writes go to the metadata table alone, while queries on the same URI join it
		// with media.
		case METADATA:
			table = "metadata";
			break;
		case TRANSACTIONS_SUPPRESSED:
			suppressed = true;
		case TRANSACTIONS:
			table = "transactions";
			break;
		case CLUSTER_FRIENDS_SUPPRESSED:
			suppressed = true;
		case CLUSTER_FRIENDS:
			table = "cluster_friend";
			break;
		case CLUSTER_MEDIA_SUPPRESSED:
			suppressed = true;
		case CLUSTER_MEDIA:
			table = "cluster_media";
			break;
		case TRANSACTION_FRIENDS_SUPPRESSED:
			suppressed = true;
		case TRANSACTION_FRIENDS:
			table = "transaction_friend";
			break;
		case TRANSACTION_MEDIA_SUPPRESSED:
			suppressed = true;
		case TRANSACTION_MEDIA:
			table = "transaction_media";
			break;
		case GET_CACHE_RESULTS:
			table = "mediafire_notifications_cache";
			break;
		case ANNOUNCEMENTS:
			table = "local_cluster_notifications";
			break;
		// Also reached by NO_MATCH (-1), so every unregistered URI fails here.
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		uriMatch = new UriMatch(table, suppressed);
		return uriMatch;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		Log.v(TAG, "query() from uri: " + uri.getPath() + ", COLUMNS(" + Arrays.toString(projection) + ") WHERE " + selection
				+ " (args: " + Arrays.toString(args) + ") ORDER BY: " + sortOrder);
		int uriType = URI_MATCHER.match(uri);
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		switch (uriType) {
		case ANNOUNCEMENTS:
			queryBuilder.setTables("local_cluster_notifications");
			break;
		case GET_CACHE_RESULTS:
			queryBuilder.setTables("mediafire_notifications_cache");
			break;
		case TRANSACTION_MEDIA:
		case TRANSACTION_MEDIA_SUPPRESSED:
			// The ON clause uses bare column names; appendWhere restates the condition with
			// table-qualified names, and SQLiteQueryBuilder ANDs it with the caller's selection.
			queryBuilder.setTables("transaction_media JOIN media ON media_id = _id");
			queryBuilder.appendWhere("transaction_media.media_id = media._id");
			break;
		case TRANSACTION_FRIENDS:
		case TRANSACTION_FRIENDS_SUPPRESSED:
			queryBuilder.setTables("transaction_friend JOIN friends ON friend_id = _id");
			queryBuilder.appendWhere("transaction_friend.friend_id = friends._id");
			break;
		case CLUSTER_MEDIA:
		case CLUSTER_MEDIA_SUPPRESSED:
			queryBuilder.setTables("cluster_media JOIN media ON media_id = _id");
			queryBuilder.appendWhere("cluster_media.media_id = media._id");
			break;
		case CLUSTER_FRIENDS:
		case CLUSTER_FRIENDS_SUPPRESSED:
			queryBuilder.setTables("cluster_friend JOIN friends ON friend_id = _id");
			queryBuilder.appendWhere("cluster_friend.friend_id = friends._id");
			break;
		case CLUSTERS:
		case CLUSTERS_SUPPRESSED:
			queryBuilder.setTables("clusters");
			break;
		case TRANSACTIONS:
		case TRANSACTIONS_SUPPRESSED:
			queryBuilder.setTables("transactions");
			break;
		case MEDIA:
		case MEDIA_SUPPRESSED:
			queryBuilder.setTables("media");
			break;
		case FILE_TRANSFERS:
		case FILE_TRANSFERS_SUPPRESSED:
			queryBuilder.setTables("file_transfers");
			break;
		case FRIENDS:
			queryBuilder.setTables("friends");
			break;
		case METADATA:
			// Each metadata row is paired with its media row through the shared local_id column,
			// so rows without a matching media row are left out.
			queryBuilder.setTables("metadata JOIN media ON metadata.local_id = media.local_id");
			queryBuilder.appendWhere("metadata.local_id = media.local_id");
			break;
		case LOCATIONS_INFORMATION:
			queryBuilder.setTables("location_information");
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		SQLiteDatabase sqlDB = database.getReadableDatabase();
		// No GROUP BY or HAVING is applied; projection, selection, args and sortOrder pass through
		// unchanged.
		Cursor cursor = queryBuilder.query(sqlDB, projection, selection, args, null, null, sortOrder);
		// Ties the cursor to the requested URI, so later notifyChange calls on that URI from
		// insert, update or delete reach its observers.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	/**
	 * Immutable result of getUriMatch; it is built only there and read only by the three write
	 * methods.
	 */
	private class UriMatch {
		private final String table;
		private final boolean suppressed;

		UriMatch(String table, boolean suppressed) {
			this.table = table;
			this.suppressed = suppressed;
		}
	}

}
