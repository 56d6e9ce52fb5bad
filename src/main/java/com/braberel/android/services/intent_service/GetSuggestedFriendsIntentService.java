/*
 * Runs friend suggestion for clusters on a background worker thread. A caller either asks for a
 * sweep or passes an explicit list of clusters. In a sweep the service queries the account
 * provider for outgoing, not dismissed clusters whose junctures were last fetched more than 24
 * hours ago. Both paths hand the list to a new FriendSuggestor built on the content resolver.
 */
package com.braberel.android.services.intent_service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.braberel.android.FriendSuggestor;
import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.database.account.Cluster;
import com.braberel.android.database.account.ShareDirection;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.util.CursorUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class GetSuggestedFriendsIntentService extends IntentService {
    /**
     * The same action and extra strings appear in HandleJuncturesIntentService, but each start
     * method targets its own class explicitly, so the two services never receive each other's
     * intents.
     */
    private static final String ACTION_FETCH_JUNCTURES = "com.braberel.android.services.action.FETCH_JUNCTURES";
    private static final String ACTION_FETCH_JUNCTURES_FOR_CLUSTERS = "com.braberel.android.services.action.ACTION_FETCH_JUNCTURES_FOR_CLUSTERS";
    private static final String EXTRA_FIRST_RUN = "com.braberel.android.services.extras.EXTRA_FIRST_RUN";
    private static final String EXTRA_CLUSTER_LIST = "com.braberel.android.services.extras.EXTRA_CLUSTER_LIST";
    private static final String TAG = GetSuggestedFriendsIntentService.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    /**
     * Time constants in milliseconds: ONE_DAY = 24 × 60 × 60 × 1000 = 86,400,000, which
     * TWENTY_FOUR_HOURS reuses for the staleness cutoff.
     */
    private static final long ONE_MINUTE = 60 * 1000L;
    private static final long ONE_HOUR = 60 * ONE_MINUTE;
    private static final long ONE_DAY = 24 * ONE_HOUR;

    private static final long TWENTY_FOUR_HOURS = ONE_DAY;

    public GetSuggestedFriendsIntentService() {
        super("GetSuggestedFriendsIntentService");
    }

    /**
     * Starts this service to fetch suggested friends for the outgoing clusters.
     * If the service is already performing a task this action will be queued.
     *
     * @see android.app.IntentService
     */
    public static void startActionFetchJunctures(final Context context) {
        Intent intent = new Intent(context, GetSuggestedFriendsIntentService.class);
        intent.setAction(ACTION_FETCH_JUNCTURES);
        context.startService(intent);
    }

    /**
     * Wraps one cluster in a one-element list, so single and batch requests share the
     * ACTION_FETCH_JUNCTURES_FOR_CLUSTERS path.
     */
    public static void startActionFetchJuncturesForCluster(final Context context, final Cluster cluster) {
        ArrayList<Cluster> clusterList = new ArrayList<>();
        clusterList.add(cluster);
        startActionFetchJuncturesForClusters(context, clusterList);
    }

    public static void startActionFetchJuncturesForClusters(final Context context, final ArrayList<Cluster> clusterList) {
        Intent intent = new Intent(context, GetSuggestedFriendsIntentService.class);
        intent.setAction(ACTION_FETCH_JUNCTURES_FOR_CLUSTERS);
        intent.putParcelableArrayListExtra(EXTRA_CLUSTER_LIST, clusterList);
        context.startService(intent);
    }

    @Override
    public void onHandleIntent(final Intent intent) {
        // A null intent and any unrecognised action are ignored; a missing list extra reaches
        // handleClusterList as null.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_FETCH_JUNCTURES.equals(action)) {
                List<Cluster> clusterList = getOutgoingClusters();
                handleClusterList(clusterList);
            } else if (ACTION_FETCH_JUNCTURES_FOR_CLUSTERS.equals(action)) {
                List<Cluster> clusterList = intent.getParcelableArrayListExtra(EXTRA_CLUSTER_LIST);
                handleClusterList(clusterList);
            }
        }
    }

    private void handleClusterList(final List<Cluster> clusterList) {
        // A new FriendSuggestor is built for each intent, so this service keeps no state between
        // requests.
        FriendSuggestor friendSuggestor = new FriendSuggestor(getContentResolver());
        friendSuggestor.getSuggestedFriendsForClusters(clusterList);
    }

    /**
     * Finds all outgoing, not dismissed clusters whose junctures were not
     * fetched within the last 24 hours
     *
     * @return list of clusters that should get an update
     */
    private List<Cluster> getOutgoingClusters() {
        // A row must match all three conditions; dismissed is compared against the string 0
        // because selection arguments are passed as strings.
        final String where = "share_direction = ? AND last_fetch_juncture_date < ? AND dismissed = ?";
        final String[] args = new String[]{
                ShareDirection.OUTGOING.name(),
                String.valueOf(System.currentTimeMillis() - TWENTY_FOUR_HOURS),
                "0"
        };

        // With the clock at 1,000,000,000 ms, the cutoff argument is 913,600,000, so only clusters
        // with last_fetch_juncture_date below that are returned; the null projection asks for all
        // columns.
        Cursor cursor = getContentResolver().query(AccountProvider.URI_CLUSTERS, null, where, args, null);
        List<Cluster> clusterList = Cluster.listFromCursor(cursor);
        // The cursor is closed only after listFromCursor has built the list from it.
        CursorUtil.closeCursor(cursor);
        return clusterList;
    }

}
