/*
 * Runs juncture requests on a background worker thread through JunctureRequestHandler. One action
 * lets the handler pick the relevant clusters itself, and the other passes it a caller-supplied
 * list of clusters. Each intent gets a new handler built on the content resolver, and the start
 * and end of handling are both logged.
 */
package com.braberel.android.services.intent_service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.braberel.android.database.account.Cluster;
import com.braberel.android.junctures.JunctureRequestHandler;
import com.braberel.android.logging.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class HandleJuncturesIntentService extends IntentService {
    /**
     * These strings are the same as in GetSuggestedFriendsIntentService; routing still comes from
     * the explicit target class each start method sets.
     */
    private static final String ACTION_FETCH_JUNCTURES = "com.braberel.android.services.action.FETCH_JUNCTURES";
    private static final String ACTION_FETCH_JUNCTURES_FOR_CLUSTERS = "com.braberel.android.services.action.ACTION_FETCH_JUNCTURES_FOR_CLUSTERS";
    private static final String EXTRA_CLUSTER_LIST = "com.braberel.android.services.extras.EXTRA_CLUSTER_LIST";
    private static final String TAG = HandleJuncturesIntentService.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    public HandleJuncturesIntentService() {
        super("HandleJuncturesIntentService");
    }

    /**
     * Starts this service to perform action fetch junctures. If
     * the service is already performing a task this action will be queued.
     *
     * @see android.app.IntentService
     */
    public static void startActionFetchJunctures(final Context context) {
        Intent intent = new Intent(context, HandleJuncturesIntentService.class);
        intent.setAction(ACTION_FETCH_JUNCTURES);
        context.startService(intent);
    }

    /**
     * Takes a list only, so a single cluster has to be wrapped in a one-element list by the
     * caller.
     */
    public static void startActionFetchJuncturesForClusters(final Context context, final ArrayList<Cluster> clusterList) {
        Intent intent = new Intent(context, HandleJuncturesIntentService.class);
        intent.setAction(ACTION_FETCH_JUNCTURES_FOR_CLUSTERS);
        intent.putParcelableArrayListExtra(EXTRA_CLUSTER_LIST, clusterList);
        context.startService(intent);
    }

    @Override
    public void onHandleIntent(final Intent intent) {
        logger.debug("onHandleIntent [intent: "+intent+"]");
        // A null intent, a null action or an unknown action skips the work, but the finished line
        // is still logged.
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case ACTION_FETCH_JUNCTURES:
                    JunctureRequestHandler junctureRequestHandler = new JunctureRequestHandler(getContentResolver());
                    junctureRequestHandler.requestForAllRelevantClusters();
                    break;
                case ACTION_FETCH_JUNCTURES_FOR_CLUSTERS:
                    // A missing list extra arrives here as null and is passed unchanged to
                    // requestForClusterList.
                    List<Cluster> clusterList = intent.getParcelableArrayListExtra(EXTRA_CLUSTER_LIST);
                    JunctureRequestHandler handler = new JunctureRequestHandler(getContentResolver());
                    handler.requestForClusterList(clusterList);
                    break;
            }
        }
        logger.debug("onHandleIntent finished [intent: "+intent+"]");
    }

}
