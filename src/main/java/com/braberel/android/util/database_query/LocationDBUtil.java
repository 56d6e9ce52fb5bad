/*
 * Static helpers that read or delete location rows through a ContentResolver at
 * AccountProvider.URI_LOCATIONS. Each method builds a selection with ? placeholders and binds its
 * string arguments in the same order. It turns the matching rows into LocationInformation objects
 * and passes the cursor to CursorUtil.closeCursor before returning. The methods share no state, so
 * they can be called in any order. Single-row lookups return null when there is no cursor or no
 * row, and the hand-written loops return an empty list.
 */
package com.braberel.android.util.database_query;

import android.content.ContentResolver;
import android.database.Cursor;

import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.database.account.LocationInformation;
import com.braberel.android.util.CursorUtil;

import java.util.ArrayList;
import java.util.List;

public class LocationDBUtil {

	/**
	 * Returns non-media rows with epoch_time at or after the given time, newest first. The bound
	 * is inclusive, so a row stamped exactly afterTimeMillisUTC is kept. Turning the cursor into a
	 * list is left to LocationInformation.listFromCursor.
	 */
	public static List<LocationInformation> getDescNonMediaLocationAfterTime(
			final long afterTimeMillisUTC, final ContentResolver resolver) {
		
		String selection = "media = ? AND epoch_time >= ?";		
		// Binds in placeholder order: "0" goes to media, and the time in milliseconds goes to
		// epoch_time, passed as decimal text.
		String[] args = new String[]{"0", String.valueOf(afterTimeMillisUTC)};
		String order = "epoch_time DESC";
		Cursor cursor = resolver.query(AccountProvider.URI_LOCATIONS, null, selection, args, order);
		List<LocationInformation> locationArrayList = LocationInformation.listFromCursor(cursor);
		CursorUtil.closeCursor(cursor);
		return locationArrayList;
	}

	/**
	 * Returns the first row for the cluster whose coordinates lie within -90..90 latitude and
	 * -180..180 longitude, inclusive at both ends because of BETWEEN. No sort order is given, so
	 * when several rows match, the provider decides which comes first.
	 */
	public static LocationInformation getValidLocationForClusterId(final long clusterId, final ContentResolver resolver) {
		
		String where = "(latitude BETWEEN ? AND ?) AND (longitude BETWEEN ? AND ?)" +
					   " AND cluster_id = ?";
		// For clusterId 7, the arguments are "-90", "90", "-180", "180", "7", filling the five
		// placeholders from left to right.
		String[] args = new String[]{"-90", "90", "-180", "180", String.valueOf(clusterId)};
		Cursor info = resolver.query(AccountProvider.URI_LOCATIONS, null, where, args, null);
		
		LocationInformation result = null;
		
		if(info != null && info.moveToFirst()) {
			result = new LocationInformation(info);
		}
		
		CursorUtil.closeCursor(info);
		return result;
	}

	/**
	 * Unsent means report_sent equals 0. Rows with any other value, including 1, are left out.
	 */
	public static List<LocationInformation> getUnsentLocations(final ContentResolver resolver) {
		
		String selection = "report_sent = ?";
		String[] selectionArgs = new String[]{"0"};
		Cursor c = resolver.query(AccountProvider.URI_LOCATIONS, null, selection, selectionArgs, null);
		List<LocationInformation> unsentInfos = LocationInformation.listFromCursor(c);
		CursorUtil.closeCursor(c);
		return unsentInfos; 
	}

	/**
	 * Collects every row whose media_id is greater than 0, in no set order. In SQL a NULL media_id
	 * fails the comparison, so such rows are excluded.
	 */
	public static List<LocationInformation> getAllLocationInformationForMedia(final ContentResolver resolver) {
		List<LocationInformation> toSend = new ArrayList<LocationInformation>();
		Cursor c = resolver.query(AccountProvider.URI_LOCATIONS, 
								  null, 
								  "media_id > ?", new String[]{"0"},
								  null);
		// moveToFirst is false for an empty cursor, so the do-while body never reads a row that is
		// not there.
		if(c != null && c.moveToFirst()) {
			do {
				toSend.add(new LocationInformation(c));
			} while(c.moveToNext());
		}
		CursorUtil.closeCursor(c);
		return toSend;
	}

	/**
	 * Same loop as the media lookup, but it keeps rows with cluster_id greater than 0.
	 */
	public static List<LocationInformation> getAllLocationInformationForCluster(final ContentResolver resolver) {
		List<LocationInformation> toSend = new ArrayList<LocationInformation>();
		Cursor c = resolver.query(AccountProvider.URI_LOCATIONS, 
								  null, 
								  "cluster_id > ?", new String[]{"0"},
								  null);
		if(c != null && c.moveToFirst()) {
			do {
				toSend.add(new LocationInformation(c));
			} while(c.moveToNext());
		}
		CursorUtil.closeCursor(c);
		return toSend;
	}

	/**
	 * Reads only the first row of a cursor sorted by epoch_time descending, which is the newest
	 * non-media row with report_sent set to 1.
	 */
	public static LocationInformation getLastReportedNonMediaLocation(final ContentResolver resolver) {
		Cursor lastReported = resolver.query(AccountProvider.URI_LOCATIONS, null, 
																  				   "media = ? AND report_sent = ?", 
																  				   													 new String[]{"0","1"}, 
																  				   													 "epoch_time DESC");
		LocationInformation lastInfo = null;
		if(lastReported != null && lastReported.moveToFirst()) {
			lastInfo = new LocationInformation(lastReported);
		}
		CursorUtil.closeCursor(lastReported);
		return lastInfo;
	}

	/**
	 * Drops the report_sent filter, so the newest non-media row can be one that is not reported
	 * yet.
	 */
	public static LocationInformation getLastNonMediaLocation(final ContentResolver resolver) {

		Cursor lastReported = resolver.query(AccountProvider.URI_LOCATIONS, null, 
																  				   "media = ?", 
																  				   													 new String[]{"0"}, 
																  				   													 "epoch_time DESC");
		LocationInformation lastInfo = null;
		if(lastReported != null && lastReported.moveToFirst()) {
			lastInfo = new LocationInformation(lastReported);
		}
		CursorUtil.closeCursor(lastReported);
		return lastInfo;
	}

	public static void deleteNonMediaLocationsBeforeTime(final long expireTimeMillisUTC, final ContentResolver resolver) {
		// only non media locations without a cluster or media that are older than the given time
		resolver.delete(AccountProvider.URI_LOCATIONS, "media = ? AND " +
				"cluster_id IS NULL AND "
				+ "media_id IS NULL AND epoch_time < ?", 
																  				   new String[]{"0",String.valueOf(expireTimeMillisUTC)});
	}

}
