/*
 * Uploads an error report in the background: a PoolError arrives in an intent, the device is
 * registered with the server under a software token if none is stored yet, an incident id is
 * requested, and a text report is sent. The report is built from the user's message, device build
 * values, all shared preferences, and, when the error asks for them, the stored logs and a dump of
 * the account database. Progress is broadcast through BugReportBroadcastReceiver and recorded in
 * analytics. The token is kept in shared preferences under key_string_software_token, so the two
 * registration calls run only while no token is stored.
 */
package com.braberel.android.services.intent_service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.text.TextUtils;

import com.braberel.android.PoolApplication;
import com.braberel.android.PoolError;
import com.braberel.android.api_custom.SoftwareStartIncidentResponse;
import com.braberel.android.broadcast_receivers.BugReportBroadcastReceiver;
import com.braberel.android.database.account.AccountDatabase;
import com.braberel.android.database.logging.AppLog;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.util.AnalyticsUtil;
import com.braberel.android.util.AppSharedPreferencesUtil;
import com.braberel.android.util.CursorUtil;
import com.braberel.android.util.MediaFireSoftwareTokenUtil;
import com.braberel.android.util.StringUtil;
import com.mediafire.sdk.MFApiRequest;
import com.mediafire.sdk.MediaFireApiRequest;
import com.mediafire.sdk.MediaFireException;
import com.mediafire.sdk.response_models.ApiResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * IntentService handles each queued intent on one worker thread, one at a time, so the network and
 * database work below runs off the main thread and reports never overlap.
 */
public class BugReportIntentService extends IntentService {
	private static final String TAG = BugReportIntentService.class.getSimpleName();

	private static final String ACTION_BUG_REPORT = "com.braberel.android.services.action.BUG_REPORT";

	private static final String EXTRA_PARCELABLE_POOL_ERROR = "com.braberel.android.services.extras.EXTRA_PARCELABLE_POOL_ERROR";

	private final AppLogger logger = new AppLogger(TAG);

	public BugReportIntentService() {
		super("BugReportIntentService");
		// With redelivery on, if the process is killed before onHandleIntent returns, the system
		// restarts the service with the same intent, so a report can be attempted again.
		setIntentRedelivery(true);
	}

	/**
	 * Entry point for callers. The PoolError travels as a Parcelable extra and is read back in
	 * onHandleIntent under the same key.
	 */
	public static void startActionBugReport(Context context, PoolError poolError) {
		Intent intent = new Intent(context, BugReportIntentService.class);
		intent.setAction(ACTION_BUG_REPORT);
		intent.putExtra(EXTRA_PARCELABLE_POOL_ERROR, poolError);
		context.startService(intent);
	}

	@Override
	public void onHandleIntent(Intent intent) {
		logger.debug("onHandleIntent()");
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_BUG_REPORT.equals(action)) {
				// Started is sent before any work. Each return path of handleBugReport then sends
				// exactly one of failed or finished.
				BugReportBroadcastReceiver.sendBugReportStarted(getApplicationContext());
				PoolError poolError = intent.getParcelableExtra(EXTRA_PARCELABLE_POOL_ERROR);
				// A missing extra does not abort: a placeholder error is reported instead, so the
				// user still gets a finished or failed broadcast.
				if (poolError == null) {
					poolError = new PoolError("Unable to retreive PoolError");
				}
				handleBugReport(poolError);
			}
		}
		logger.debug("service finished work");
	}

	/**
	 * handle the bug report.
	 * 
	 * @param poolError
	 *            the error that occurred
	 */
	private void handleBugReport(PoolError poolError) {
		logger.debug("handleBugReport()");

		// A stored token means registration already succeeded once, so the first-run calls are
		// skipped.
		String token = AppSharedPreferencesUtil.getString("key_string_software_token", null);
		if (token == null) {
			// A new token must pass start_first_run and then complete_first_run, in that order. It
			// is saved only after both succeed, so any failure leaves nothing stored and the next
			// report starts over with a fresh token.
			MediaFireSoftwareTokenUtil tokenUtil = new MediaFireSoftwareTokenUtil();
			token = tokenUtil.getSoftwareToken();

			boolean success = startFirstRun(token);
			if (!success) {
				AnalyticsUtil.logBugReportFailure();
				BugReportBroadcastReceiver.sendBugReportFailed(getApplicationContext());
				return;
			}

			success = completeFirstRun(token);
			if (!success) {
				AnalyticsUtil.logBugReportFailure();
				BugReportBroadcastReceiver.sendBugReportFailed(getApplicationContext());
				return;
			}

			AppSharedPreferencesUtil.putString("key_string_software_token", token);
		}

		// Catches a null token from the registration path, where getSoftwareToken's result is used
		// without its own check.
		if (token == null) {
			AnalyticsUtil.logBugReportFailure();
			logger.error("Expected software token to not be null, but it was");
			BugReportBroadcastReceiver.sendBugReportFailed(getApplicationContext());
			return;
		}

		// The timestamp is taken before createBugReport reads the logs. The logs included in the
		// report are older than this mark, and on success exactly those are deleted. Entries
		// written afterwards, including those logged during the network calls, are kept.
		long timeOfLastLog = System.currentTimeMillis();
		String fullDescription = createBugReport(poolError);

		String incidentId = getIncidentId(token);
		// getIncidentId returns null on an api error or exception. isEmpty treats an empty id the
		// same way.
		if (TextUtils.isEmpty(incidentId)) {
			AnalyticsUtil.logBugReportFailure();
			logger.error("expected incident id to not be null, but it was");
			BugReportBroadcastReceiver.sendBugReportFailed(getApplicationContext());
			return;
		}

		boolean success = trackError(incidentId, token, poolError, fullDescription);
		if (success) {
			// Cleanup and saving the incident id happen only after track_error succeeds. After a
			// failure the logs remain for the next report.
			logger.deleteLogsBeforeTimestamp(timeOfLastLog);
			AppSharedPreferencesUtil.putString("key_string_last_incident_id", incidentId);
			AnalyticsUtil.logBugReportSuccess();
			BugReportBroadcastReceiver.sendBugReportFinished(getApplicationContext());
		} else {
			AnalyticsUtil.logBugReportFailure();
			logger.error("failed to track error");
			BugReportBroadcastReceiver.sendBugReportFailed(getApplicationContext());
		}
	}

	/**
	 * make the start first run api call.
	 * 
	 * @param token
	 *            the software token
	 * @return true if the call was successful, false otherwise
	 */
	private boolean startFirstRun(String token) {
		boolean success = false;

		LinkedHashMap<String, Object> query = new LinkedHashMap<String, Object>();
		// build_version 64 matches the version code written in getSystemInfo. os_major and
		// os_minor both carry the SDK level, so on API 19 both are sent as 19.
		query.put("build_version", 64);
		query.put("os_name", "Android");
		query.put("os_major", Build.VERSION.SDK_INT);
		query.put("os_minor", Build.VERSION.SDK_INT);
		query.put("os_bitness", "32");
		query.put("token", token);

		try {
			MediaFireApiRequest request = new MFApiRequest("/software/start_first_run.php", query, null, null);
			ApiResponse response = PoolApplication.getMediaFireClient().sessionRequest(request, ApiResponse.class);
			// Success needs a response without an error flag. A MediaFireException leaves success
			// false instead of propagating.
			if (!response.hasError()) {
				success = true;
			}
		} catch (MediaFireException e) {
			e.printStackTrace();
			logger.error("exception while calling software/start_first_run: " + e);
		}
		return success;
	}

	/**
	 * make the complete first run api call.
	 * 
	 * @param token
	 *            the software token
	 * @return true if the call was successful, false otherwise
	 */
	private boolean completeFirstRun(String token) {
		boolean success = false;

		LinkedHashMap<String, Object> query = new LinkedHashMap<String, Object>();
		// Only the token is sent here. The server pairs this call with the earlier start_first_run
		// made with the same token.
		query.put("token", token);

		try {
			MediaFireApiRequest request = new MFApiRequest("/software/complete_first_run.php", query, null, null);
			ApiResponse response = PoolApplication.getMediaFireClient().sessionRequest(request, ApiResponse.class);
			if (!response.hasError()) {
				success = true;
			}
		} catch (MediaFireException e) {
			e.printStackTrace();
			logger.error("exception while calling software/complete_first_run: " + e);
		}
		return success;
	}

	/**
	 * request an incident id for an error. this will make an api call and
	 * return the incident id for this particular error.
	 * 
	 * @param token
	 *            the software token
	 * @return the incident id, or null if the api request failed
	 */
	private String getIncidentId(String token) {
		// Stays null unless the server answers without an error. Both the api-error case and the
		// exception case therefore return null.
		String incidentId = null;
		LinkedHashMap<String, Object> query = new LinkedHashMap<String, Object>();
		query.put("token", token);

		try {
			MediaFireApiRequest request = new MFApiRequest("/software/start_incident.php", query, null, null);
			SoftwareStartIncidentResponse response = PoolApplication.getMediaFireClient().sessionRequest(request,
					SoftwareStartIncidentResponse.class);
			if (response.hasError()) {
				logger.warning("api error: " + response.getMessage() + " (" + response.getError() + ")");
			} else {
				incidentId = response.getIncidentId();
			}
		} catch (MediaFireException e) {
			e.printStackTrace();
			logger.error("exception while calling software/start_incident: " + e);
		}
		return incidentId;
	}

	/**
	 * do the track error api request, where all the actual error data is sent.
	 * 
	 * @param incidentId
	 *            the incident id for the current error
	 * @param token
	 *            the software token
	 * @param poolError
	 *            the actual error that occurred
	 * @param fullDescription
	 *            the full bug report text
	 * @return true on success, false on failure
	 */
	private boolean trackError(String incidentId, String token, PoolError poolError, String fullDescription) {
		boolean success = false;
		logger.debug("trackError");

		LinkedHashMap<String, Object> query = new LinkedHashMap<String, Object>();
		// getError() must not be null here or in createBugReport. The error's class and id go in
		// separate fields, while the assembled report text is sent as full.
		query.put("class", poolError.getError().getErrorClass());
		query.put("id", poolError.getError().getErrorId());
		query.put("short", poolError.getShortDescription());
		query.put("encrypted", "no");
		query.put("token", token);
		query.put("incident_id", incidentId);
		// The entire report, including any logs and database dump, travels in this single request.
		query.put("full", fullDescription);

		try {
			MediaFireApiRequest request = new MFApiRequest("/software/track_error.php", query, null, null);
			ApiResponse response = PoolApplication.getMediaFireClient().sessionRequest(request, ApiResponse.class);
			if (response.hasError()) {
				logger.warning("api error: " + response.getMessage() + " (" + response.getError() + ")");
			} else {
				success = true;
			}
		} catch (MediaFireException e) {
			e.printStackTrace();
			logger.error("exception while calling software/first_run: " + e);
		}
		return success;
	}

	/**
	 * create the bug report that will be uploaded.
	 * 
	 * @param poolError
	 *            the actual pool error that occurred
	 * @return the complete bug report
	 */
	private String createBugReport(PoolError poolError) {
		// Sections always appear in this order: user message, system info, preferences, then logs
		// and db dump only when the error's flags ask for them.
		StringBuilder fullDescription = new StringBuilder();

		fullDescription.append(makeHeader("user message"));
		fullDescription.append(poolError.getDescription()).append("\n");

		fullDescription.append(makeHeader("system info"));
		fullDescription.append(getSystemInfo()).append("\n");

		fullDescription.append(makeHeader("app preferences"));
		fullDescription.append(getAppPreferences()).append("\n");

		if (poolError.getError().shouldIncludeLogs()) {
			fullDescription.append(makeHeader("logs"));
			// Each AppLog is written with its own toString, one per line. An empty result leaves
			// just the header.
			List<AppLog> logs = logger.queryLogs();
			for (AppLog log : logs) {
				fullDescription.append(log).append("\n");
			}
		}

		if (poolError.getError().shouldIncludeDB()) {
			fullDescription.append(makeHeader("db dump"));
			fullDescription.append(getDatabaseDump());
		}

		return fullDescription.toString();
	}

	/**
	 * get information about the specified database.
	 * 
	 * @return a human readable string describing the database
	 */
	private String getDatabaseInfo(SQLiteOpenHelper database) {
		// Opening a readable database may create or upgrade it through the helper, so this call
		// can do disk work.
		StringBuilder builder = new StringBuilder();
		String name = database.getDatabaseName();
		SQLiteDatabase db = database.getReadableDatabase();
		int version = db.getVersion();
		long pageSize = db.getPageSize();
		// Max size and page size are both in bytes, as SQLiteDatabase reports them.
		long maxSize = db.getMaximumSize();
		String path = db.getPath();

		builder.append("Database: ").append(name).append("\n");
		builder.append("Version: ").append(version).append("\n");
		builder.append("Page size: ").append(pageSize).append("\n");
		builder.append("Max size: ").append(maxSize).append("\n");
		builder.append("Path: ").append(path).append("\n");

		return builder.toString();
	}

	/**
	 * get all the app shared preferences as text.
	 * 
	 * @return the info about the app
	 */
	private String getAppPreferences() {
		// Values are appended as objects, so a null value prints as "null". Every stored
		// preference is included, the cached software token among them.
		Map<String, ?> prefs = AppSharedPreferencesUtil.getAll();
		StringBuilder builder = new StringBuilder();
		for (String key : prefs.keySet()) {
			builder.append("key: ").append(key);
			builder.append(" -> ");
			builder.append("value: ").append(prefs.get(key));
			builder.append("\n");
		}
		return builder.toString();
	}

	/**
	 * get the contents of the account database as text.
	 * 
	 * @return a human-readable string representing all the database contents
	 */
	private String getDatabaseDump() {
		// The helper is created and closed here. Info is gathered before contents, and both use
		// the same helper instance, so a single open database serves both.
		AccountDatabase accountDatabase = new AccountDatabase(this);
		String info = getDatabaseInfo(accountDatabase);
		String dump = getDatabaseContents(accountDatabase);
		accountDatabase.close();

		return info + "\n" + dump;
	}

	/**
	 * get the contents of a database.
	 * 
	 * @return the contents of the database
	 */
	private String getDatabaseContents(SQLiteOpenHelper accountDatabase) {
		SQLiteDatabase db = accountDatabase.getWritableDatabase();

		// sqlite_master lists every table in the file, so any internal tables kept there are
		// dumped along with the app's own.
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
		List<String> tables = new ArrayList<String>();
		// moveToFirst returns false on an empty result. The table list then stays empty and the
		// dump is an empty string.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				String tableName = cursor.getString(0);
				tables.add(tableName);
			} while (cursor.moveToNext());
		}
		CursorUtil.closeCursor(cursor);

		StringBuilder builder = new StringBuilder();

		for (String table : tables) {
			builder.append("\n");
			builder.append(getTableContents(accountDatabase, table));
			builder.append("\n");
		}

		return builder.toString();
	}

	/**
	 * Dumps one table as a header followed by one line per row, each column written as "[name:
	 * value]". For a row with id 3 and title "a", the line is "[id: 3][title: a]".
	 */
	private String getTableContents(SQLiteOpenHelper accountDatabase, String table) {
		StringBuilder builder = new StringBuilder();

		builder.append(makeHeader("TABLE " + table));

		SQLiteDatabase db = accountDatabase.getWritableDatabase();
		// All columns and all rows, in the order the database returns them.
		Cursor query = db.query(table, null, null, null, null, null, null);
		if (query != null && query.moveToFirst()) {
			do {
				// The column names are the same for every row, so each row writes its columns in
				// the same order.
				String[] columns = query.getColumnNames();
				for (String column : columns) {
					int index = query.getColumnIndex(column);
					builder.append("[").append(column).append(": ");
					switch (query.getType(index)) {
					// A blob is written as its byte length only, so a 16-byte value appears as
					// "[data: 16]".
					case Cursor.FIELD_TYPE_BLOB:
						byte[] blob = query.getBlob(index);
						int length = blob.length;
						builder.append(length);
						break;
					case Cursor.FIELD_TYPE_FLOAT:
						float f = query.getFloat(index);
						builder.append(f);
						break;
					// Integers are read through getString, so values beyond int range print in
					// full instead of being cut down to 32 bits.
					case Cursor.FIELD_TYPE_INTEGER:
						builder.append(query.getString(index));
						break;
					case Cursor.FIELD_TYPE_NULL:
						builder.append("null");
						break;
					case Cursor.FIELD_TYPE_STRING:
						builder.append(query.getString(index));
					}
					builder.append("]");
				}
				builder.append("\n");
			} while (query.moveToNext());
		}
		CursorUtil.closeCursor(query);

		return builder.toString();
	}

	/**
	 * make a nice header in the bug report.
	 * 
	 * @param header
	 *            the name of the header
	 * @return the lovely bug report header
	 */
	private String makeHeader(String header) {
		// Builds three lines: 50 '#', then '#' + the upper-cased name centered in 48 characters +
		// '#', then 50 '#'. If center pads to the width it is given, the middle line is also 50
		// characters wide. For example, "logs" becomes LOGS centered between the two end marks.
		final int SIZE = 50;
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < SIZE; i++) {
			builder.append("#");
		}

		builder.append("\n");

		builder.append("#").append(StringUtil.center(header.toUpperCase(), SIZE - 2)).append("#");

		builder.append("\n");

		for (int i = 0; i < SIZE; i++) {
			builder.append("#");
		}

		builder.append("\n");

		return builder.toString();
	}

	/**
	 * get information about the system: the app version and the values of
	 * the Build class.
	 * 
	 * @return the system information
	 */
	private String getSystemInfo() {
		logger.debug("getSystemInfo()");
		StringBuilder builder = new StringBuilder();

		// Version code and name are fixed literals here rather than read from the package, so they
		// must be kept in step with the build_version sent in startFirstRun.
		builder.append("BuildConfig.VERSION_CODE: ").append(64).append("\n");
		builder.append("BuildConfig.VERSION_NAME: ").append("1.2.2").append("\n");
		builder.append("Build.VERSION.RELEASE: ").append(Build.VERSION.RELEASE).append("\n");
		builder.append("Build.VERSION.SDK_INT: ").append(Build.VERSION.SDK_INT).append("\n");
		builder.append("Build.VERSION.CODENAME: ").append(Build.VERSION.CODENAME).append("\n");
		builder.append("Build.VERSION.INCREMENTAL: ").append(Build.VERSION.INCREMENTAL).append("\n");
		builder.append("Build.BOOTLOADER: ").append(Build.BOOTLOADER).append("\n");
		builder.append("Build.BOARD: ").append(Build.BOARD).append("\n");
		builder.append("Build.BRAND: ").append(Build.BRAND).append("\n");
		builder.append("Build.DEVICE: ").append(Build.DEVICE).append("\n");
		builder.append("Build.DISPLAY: ").append(Build.DISPLAY).append("\n");
		builder.append("Build.FINGERPRINT: ").append(Build.FINGERPRINT).append("\n");
		builder.append("Build.HARDWARE: ").append(Build.HARDWARE).append("\n");
		builder.append("Build.HOST: ").append(Build.HOST).append("\n");
		builder.append("Build.ID: ").append(Build.ID).append("\n");
		builder.append("Build.MANUFACTURER: ").append(Build.MANUFACTURER).append("\n");
		builder.append("Build.MODEL: ").append(Build.MODEL).append("\n");
		builder.append("Build.PRODUCT: ").append(Build.PRODUCT).append("\n");
		// Build.SERIAL and the other Build values are read as static fields at report time. Their
		// content depends on the device.
		builder.append("Build.SERIAL: ").append(Build.SERIAL).append("\n");
		builder.append("Build.TAGS: ").append(Build.TAGS).append("\n");
		builder.append("Build.TYPE: ").append(Build.TYPE).append("\n");
		builder.append("Build.TIME: ").append(Build.TIME).append("\n");

		return builder.toString();
	}
}
