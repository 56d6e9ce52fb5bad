/*
 * Performs the send action for a cluster delivered in an explicit intent. newIntent packs the
 * Cluster as an extra under ACTION_SEND_CLUSTER, and onReceive unpacks it and calls onSendCluster.
 * onSendCluster cancels the announcement notification for the cluster's id, asks
 * ClusterActionHelper for the positive-action result, and starts any returned service intent while
 * holding a wake lock.
 */
package com.braberel.android.broadcast_receivers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.braberel.android.database.account.Cluster;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.notifications.announcements.AnnouncementNotification;
import com.braberel.android.ui.ClusterActionHelper;

public class SendClusterReceiver extends WakefulBroadcastReceiver {

    private final AppLogger logger = new AppLogger(getClass().getSimpleName());

    /**
     * actions
     */
    private static final String ACTION_SEND_CLUSTER =
            "com.braberel.android.broadcast_receivers.ACTION_SEND_CLUSTER";

    /**
     * extras
     */
    private static final String EXTRA_CLUSTER = "com.braberel.android.broadcast_receivers.EXTRA_CLUSTER";

    /**
     * Default constructor.
     */
    public SendClusterReceiver() {
        super();
    }

    public static Intent newIntent(Context context, Cluster cluster) {
        final Intent intent = new Intent(context, SendClusterReceiver.class);
        // Read back in onReceive with getParcelableExtra, so the Cluster travels as a Parcelable
        // under EXTRA_CLUSTER.
        intent.putExtra(EXTRA_CLUSTER, cluster);
        intent.setAction(ACTION_SEND_CLUSTER);

        return intent;
    }

    /**
     * Handles the send cluster action.
     *
     * @param context
     * @param intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // load the data
        final String action = intent.getAction();

        // Intents with any other action are ignored.
        if (ACTION_SEND_CLUSTER.equals(action)) {
            final Cluster cluster = intent.getParcelableExtra(EXTRA_CLUSTER);
            onSendCluster(context, cluster);
        }

    }

    private void onSendCluster(Context context, Cluster cluster) {
        // A missing extra yields null and ends here after a debug log.
        if (cluster == null) {
            logger.debug("onSendCluster cluster == null");
            return;
        }

        logger.debug("onSendCluster");

        // the user has chosen to send
        AnnouncementNotification.cancel(context, cluster.getId());

        // update the state of the cluster
        ClusterActionHelper clusterActionHelper = new ClusterActionHelper(context, context.getContentResolver());
        final Intent startService = clusterActionHelper.handlePositiveAction(cluster, ClusterActionHelper.ACTION_TYPE_NOTIFICATION);
        // handlePositiveAction may return null, in which case no service is started.
        if (startService != null) {
            startWakefulService(context, startService);
        }
    }
}
