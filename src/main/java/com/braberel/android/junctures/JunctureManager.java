/*
 * Fetches junctures from the MediaFire API for a list of media times and turns them into friend
 * suggestions on matching clusters. The times are sorted newest first and split into chunks of at
 * most 50. Each chunk becomes a day range, trimmed so it does not repeat the previous chunk's
 * boundary day, and each range is requested once. Junctures from successful requests are pooled
 * and matched to clusters by timestamp, and juncture contacts not yet suggested for a cluster are
 * inserted as suggested cluster friends. Times of failed requests are returned so the caller can
 * tell which clusters to leave for a retry.
 */
package com.braberel.android.junctures;

import android.content.ContentResolver;

import com.braberel.android.PoolApplication;
import com.braberel.android.api_custom.DeviceFetchJuncturesResponse;
import com.braberel.android.api_custom.data_models.MediaFireJuncture;
import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.database.account.Cluster;
import com.braberel.android.database.account.ClusterFriend;
import com.braberel.android.database.account.Friend;
import com.braberel.android.database.account.ShareType;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.util.AnalyticsUtil;
import com.braberel.android.util.AppSharedPreferencesUtil;
import com.braberel.android.util.database_query.ClusterDBUtil;
import com.braberel.android.util.database_query.FriendDBUtil;
import com.mediafire.sdk.MFApiRequest;
import com.mediafire.sdk.MediaFireApiRequest;
import com.mediafire.sdk.MediaFireException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

class JunctureManager {

	/////// CONSTANTS //////
	private static final long DAY_MILLIS = 24 * 60 * 60 * 1000;
	private static final int MAX_MEDIA_FOR_REQUEST = 50;
	private static final long TIME_PADDING_FOR_JUNCTURE_MATCH = 5000;

	////// MEMBERS //////
	private final AppLogger logger = new AppLogger(getClass().getSimpleName());
	private ContentResolver contentResolver;

	public JunctureManager(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
	}

	/**
	 * @param timeList - list of media times
	 * @return list of media times whose juncture request failed
	 */
	public List<Long> fetchJuncturesAddFriendsAndUpdateClusters(List<Long> timeList){

		// Ceiling division used only for the log line: 120 times give 120 / 50 = 2, and since 2
		// differs from 2.4 the count becomes 3.
		int numOfRequests = (timeList.size() / MAX_MEDIA_FOR_REQUEST);
		if(numOfRequests != (timeList.size() / (float) MAX_MEDIA_FOR_REQUEST)){
			numOfRequests += 1;
		}
		logger.debug("fetchJuncturesAddFriendsAndUpdateClusters" + " [" + "mediaList size: " + timeList.size() + "][" + "numOfRequests: " + numOfRequests + "]");
		Set<MediaFireJuncture> junctureSet = new HashSet<MediaFireJuncture>();
		List<Long> timeListWithError = new ArrayList<>();

		// descending time list
		Collections.sort(timeList, new Comparator<Long>() {
			@Override
			public int compare(Long lhs, Long rhs) {
				if(lhs > rhs){
					return -1;
				}
				else if(lhs < rhs){
					return 1;
				}
				return 0;
			}
		});

		getJuncturesAndErrorsFromTimeList(timeList, timeListWithError, junctureSet);

		// first run: check if this is the first time the app is requesting junctures
		boolean firstSuggestionRun = AppSharedPreferencesUtil.getBoolean("key_boolean_suggestion_first_run", true);
		boolean firstClusterRun = AppSharedPreferencesUtil.getBoolean("key_boolean_clustering_first_run", true);

		handleJunctureSet(junctureSet);

		// set first run booleans accordingly
		if(firstSuggestionRun && !firstClusterRun) {
			AppSharedPreferencesUtil.putBoolean("key_boolean_clustering_first_run", false);
		}

		return timeListWithError;
	}

	/**
	 * Requests junctures in chunks of media times; times of failed requests are added to errorList,
	 * found junctures to junctureSet.
	 */
	private void getJuncturesAndErrorsFromTimeList(List<Long> timeList, List<Long> errorList, Set<MediaFireJuncture> junctureSet){
		int size = timeList.size();
		FetchJunctureDate lastDate = null;

		int end = 0;
		// end is the chunk's exclusive upper index. For 120 times the chunks are [0,50), [50,100)
		// and [100,120), because 120 < 100 + 50 clamps the last end to size.
		for(int start = 0; start < size; start += MAX_MEDIA_FOR_REQUEST){
			if(size < end + MAX_MEDIA_FOR_REQUEST) {
				end = size;
			}
			else {
				end += MAX_MEDIA_FOR_REQUEST;
			}

			List<Long> subTimeList = timeList.subList(start, end);

			FetchJunctureDate fetchJunctureDate = getFetchJunctureDateForTimeList(subTimeList, lastDate);
			// A null range means the chunk adds no new day beyond the previous one. It is skipped
			// without a request, its times are not reported as errors, and lastDate keeps the last
			// range that was requested.
			if(fetchJunctureDate != null) {
				lastDate = fetchJunctureDate;

				logger.debug("requestJuncturesForDate containing " + subTimeList.size() + " media items (" + end + " of " + size + ")");
				Set<MediaFireJuncture> subJunctureSet = requestJuncturesForDate(fetchJunctureDate);
				// null marks a failed request, so every time of the chunk goes to the error list;
				// an empty set is a success with no junctures.
				if(subJunctureSet == null) {
					errorList.addAll(subTimeList);
				}
				else {
					junctureSet.addAll(subJunctureSet);
				}
			}
		}
	}

	private FetchJunctureDate getFetchJunctureDateForTimeList(List<Long> timeList, FetchJunctureDate lastDate){
		long start = timeList.get(0);
		long end = timeList.get(timeList.size() - 1);
		// The chunk is sorted newest first, so its first element is the later time and the bounds
		// are swapped.
		if(start > end){
			long tempStart = end;
			end = start;
			start = tempStart;
		}

		FetchJunctureDate fetchJunctureDate = new FetchJunctureDate(start, end);
		return adjustFetchJunctureDateToNotOverlapLastFetchJunctureDate(fetchJunctureDate, lastDate);
	}

	private FetchJunctureDate adjustFetchJunctureDateToNotOverlapLastFetchJunctureDate(FetchJunctureDate fetchJunctureDate, FetchJunctureDate lastDate){
		if(lastDate != null){
			long start = fetchJunctureDate.getStartTimestamp();
			long end = fetchJunctureDate.getEndTimestamp();

			// With newest-first chunks the new range is usually earlier; when it ends on the day
			// the previous range starts, its end moves back one day so that day is not requested
			// twice. The mirror case moves the start forward, and an identical range is dropped.
			if(fetchJunctureDate.compareTo(lastDate) < 0 && lastDate.getStart().equals(fetchJunctureDate.getEnd())){
				end -= DAY_MILLIS;
				fetchJunctureDate = new FetchJunctureDate(start, end);
			}

			else if(fetchJunctureDate.compareTo(lastDate) > 0 && lastDate.getEnd().equals(fetchJunctureDate.getStart())){
				start += DAY_MILLIS;
				fetchJunctureDate = new FetchJunctureDate(start, end);
			}
			else if(fetchJunctureDate.equals(lastDate)){
				fetchJunctureDate = null;
			}

			// A range that was a single shared day becomes inverted after trimming and is dropped:
			// start and end both on day D, with lastDate starting on D, give an end of D minus one
			// day.
			if(start > end || end < start){
				fetchJunctureDate = null;
			}
		}
		return fetchJunctureDate;
	}

	//////// HANDLE JUNCTURE LOGIC ////////
	/**
	 * @param junctures - handles set of juncture data (finds clusters with which juncture matches, updates clusters)
	 */
	private void handleJunctureSet(Set<MediaFireJuncture> junctures) {
		logger.debug("handleJunctureSet [" +  "num of junctures: " + junctures.size() + "]");
		boolean updated = false;

		// The helper call comes before updated so the || cannot short-circuit it: every juncture
		// is processed even after an earlier one caused an update.
		for(MediaFireJuncture juncture : junctures) {
			if(addFriendsAndUpdateClustersForJuncture(juncture) || updated) {
				updated = true;
			}
		}

		// The helpers write through the suppressed URIs; here one change notification for cluster
		// friends is sent, only when some juncture added friends.
		if(updated){
			contentResolver.notifyChange(AccountProvider.URI_CLUSTER_FRIENDS, null);
		}
	}

	private boolean addFriendsAndUpdateClustersForJuncture(MediaFireJuncture juncture) {
		boolean updated = false;
		// The juncture's epoch seconds are scaled to milliseconds, and clusters containing that
		// moment, allowing 5000 ms of padding, are matched.
		List<Cluster> clusterList = ClusterDBUtil.getClustersThatContainsTimestampWithPadding(juncture.getEpochTimeSeconds() * 1000L, TIME_PADDING_FOR_JUNCTURE_MATCH, contentResolver);

		for(Cluster cluster : clusterList) {
			boolean newFriends = createNewClusterFriends(cluster, juncture);

			// if new friends have been added
			if(newFriends) {
				// if the shareType of this cluster is pending <- move into SUGGESTED
				if(cluster.getShareType(ShareType.SUGGESTED).equals(ShareType.PENDING)) {
					AnalyticsUtil.logFriendSuggestion();
					cluster.setRead(false);
					cluster.setShareType(ShareType.SUGGESTED);
					cluster.updateSync(contentResolver, AccountProvider.URI_CLUSTERS_SUPPRESSED);
				}
				updated = true;
			}
		}
		return updated;
	}

	private boolean createNewClusterFriends(Cluster cluster, MediaFireJuncture juncture) {
		if(cluster == null) return false;

		// get friends suggested by juncture
		List<Friend> junctureSuggestedFriends = FriendDBUtil.getFriendsFromContactKeys(juncture.getContacts(), contentResolver);

		// get friends suggested in cluster
		List<Friend> dbSuggestedFriends = FriendDBUtil.getSuggestedFriendsForClusterId(cluster.getId(), contentResolver);

		// get friends suggested by juncture but not by DB <- we can make ClusterFriends with these Friends
		List<Friend> friends = getNewSuggestedFriends(dbSuggestedFriends, junctureSuggestedFriends);
		// A null result (either friend list was null) and an empty result both mean nothing was
		// inserted, so the cluster is not reported as updated.
		if(friends != null && !friends.isEmpty()) {
			for(Friend friend : friends) {
				ClusterFriend.Builder builder = new ClusterFriend.Builder(cluster.getId(), friend.getId());
				builder.attached(true);
				builder.suggested(true);
				ClusterFriend clusterFriend = builder.build();
				clusterFriend.insertSync(contentResolver,AccountProvider.URI_CLUSTER_FRIENDS_SUPPRESSED);
			}
			return true;
		}
		return false;
	}

	private List<Friend> getNewSuggestedFriends(List<Friend> dbSuggestedFriends, List<Friend> junctureSuggestedFriends) {
		// Keeps the juncture friends that are absent from the cluster's suggested friends,
		// compared with equals in a nested scan, in juncture order. null stands for input that was
		// not available.
		if(dbSuggestedFriends == null || junctureSuggestedFriends == null) return null;

		List<Friend> newSuggestions = new ArrayList<>();
		for(Friend junctureFriend : junctureSuggestedFriends) {
			boolean found = false;
			for(Friend dbFriend : dbSuggestedFriends) {
				if (junctureFriend.equals(dbFriend)) {
					found = true;
					break;
				}
			}
			if(!found) {
				newSuggestions.add(junctureFriend);
			}
		}

		return newSuggestions;
	}

	/**
	 * @param date - start and end date of juncture time range to request
	 * @return - the set of junctures if successful, null on error
	 */
	private Set<MediaFireJuncture> requestJuncturesForDate(FetchJunctureDate date) {
		Set<MediaFireJuncture> junctureSet = new HashSet<>();
		MediaFireApiRequest request;

		// An insertion-ordered map keeps start_date before end_date in the request; both values
		// are the range's yyyy-MM-dd strings.
		LinkedHashMap<String, Object> query = new LinkedHashMap<>();
		query.put("start_date", date.getStart());
		query.put("end_date", date.getEnd());

		try {
			// create API request
			request = new MFApiRequest("/device/fetch_junctures.php", query, null, null);

			// execute API request
			DeviceFetchJuncturesResponse response = PoolApplication.getMediaFireClient().sessionRequest(request, DeviceFetchJuncturesResponse.class);

			// check for error
			if(response.hasError()){
				logger.warning("api error: " + response.getMessage() + " (" + response.getError() + ")");
				// Returning null rather than an empty set tells the caller the request failed, so
				// its times are reported back as errors; a MediaFireException below does the same.
				junctureSet = null;
			}
			else {
				junctureSet.addAll(response.getJunctures());
				logger.debug("successfully found " + junctureSet.size() + " junctures for date");
			}
		} catch (MediaFireException e) {
			logger.error(e.getClass().getSimpleName() + " while fetching junctures: " + e.getMessage());
			junctureSet = null;
		}

		return junctureSet;
	}

}
