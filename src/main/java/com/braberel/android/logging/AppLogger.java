/*
 * Acts as a java.util.logging Handler and as a direct logger keyed by a tag. Each of debug, info,
 * warning and error sends the message to the Crashlytics log at the matching Android level. It
 * then saves an AppLog row with a one-letter level, the current time, the tag and the thread name.
 * Reading and deleting stored logs lock on one static object shared by every instance.
 */
package com.braberel.android.logging;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.braberel.android.PoolApplication;
import com.braberel.android.database.logging.AppLog;
import com.braberel.android.database.logging.LoggingDatabase;

import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class AppLogger extends Handler {


	private final String mTag;

	/**
	 * The lock is static, so queries and deletes from different loggers exclude each other.
	 */
	private static final Object dbLock = new Object();

	public AppLogger(String tag) {
		this.mTag = tag;
	}

	public void verbose(String message) {
	}

	public void debug(String message) {

		Crashlytics.log(Log.DEBUG, mTag, message);
		
		long time = System.currentTimeMillis();
		String threadName = Thread.currentThread().getName();
		AppLog appLog = new AppLog("d", time, mTag, threadName, message);
		appLog.save();
	}

	public void info(String message) {
		
		Crashlytics.log(Log.INFO, mTag, message);
		
		long time = System.currentTimeMillis();
		String threadName = Thread.currentThread().getName();
		AppLog appLog = new AppLog("i", time, mTag, threadName, message);
		appLog.save();
	}

	public void warning(String message) {

		Crashlytics.log(Log.WARN, mTag, message);

		long time = System.currentTimeMillis();
		String threadName = Thread.currentThread().getName();
		AppLog appLog = new AppLog("w", time, mTag, threadName, message);
		appLog.save();
	}

	public void error(String message) {

		Crashlytics.log(Log.ERROR, mTag, message);

		long time = System.currentTimeMillis();
		String threadName = Thread.currentThread().getName();
		AppLog appLog = new AppLog("e", time, mTag, threadName, message);
		appLog.save();
	}

	@SuppressWarnings("unused")
	public List<AppLog> queryLogs() {
		synchronized (dbLock) {
			return AppLog.getAll();
		}
	}

	@SuppressWarnings("unused")
	public void deleteLogsBeforeTimestamp(long deleteBeforeTimestamp) {
		synchronized (dbLock) {
			// The comparison is inclusive, so rows stamped exactly at the given timestamp are
			// deleted too. The value is bound as a string argument.
			String whereClause = "_timestamp <= ?";
			String[] whereArgs = { String.valueOf(deleteBeforeTimestamp) };
			LoggingDatabase.getInstance(PoolApplication.getContext())
					.delete("table_logs",
							whereClause, whereArgs);
		}
	}

	@Override
	public void close() {
		Log.d(mTag, "close()");
	}

	@Override
	public void flush() {
		Log.d(mTag, "flush()");
	}

	/**
	 * The three fine levels all go to verbose. Any level not matched here, such as CONFIG, falls
	 * through to debug and is stored.
	 */
	@Override
	public void publish(LogRecord record) {
		String message = record.getMessage();
		Level level = record.getLevel();
		if (Level.FINEST.equals(level)) {
			this.verbose(message);
		} else if (Level.FINER.equals(level)) {
			this.verbose(message);
		} else if (Level.FINE.equals(level)) {
			this.verbose(message);
		} else if (Level.INFO.equals(level)) {
			this.info(message);
		} else if (Level.WARNING.equals(level)) {
			this.warning(message);
		} else if (Level.SEVERE.equals(level)) {
			this.error(message);
		} else {
			this.debug(message);
		}
	}
}
