package com.braberel.android;

import android.content.ContentResolver;
import android.content.ContentValues;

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
import com.braberel.android.util.FormattingUtil;
import com.braberel.android.util.database_query.ClusterDBUtil;
import com.braberel.android.util.database_query.FriendDBUtil;
import com.mediafire.sdk.MFApiRequest;
import com.mediafire.sdk.MediaFireApiRequest;
import com.mediafire.sdk.MediaFireException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * FriendSuggester. This is the class that takes in fetched Junctures and
 * decides what Friends should be suggested by the Clusters. The Friends will
 * first be suggested and put into the database through ClusterFriend entries.
 */
public class FriendSuggestor {

    // Pattern for converting Dates into a String format
    private static final String DATE_PATTERN = "yyyy/MM/dd";

    private ContentResolver contentResolver;
    // Standard AppLogger
    private final AppLogger logger = new AppLogger(getClass().getSimpleName());

    /**
     * Constructs a new FriendSuggestor with passed
     * 
     * @param contentResolver
     *            ContentResolver for sync and async operations.
     */
    public FriendSuggestor(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    /**
     * Wrapper around getSuggestedFriendsForClusters for when we want to
     * suggested friends to a single Cluster
     * 
     * @param cluster
     *            Cluster we want to get suggested Friends for
     */
    public void getSuggestedFriendsForCluster(Cluster cluster) {
        List<Cluster> clusterList = new ArrayList<Cluster>();
        clusterList.add(cluster);
        getSuggestedFriendsForClusters(clusterList);
    }

    /**
     * Takes in a List of Clusters and finds the Friends that should be
     * suggested for each one. It first gets a list of all the date ranges it
     * needs to fetch junctures for. Then gets the MediaFireJunctures for dates
     * in that range and finds the Cluster that the MediaFireJuncture applies to
     * based on the EpochTime time and Cluster startDate and endDate including
     * 5 seconds of padding. Then creates suggested ClusterFriends in the
     * database.
     * 
     * @param clusterList
     *            List of Clusters we want to get suggested Friends for
     */
    public void getSuggestedFriendsForClusters(List<Cluster> clusterList) {
        // Each Cluster adds its own start and end as one range; the TreeSet drops a range whose
        // formatted start and end strings match one already added.
        logger.debug("getSuggestedFriendsForAllClusters(clusterList: " + clusterList + ")");
        final Set<FetchJunctureDate> dates = new TreeSet<>();

        // Get all FetchJunctureDates for the Clusters
        for (Cluster cluster : clusterList) {
            // Dates are formatted to whole days, so two Clusters that start and end on the same
            // calendar days share one request.
            dates.add(new FetchJunctureDate(cluster.getStartDate(), cluster.getEndDate()));
        }

        // Request all MediaFireJunctures for the FetchJunctureDates
        final List<MediaFireJuncture> junctures = new ArrayList<>();
        // One blocking API request per distinct date range; a failed range adds nothing and the
        // others still run.
        for (FetchJunctureDate date : dates) {
            junctures.addAll(requestJuncturesForDate(date));
        }
        // Default values are what it should be the first run when we pass in
        // settings
        final boolean firstFetchRun = AppSharedPreferencesUtil.getBoolean("key_boolean_suggestion_first_run",
                true);
        final boolean firstClusterRun = AppSharedPreferencesUtil.getBoolean("key_boolean_clustering_first_run",
                true);

        // Creates the suggested ClusterFriends in the database
        createClusterFriendsForJunctureList(junctures, firstFetchRun);

        // Clear the clustering first run flag when this is the first
        // suggestion run but not the first clustering run
        if (firstFetchRun && !firstClusterRun) {
            AppSharedPreferencesUtil.putBoolean("key_boolean_clustering_first_run", false);
        }

        // Save the last fetch time
        updatedLastFetchJunctureDateForClusters(System.currentTimeMillis(), clusterList, contentResolver);
    }

    /**
     * Determines the suggested ClusterFriends for each MediaFireJuncture and
     * creates those ClusterFriends in the database
     * 
     * @param junctures
     *            List of junctures to iterate through and suggest friends for
     * @param fetchRun
     *            True if this is the first fetch, false if otherwise
     */
    private void createClusterFriendsForJunctureList(List<MediaFireJuncture> junctures, boolean fetchRun) {
        // Junctures are matched against Clusters in the database, not against clusterList, so a
        // Juncture can add suggestions to any stored Cluster whose timeframe contains it.
        for (MediaFireJuncture juncture : junctures) {
            // Allow for some padding on the time of a Juncture to be included
            // in the Clusters encompassing timeframe
            final long timePadding = 5000L;
            // Cluster Junctures belong to
            final List<Cluster> clusterList = ClusterDBUtil.getClustersThatContainsTimestampWithPadding(
                    juncture.getEpochTime() * 1000L, timePadding, contentResolver);

            // A Juncture that falls inside several Clusters suggests its Friends to each of them.
            for (Cluster cluster : clusterList) {
                createNewClusterFriends(cluster, juncture, fetchRun);
            }

        }
    }

    /**
     * Finds all Friends with ContactKeys that belong to the passed
     * MediaFireJuncture and then checks if they've already been suggested for
     * the passed Cluster. Creates any ClusterFriends for the Friends that
     * haven't been suggested and if the Cluster is still pending sets
     * ShareType to SUGGESTED.
     * 
     * @param cluster
     *            Cluster to add suggested ClusterFriends to
     * @param juncture
     *            MediaFireJuncture we're going to add the suggested
     *            ClusterFriends for.
     * @param fetchRun
     *            True if this is the first fetch, false if otherwise
     */
    private void createNewClusterFriends(Cluster cluster, MediaFireJuncture juncture, boolean fetchRun) {
        // A null Cluster is skipped, so nothing is read or written for it.
        if (cluster != null) {
            // Friends that we want to see if need to be created as Friends
            final List<Friend> junctureFriends = FriendDBUtil.getFriendsFromContactKeys(juncture.getContacts(),
                    contentResolver);

            // Friends already suggested to the Cluster
            final List<Friend> currentSuggestions = FriendDBUtil.getSuggestedFriendsForClusterId(cluster.getId(),
                    contentResolver);

            // Newly suggested Friends for the Cluster
            final List<Friend> friends = getNewSuggestedFriends(currentSuggestions, junctureFriends);

            // If they're no new friends to create suggested ClusterFriends for
            if (friends == null || friends.size() == 0) {
                // With no new Friends the Cluster's ShareType and read flag stay as they are.
                return;
            }

            // If the Cluster is still pending, update ShareType to suggested
            if (cluster.getShareType(ShareType.SUGGESTED).equals(ShareType.PENDING)) {
                AnalyticsUtil.logFriendSuggestion();
                cluster.setRead(false);
                cluster.setShareType(ShareType.SUGGESTED);
                // The Cluster is updated synchronously before its ClusterFriends are inserted.
                cluster.updateSync(contentResolver, AccountProvider.URI_CLUSTERS);
            }

            // Create new suggested ClusterFriends for the Cluster
            for (Friend friend : friends) {

                // Each new Friend gets one ClusterFriend row with both attached and suggested set
                // to true.
                ClusterFriend.Builder builder = new ClusterFriend.Builder(cluster.getId(), friend.getId());
                builder.attached(true);
                builder.suggested(true);
                ClusterFriend clusterFriend = builder.build();
                clusterFriend.insertSync(contentResolver, AccountProvider.URI_CLUSTER_FRIENDS);
            }
        }
    }

    /**
     * Returns a List of all Friends in the second list that are not currently
     * in the first list.
     * 
     * @param oldSuggestedFriends
     *            Currently suggested Friends
     * @param currentSuggestions
     *            Friends that we want to see if they're already currently
     *            suggested
     * @return A List of suggested friends not currently suggested, or null if
     *         either list is null
     */
    private List<Friend> getNewSuggestedFriends(List<Friend> oldSuggestedFriends, List<Friend> currentSuggestions) {
        // Stays null when either list is null; the caller treats null like an empty result.
        List<Friend> newSuggestions = null;

        if (oldSuggestedFriends != null && currentSuggestions != null) {
            newSuggestions = new ArrayList<>();

            // Currently just a simple O(m*n) comparison
            for (Friend currentSuggestion : currentSuggestions) {
                boolean shouldAddToList = true;

                // Duplicates inside the second list are not removed; each copy that is missing
                // from the first list is added.
                for (Friend oldSuggestion : oldSuggestedFriends) {
                    if (currentSuggestion.equals(oldSuggestion)) {
                        shouldAddToList = false;
                        break;
                    }
                }

                if (shouldAddToList) {
                    newSuggestions.add(currentSuggestion);
                }
            }

        }
        return newSuggestions;
    }

    /**
     * Requests the junctures given a FetchJunctureDate
     * 
     * @param date
     *            Date to fetch data for
     * @return List of MediaFireJunctures. Empty on error.
     */
    private List<MediaFireJuncture> requestJuncturesForDate(FetchJunctureDate date) {
        List<MediaFireJuncture> junctureList;

        // The date strings are in yyyy/MM/dd form, as set up in FetchJunctureDate.
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("start_date", date.start);
        params.put("end_date", date.end);

        try {
            MediaFireApiRequest request = new MFApiRequest("/device/fetch_junctures.php", params, null, null);

            DeviceFetchJuncturesResponse response = PoolApplication.getMediaFireClient().sessionRequest(request,
                    DeviceFetchJuncturesResponse.class);

            // The list is read before the error check but used only when there is no error.
            final List<MediaFireJuncture> list = response.getJunctures();

            // An API error gives an empty list, so other date ranges and the rest of the run
            // continue.
            if (response.hasError()) {

                logger.warning("api error: " + response.getMessage() + " (" + response.getError() + ")");
                junctureList = new ArrayList<>();
            } else {
                // Use a set to eliminate directly duplicate Junctures based on
                // their Hash functions
                final Set<MediaFireJuncture> junctureSet = new HashSet<>();
                junctureSet.addAll(list);

                junctureList = new ArrayList<>();
                junctureList.addAll(junctureSet);
            }

        } catch (MediaFireException exception) {
            logger.error(exception.getClass().getSimpleName() + " while fetching junctures: " + exception.getMessage());
            junctureList = new ArrayList<>();
        }

        return junctureList;
    }

    /**
     * Updates the last fetch juncture date for Clusters with the passed in id's
     * 
     * @param lastFetchDate
     *            Last fetch date to set.
     * @param clusterList
     *            List of Clusters to update the lastFetchDate for
     * @param contentResolver
     *            contentResolver for sync or async updates
     */
    private void updatedLastFetchJunctureDateForClusters(long lastFetchDate, List<Cluster> clusterList,
            ContentResolver contentResolver) {
        // Put in the last fetch date to be updated
        ContentValues cv = new ContentValues();
        cv.put("last_fetch_juncture_date", lastFetchDate);

        // Building where clause to update the last fetch juncture dates
        final String where = "_id IN (" + getCommaSeparatedQuestionMarks(clusterList.size()) + ")";
        String[] selectionArgs = new String[clusterList.size()];
        for (int arg = 0; arg < clusterList.size(); arg++) {
            selectionArgs[arg] = String.valueOf(clusterList.get(arg).getId());
        }

        contentResolver.update(AccountProvider.URI_CLUSTERS_SUPPRESSED, cv, where, selectionArgs);

    }

    /**
     * Returns comma separated question marks for making IN clauses with WHERE
     * clauses. Ex: argCount = 3 = "?, ?, ?"
     * 
     * @param argCount
     *            Number of question mark total in return string
     * @return Comma separated question marks
     */
    private String getCommaSeparatedQuestionMarks(int argCount) {
        String toReturn = "";

        // Zero or a negative count gives an empty string.
        if (argCount <= 0) {
            return toReturn;
        }

        for (int item = 0; item < argCount; item++) {
            // Each pass appends "?, " and the last ", " is cut off afterwards: 3 gives "?, ?, ?, "
            // (9 characters), then "?, ?, ?".
            toReturn += "?, ";
        }

        return toReturn.substring(0, toReturn.length() - 2);
    }

    /**
     * Start and end dates of a fetch, formatted for the fetch API.
     */
    private class FetchJunctureDate implements Comparable<FetchJunctureDate> {

        // The API fetch takes in the date in the format of yyyy/MM/dd
        private final String start;
        private final String end;

        /**
         * Formats the dates into a readable String that the fetch API can
         * accept.
         * 
         * @param start
         *            Timestamp of the start date for the fetch.
         * @param end
         *            Timestamp of the end date for the fetch.
         */
        public FetchJunctureDate(long start, long end) {
            // Only the day is kept, so two timestamps on the same date give equal strings.
            this.start = FormattingUtil.getDate(DATE_PATTERN, start);
            this.end = FormattingUtil.getDate(DATE_PATTERN, end);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString() {
            return "FetchJunctureDate{" + "start='" + start + '\'' + ", end='" + end + '\'' + '}';
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean equals(Object that) {
            if (this == that) {
                return true;
            }
            if (that == null || getClass() != that.getClass()) {
                return false;
            }

            FetchJunctureDate curJunctureDate = (FetchJunctureDate) that;

            // Equality uses only the two formatted strings, and hashCode below uses the same
            // fields.
            return start.equals(curJunctureDate.start) && end.equals(curJunctureDate.end);

        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int hashCode() {
            int result = start.hashCode();
            result = 31 * result + end.hashCode();
            return result;
        }

        /**
         * Compares one FetchJunctureDate to another
         * 
         * @param other
         *            The other FetchJunctureDate object.
         * @return Returns 0 if the dates are equal. Otherwise returns 1 if
         *         this start date is not before this end date, -1 if it is.
         */
        @Override
        public int compareTo(FetchJunctureDate other) {
            int toReturn;

            // Returning 0 for equal start and end strings is what makes the TreeSet drop a
            // repeated range.
            if ((this == other) || ((this.start.equals(other.start)) && (this.end.equals(other.end)))) {
                toReturn = 0;
            } else {

                // Convert this date range to timestamps
                long curStart = FormattingUtil.getTimestamp(DATE_PATTERN, this.start);
                long curEnd = FormattingUtil.getTimestamp(DATE_PATTERN, this.end);

                // Compare dates
                if (curStart >= curEnd) {
                    toReturn = 1;
                } else {
                    toReturn = -1;
                }
            }

            return toReturn;
        }
    }
}
