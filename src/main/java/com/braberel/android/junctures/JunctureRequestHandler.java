/*
 * Chooses clusters, gathers their media creation times and runs JunctureManager over those times.
 * It then stamps last_fetch_juncture_date on the clusters not hit by a failed request. The entry
 * points differ only in how cluster ids are chosen: a staleness query over outgoing, not dismissed
 * clusters, a single cluster, or a given list. Cluster ids reach the content provider in chunks of
 * 100, both for the media-time query and for the timestamp update. Clusters left unstamped stay
 * stale, so the staleness query picks them again on a later run.
 */
package com.braberel.android.junctures;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.database.account.Cluster;
import com.braberel.android.database.account.ShareDirection;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.util.ArrayUtil;
import com.braberel.android.util.CursorUtil;
import com.braberel.android.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class JunctureRequestHandler {

	////// CONSTANTS //////
	private static final long ONE_DAY = 24 * 60 * 60 * 1000;
	private static final long ONE_HOUR = 60 * 60 * 1000;
	private static final long ONE_MINUTE = 60 * 1000;

	private static final long TWENTY_FOUR_HOURS = 24 * 60 * 60 * 1000;

	////// MEMBERS //////
	private final AppLogger logger = new AppLogger(getClass().getSimpleName());
	private ContentResolver contentResolver;

	public JunctureRequestHandler(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
	}

	public void requestForAllRelevantClusters(){
		List<Long> clusterIds = getOutgoingTimeMatchingClusterIds(contentResolver);
		handleClusterIdList(clusterIds);
	}

	public void requestForCluster(Cluster cluster){
		List<Long> clusterIdList = new ArrayList<>();
		clusterIdList.add(cluster.getId());
		handleClusterIdList(clusterIdList);
	}

	public void requestForClusterList(List<Cluster> clusterList){
		List<Long> clusterIdList = new ArrayList<>();
		for(Cluster cluster: clusterList){
			clusterIdList.add(cluster.getId());
		}
		handleClusterIdList(clusterIdList);
	}

	private void handleClusterIdList(List<Long> clusterIdList){
		// A null or empty id list does nothing, so no timestamp is written.
		if(clusterIdList != null && !clusterIdList.isEmpty()) {
			JunctureManager junctureManager = new JunctureManager(contentResolver);

			List<Long> timeList = getTimeListForClusterIdList(clusterIdList, contentResolver);
			List<Long> timeErrorList = junctureManager.fetchJuncturesAddFriendsAndUpdateClusters(timeList);

			logger.debug("handleClusterIdList | found error for " + timeErrorList.size() + " times.");
			Set<Long> failedClusterIds = getClusterIdsOfFailedMedia(timeErrorList, contentResolver);
			// Clusters touched by a failed request are removed from the list passed in before
			// stamping, and the rest get the current time. Chunks skipped as already covered by an
			// earlier range are not errors, so their clusters are stamped too.
			clusterIdList.removeAll(failedClusterIds);

			updateLastFetchJunctureDateForClusterIdList(System.currentTimeMillis(), clusterIdList, contentResolver);
		}
		else{
			logger.debug("handleClusterList | null or empty [" + "clusterList: " + clusterIdList + "]");
		}
	}

	private Set<Long> getClusterIdsOfFailedMedia(List<Long> timeErrorList, ContentResolver contentResolver){
		Set<Long> clusterIdSet;
		if(timeErrorList != null && !timeErrorList.isEmpty()){
			// Only the earliest and latest failed times are used. After the ascending sort they
			// bound an inclusive range, and every cluster with media created inside it counts as
			// failed, including clusters whose media lay between two failed chunks.
			Collections.sort(timeErrorList);

			long startTime = timeErrorList.get(0);
			long endTime = timeErrorList.get(timeErrorList.size() - 1);
			if(endTime < startTime){
				long temp = startTime;
				startTime = endTime;
				endTime = temp;
			}

			String[] proj = new String[] {
					"DISTINCT " + "cluster_id"};
			String where = "created_date" + " <= ? AND "
					+ "created_date" + " >= ?";
			String[] args = new String[] {
					String.valueOf(endTime), String.valueOf(startTime) };

			// The query is not limited to the clusters being handled, so ids of other clusters can
			// appear; removeAll simply ignores them.
			Cursor cursor = contentResolver.query(AccountProvider.URI_MEDIA, proj, where, args, null);

			clusterIdSet = new HashSet<>();
			if (cursor != null && cursor.moveToFirst()) {
				do {
					int clusterIdCol = cursor.getColumnIndex("cluster_id");

					if (clusterIdCol != -1) {
						clusterIdSet.add(cursor.getLong(clusterIdCol));
					}

				} while (cursor.moveToNext());
			}
			CursorUtil.closeCursor(cursor);
		}
		else{
			clusterIdSet = new HashSet<>();
		}

		return clusterIdSet;
	}

	//////// PRIVATE HELPERS ////////
	/**
	 * @return the list of cluster ids that match time requirements
	 */
	private List<Long> getOutgoingTimeMatchingClusterIds(ContentResolver contentResolver){
		String[] proj = new String[] {
				"_id"
		};
		// A cluster is picked when it is outgoing, not dismissed, and meets one of three staleness
		// rules. Args follow the placeholders in order: direction and dismissed flag; then two
		// (last-fetch cutoff, average_date cutoff) pairs, 20 minutes with 1 day and 20 hours with 7
		// days; then a last-fetch cutoff of 2 days. A cluster not fetched for two days therefore
		// always qualifies.
		String where = "share_direction" + " = ? AND "
				+ "dismissed" + " = ? AND (" +
				"(" + "last_fetch_juncture_date" + " < ? AND " + "average_date" + " > ?) OR" +
				"(" + "last_fetch_juncture_date" + " < ? AND " + "average_date" + " > ?) OR" +
				"(" + "last_fetch_juncture_date" + " < ?) " +
				")";
		String[] args = new String[] {
				ShareDirection.OUTGOING.name(),
				"0",
				String.valueOf(System.currentTimeMillis() - 20 * ONE_MINUTE),
				String.valueOf(System.currentTimeMillis() - ONE_DAY),
				String.valueOf(System.currentTimeMillis() - 20 * ONE_HOUR),
				String.valueOf(System.currentTimeMillis() - ONE_DAY * 7),
				String.valueOf(System.currentTimeMillis() - ONE_DAY * 2)
		};

		Cursor cursor = contentResolver.query(AccountProvider.URI_CLUSTERS, proj, where, args, null);
		List<Long> clusterIdList = new ArrayList<>();

		// Rows without the id column are skipped, and the cursor is closed after the loop whether
		// or not any rows were found.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				int idCol = cursor.getColumnIndex("_id");

				if (idCol != -1) {
					clusterIdList.add(cursor.getLong(idCol));
				}

			} while (cursor.moveToNext());
		}
		CursorUtil.closeCursor(cursor);
		return clusterIdList;
	}

	/**
	 * @return the list of media times for the given clusters, queried in chunks of 100 cluster ids
	 */
	private List<Long> getTimeListForClusterIdList(List<Long> clusterIdList, ContentResolver contentResolver){
		List<List<Long>> choppedList = ArrayUtil.chopList(clusterIdList, 100);
		List<Long> timeList = new ArrayList<>();

		// Each chunk's times come back newest first, but the chunks are simply concatenated, so
		// the whole list is not ordered; JunctureManager sorts it before splitting it.
		for(List<Long> maxClusterIdList : choppedList){
			timeList.addAll(iGetTimeListForClusterIdList(maxClusterIdList, contentResolver));
		}

		return timeList;
	}

	private List<Long> iGetTimeListForClusterIdList(List<Long> clusterIdList, ContentResolver contentResolver){
		String[] proj = new String[] {
				"created_date"
		};

		// One placeholder per id, with the ids bound as string arguments; the 100-id chunking
		// bounds how many placeholders a single query gets.
		String where = "cluster_id" + " IN (" + StringUtil.getCommaSeparatedQuestionMarks(clusterIdList.size()) + ")";

		String[] args = new String[clusterIdList.size()];
		for(int i = 0; i < clusterIdList.size(); i++){
			args[i] = String.valueOf(clusterIdList.get(i));
		}

		String order = "created_date" + " DESC";
		Cursor cursor = contentResolver.query(AccountProvider.URI_MEDIA, proj, where, args, order);
		List<Long> timeList = new ArrayList<>();

		if (cursor != null && cursor.moveToFirst()) {
			do {
				int dateCol = cursor.getColumnIndex("created_date");

				if (dateCol != -1) {
					timeList.add(cursor.getLong(dateCol));
				}

			} while (cursor.moveToNext());
		}
		CursorUtil.closeCursor(cursor);
		return timeList;
	}

	private void updateLastFetchJunctureDateForClusterIdList(long date, List<Long> clusterIdList, ContentResolver contentResolver){
		// Uses the same 100-id chunking as the media-time query, with one update per chunk.
		List<List<Long>> choppedList = ArrayUtil.chopList(clusterIdList, 100);

		for(List<Long> maxClusterIdList : choppedList){
			iUpdateLastFetchJunctureDateForClusterIdList(date, maxClusterIdList, contentResolver);
		}
	}

	private void iUpdateLastFetchJunctureDateForClusterIdList(long date, List<Long> clusterIdList, ContentResolver contentResolver){
		ContentValues values = new ContentValues();
		values.put("last_fetch_juncture_date", date);

		String where = "_id" + " IN (" + StringUtil.getCommaSeparatedQuestionMarks(clusterIdList.size()) + ")";
		String[] args = new String[clusterIdList.size()];
		for(int i = 0; i < clusterIdList.size(); i++){
			args[i] = String.valueOf(clusterIdList.get(i));
		}
		// Every cluster in every chunk receives the same timestamp, taken once by the caller,
		// written through the suppressed clusters URI.
		contentResolver.update(AccountProvider.URI_CLUSTERS_SUPPRESSED, values, where, args);
	}
}
