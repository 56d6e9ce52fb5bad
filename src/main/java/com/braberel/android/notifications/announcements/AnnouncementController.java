/*
 * Drives the lifecycle of outgoing-cluster announcements as a small state machine persisted
 * through the content resolver. A cluster enters through setupAnnouncementsForCluster, which
 * creates an announcement in NEW_CLUSTER state if none exists and then hands every related
 * announcement to handleAnnouncement. Each handler moves the announcement to its next state, calls
 * updateSync, and then either re-enters handleAnnouncement to process the new state at once or
 * starts a receiver alarm to come back later. Location changes, unplugging and unlocking advance
 * waiting announcements early. The injected helper decides night, stagnancy, recent movement and
 * clustering range.
 */
package com.braberel.android.notifications.announcements;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.braberel.android.PoolApplication;
import com.braberel.android.R;
import com.braberel.android.broadcast_receivers.OutgoingAnnoucementReceiver;
import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.database.account.Announcement;
import com.braberel.android.database.account.Cluster;
import com.braberel.android.database.account.ClusterFriend;
import com.braberel.android.database.account.LocationInformation;
import com.braberel.android.database.account.Metadata;
import com.braberel.android.database.account.ShareDirection;
import com.braberel.android.database.account.ShareType;
import com.braberel.android.junctures.JunctureRequestHandler;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.services.LocationService;
import com.braberel.android.util.database_query.AnnouncementDBUtil;
import com.braberel.android.util.database_query.ClusterDBUtil;
import com.braberel.android.util.database_query.FriendDBUtil;
import com.braberel.android.util.database_query.MetadataDBUtil;

import java.util.List;

public class AnnouncementController  {
    private final AppLogger logger = new AppLogger(AnnouncementController.class.getSimpleName());

    private Context context;

    /**
     * Minimum time after a cluster's average date before its announcement may leave NEW_CLUSTER;
     * read from the clustering resource in seconds and converted to milliseconds in the
     * constructor.
     */
    private final long maxWaitForNewClusterMillis;

    /**
     * Stays null only if a caller passes null to the second constructor; each handler that needs
     * it logs and returns early in that case.
     */
    private AnnouncementHelperInterface announcementHelper;

    private static final long MAX_WAIT_FOR_DAY = 1000 * 60 * 30;  // 30 minutes
    private static final long MAX_WAIT_FOR_NIGHT = 1000 * 60 * 60 * 12; // 12 hours
    private static final long MAX_WAIT_FOR_MORNING = 1000 * 60 * 5; // 5 minutes
    private static final long TIME_TO_WAIT_FOR_FUTURE_LOCATION_UPDATE = 1000 * 60 * 5; // 5 minutes until another location request
    /**
     * A cluster's average date must lie within 24 hours of now, either before or after, or it gets
     * no announcement; the product 86,400,000 still fits an int.
     */
    private static final long MAX_TIME_TO_CREATE_ANNOUNCEMENT = 1000 * 60 * 60 * 24; // Clusters will be ignored if the time diff between now and the average time for the
                                                                                        // cluster is greater than this timeout

    public AnnouncementController(Context context) {
        this(context, new AnnouncementHelper(context.getContentResolver(), context.getResources()));
    }

    public AnnouncementController(Context context, AnnouncementHelperInterface announcementHelper) {
        this.context = context;
        this.announcementHelper = announcementHelper;
        // The 1000L literal makes the multiplication long; for example, a resource value of 300
        // gives 300,000 ms, which is five minutes.
        maxWaitForNewClusterMillis = 1000L * context.getResources().getInteger(R.integer.max_seconds_for_clustering);
    }

    /**
     * Exits early on a null cluster or context, or on a cluster that fails the share-type and age
     * checks. Otherwise it loads the cluster's existing announcements and processes each of them
     * in turn.
     */
    public void setupAnnouncementsForCluster(Cluster cluster) {
        if(cluster == null || context == null) {
            logger.warning("getMessageForMetadataAndFriends [cluster == " + cluster + "][context: " + context + "]");
            return;
        }
        if(!isClusterValidForAnyAnnounements(cluster)) {
            logger.verbose("cluster not valid for any announcements [" +
                               "cluster: " + cluster +
                               "]"
            );
            return;
        }


        ContentResolver contentResolver = context.getContentResolver();
        // Finding an existing outgoing announcement in this list prevents a second one being
        // inserted when the same cluster is set up again.
        List<Announcement> relatedAnnouncements = AnnouncementDBUtil.getAnnouncementsFromClusterId(cluster.getId(), contentResolver);
        boolean hasAnnouncementCategoryOutgoing = false;
        for(Announcement announcement : relatedAnnouncements) {
            // category 1: outgoing cluster
            if(announcement.getCategory() == Announcement.CATEGORY_OUTGOING_CLUSTER) {
                hasAnnouncementCategoryOutgoing = true;
            }
        }
        // Only an outgoing cluster that passes the validity check gets a new announcement and face
        // detection. Any announcements that already exist are still processed below.
        if(cluster.getShareDirection(ShareDirection.INCOMING).equals(ShareDirection.OUTGOING) && isOutgoingClusterValidForAnnouncement(cluster)) {
             if(!hasAnnouncementCategoryOutgoing) {
                Announcement announcement = createOutgoingAnnouncementFromCluster(cluster, contentResolver);
                // The new announcement is added to the loaded list so it is processed in this same
                // pass, without a second query.
                relatedAnnouncements.add(announcement);
            }
            AnnouncementNotification.detectFacesForCluster(context, cluster.getId());
        }

        for(Announcement announcement : relatedAnnouncements) {
            handleAnnouncement(announcement);
        }
    }

    private boolean isClusterValidForAnyAnnounements(Cluster cluster) {
        return isOutgoingClusterValidForAnnouncement(cluster);
    }

    /**
     * Rejects clusters whose share type is SAVED or SENT, and clusters whose average date is more
     * than 24 hours from now. For example, an average date 25 hours ago gives 90,000,000 ms, which
     * exceeds 86,400,000, so the result is false.
     */
    private boolean isOutgoingClusterValidForAnnouncement(Cluster cluster) {
        boolean validShareType = !cluster.getShareType(ShareType.PENDING).equals(ShareType.SAVED) && !cluster.getShareType(ShareType.PENDING).equals(ShareType.SENT);
        long timeDifference = Math.abs(System.currentTimeMillis() - cluster.getAverageDate());
        boolean clusterDateIsRecentEnough = timeDifference <= MAX_TIME_TO_CREATE_ANNOUNCEMENT;
        return validShareType && clusterDateIsRecentEnough;
    }


    /**
     * Central dispatch for an announcement: every state transition that wants immediate follow-up
     * calls back into this method after setting the new state.
     */
    public void handleAnnouncement(Announcement announcement) {
        if(announcement == null || context == null) {
            logger.warning("handleAnnouncement [announcement == " + announcement + "][context: " + context + "]");
            return;
        }
        switch(announcement.getCategory()) {
            case 1:
                handleCategoryOutgoingCluster(context, announcement);
        }
    }

    /**
     * Reloads the cluster from the database instead of trusting earlier state. It aborts the
     * announcement if the cluster is gone, is incoming, or has been saved or sent, and otherwise
     * dispatches on the stored state.
     */
    private void handleCategoryOutgoingCluster(Context context, Announcement announcement) {
        Cluster cluster = ClusterDBUtil.getClusterFromId(announcement.getClusterId(), context.getContentResolver());
        boolean validShareType = cluster != null  &&
                !cluster.getShareDirection(ShareDirection.INCOMING).equals(ShareDirection.INCOMING) &&
                !cluster.getShareType(ShareType.PENDING).equals(ShareType.SAVED) &&
                !cluster.getShareType(ShareType.PENDING).equals(ShareType.SENT);
        if(!validShareType) {
            logger.debug("handleCategoryOutgoingCluster | cluster in bad state for notifications [cluster: " + cluster + "]");
            abortAnnouncement(context, announcement);
            return;
        }
        switch(announcement.getState()) {
            case Announcement.STATE_TYPE_NEW_CLUSTER:
                handleTypeNewCluster(context, announcement);
                return;
            case Announcement.STATE_TYPE_READY:
                handleTypeReady(context, announcement);
                return;
            case Announcement.STATE_TYPE_WAITING_DAY:
                handleTypeWaiting(context, announcement);
                return;
            case Announcement.STATE_TYPE_WAITING_NIGHT:
                handleTypeWaiting(context, announcement);
                return;
            case Announcement.STATE_TYPE_WAITING_MORNING:
                handleTypeWaiting(context, announcement);
                return;
            case Announcement.STATE_TYPE_ABORTED:
                return;
            case Announcement.STATE_TYPE_FINISHED:
                handleTypeFinished(context, announcement);
                return;
            case Announcement.STATE_TYPE_NOTIFIED:
                handleTypeNotified(context, announcement);
                break;
        }
        // Reached only for NOTIFIED and for any state the switch does not list, because every
        // other case returns.
        OutgoingAnnoucementReceiver.startAlarmForAnnouncementState(context, announcement.getState());
    }

    /**
     * Aborting stamps the current time and persists the new state, so the aborted case in the
     * switch above does nothing further.
     */
    private void abortAnnouncement(Context context, Announcement announcement) {
        announcement.setState(Announcement.STATE_TYPE_ABORTED);
        announcement.setStateTimestamp(System.currentTimeMillis());
        announcement.updateSync(context.getContentResolver(), AccountProvider.URI_ANNOUNCEMENTS);
    }

    /**
     * The state timestamp here is the cluster's average date plus maxWaitForNewClusterMillis, as
     * set at creation. Once that deadline has passed, the announcement moves to READY and is
     * re-dispatched at once; before it, the method starts a NEW_CLUSTER alarm to check again
     * later.
     */
    private void handleTypeNewCluster(Context context, Announcement announcement) {
        if(System.currentTimeMillis() > announcement.getStateTimestamp()) {
            announcement.setState(Announcement.STATE_TYPE_READY);
            announcement.setStateTimestamp(System.currentTimeMillis());
            announcement.updateSync(context.getContentResolver(), AccountProvider.URI_ANNOUNCEMENTS);
            // The state must be set and synced before this re-entry; otherwise the dispatch would
            // land in NEW_CLUSTER again and repeat.
            handleAnnouncement(announcement);
        } else {
            OutgoingAnnoucementReceiver.startAlarmForAnnouncementState(context, Announcement.STATE_TYPE_NEW_CLUSTER);
        }
    }

    /**
     * Chooses between notifying now and waiting, based on time of day and motion. At night,
     * notification needs the user to be both stagnant and recently moved; otherwise the
     * announcement waits up to 12 hours. In the day, stagnancy alone suffices; otherwise it waits
     * up to 30 minutes.
     */
    private void handleTypeReady(Context context, Announcement announcement) {
        if (announcementHelper == null) {
            logger.warning("handleTypeReady [announcementHelper == null]");
            return;
        }

        AnnouncementNotification.detectFacesForCluster(context, announcement.getClusterId());

        boolean isNight = announcementHelper.isNight(System.currentTimeMillis());
        if (isNight) {
            boolean isStagnant = announcementHelper.isStagnant();
            boolean conditionsAreGoodForNotificationInTheMorning = isStagnant && announcementHelper.recentlyMoved();
            if (conditionsAreGoodForNotificationInTheMorning) {
                announcement.setState(Announcement.STATE_TYPE_FINISHED);
                announcement.setStateTimestamp(System.currentTimeMillis());
                announcement.updateSync(context.getContentResolver(), AccountProvider.URI_ANNOUNCEMENTS);
                handleAnnouncement(announcement);
            } else {
                announcement.setState(Announcement.STATE_TYPE_WAITING_NIGHT);
                // In waiting states the timestamp is a future deadline, not the moment of the
                // change. For example, now plus 43,200,000 ms puts it 12 hours ahead, and
                // handleTypeWaiting finishes the announcement once that deadline has passed.
                announcement.setStateTimestamp(System.currentTimeMillis() + MAX_WAIT_FOR_NIGHT);
                announcement.updateSync(context.getContentResolver(), AccountProvider.URI_ANNOUNCEMENTS);
                OutgoingAnnoucementReceiver.startAlarmForAnnouncementState(context, Announcement.STATE_TYPE_WAITING_NIGHT);
            }
        } else {
            boolean isStagnant = announcementHelper.isStagnant();

            if (isStagnant) {
                announcement.setState(Announcement.STATE_TYPE_FINISHED);
                announcement.setStateTimestamp(System.currentTimeMillis());
                announcement.updateSync(context.getContentResolver(), AccountProvider.URI_ANNOUNCEMENTS);
                handleAnnouncement(announcement);
            } else {
                announcement.setState(Announcement.STATE_TYPE_WAITING_DAY);
                announcement.setStateTimestamp(System.currentTimeMillis() + MAX_WAIT_FOR_DAY);
                announcement.updateSync(context.getContentResolver(), AccountProvider.URI_ANNOUNCEMENTS);
                OutgoingAnnoucementReceiver.startAlarmForAnnouncementState(context, Announcement.STATE_TYPE_WAITING_DAY);
            }
        }
    }

    /**
     * Shared by the day, night and morning waits. Past the deadline the announcement finishes and
     * is re-dispatched; before it, an alarm is restarted for the same waiting state.
     */
    private void handleTypeWaiting(Context context, Announcement announcement) {
        if (System.currentTimeMillis() > announcement.getStateTimestamp()) {
            announcement.setState(Announcement.STATE_TYPE_FINISHED);
            announcement.setStateTimestamp(System.currentTimeMillis());
            announcement.updateSync(context.getContentResolver(), AccountProvider.URI_ANNOUNCEMENTS);
            handleAnnouncement(announcement);
        } else {
            OutgoingAnnoucementReceiver.startAlarmForAnnouncementState(context, announcement.getState());
        }
    }

    /**
     * Skips notifying while the application is showing, which leaves the state at FINISHED so a
     * later dispatch can try again. Otherwise it requests junctures for the cluster, posts the
     * notification with the cluster's metadata and suggested friends, and persists NOTIFIED.
     */
    protected void handleTypeFinished(Context context, Announcement announcement) {
        if(context == null || announcement == null) return;
        if(PoolApplication.isApplicationShowing()) return;


        final AnnouncementNotification notification = new AnnouncementNotification();
        Cluster cluster = ClusterDBUtil.getClusterFromId(announcement.getClusterId(), context.getContentResolver());
        JunctureRequestHandler junctureHandler = new JunctureRequestHandler(context.getContentResolver());
        junctureHandler.requestForCluster(cluster);

        List<ClusterFriend> suggestedFriends = FriendDBUtil.getAttachedSuggestedFriendsForClusterId(announcement.getClusterId(), context .getContentResolver());
        List<Metadata> metadataList = MetadataDBUtil.getMetadataForClusterId(announcement.getClusterId(), context.getContentResolver());
        AnnouncementNotification.notify(context, cluster, metadataList, suggestedFriends);
        // The state timestamp is not updated for NOTIFIED and keeps the value set when the
        // announcement finished.
        announcement.setState(Announcement.STATE_TYPE_NOTIFIED);
        announcement.updateSync(context.getContentResolver(), AccountProvider.URI_ANNOUNCEMENTS);
    }

    protected void handleTypeNotified(Context context, Announcement announcement) {
    }

    /**
     * Runs three passes on each location update, in a fixed order. A waiting-night announcement
     * moved to WAITING_DAY in the third pass is not seen by the day pass of the same call. A true
     * result from either waiting pass schedules one more location fix.
     */
    public void handleLocationChange(LocationInformation currentLocation) {
        boolean isOverWaitTime = false;
        handleLocationChangeForNewClusters(currentLocation, context);
        boolean expireDayAnnouncements = handleLocationChangeForTypeWaitingDay(context);
        isOverWaitTime = expireDayAnnouncements || isOverWaitTime;
        boolean expireNightAnnouncements = handleLocationChangeForTypeWaitingNight(context);
        isOverWaitTime = expireNightAnnouncements || isOverWaitTime;
        logger.verbose("handleLocationChange [" +
                "waitingForStagnant: " + isOverWaitTime +
                "]"
        );
        if(isOverWaitTime) {
            requestFutureLocationUpdate();
        }
    }

    /**
     * Schedules a one-shot single location request five minutes ahead on the elapsed-realtime
     * clock, waking the device. Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls share
     * one PendingIntent.
     */
    protected void requestFutureLocationUpdate() {
        Intent intent = LocationService.newIntentForSingleRequestNormalAccuracy(context);
        final PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final int setting = AlarmManager.ELAPSED_REALTIME_WAKEUP;
        alarm.set(setting, SystemClock.elapsedRealtime() + TIME_TO_WAIT_FOR_FUTURE_LOCATION_UPDATE, pendingIntent);
    }

    /**
     * Leaving the clustering range means the cluster cannot grow further, so each NEW_CLUSTER
     * announcement affected is promoted to READY without waiting for its deadline. The NEW_CLUSTER
     * alarm is reset once, and only if at least one announcement moved.
     */
    private void handleLocationChangeForNewClusters(LocationInformation currentLocation, Context context) {
        if(announcementHelper == null) {
            logger.warning("handleTypeReady [announcementHelper == null]");
            return;
        }
        boolean resetWaitTime = false;

        List<Announcement> newAnnouncements = AnnouncementDBUtil.getAnnouncementsWithStateAndCategory(Announcement.CATEGORY_OUTGOING_CLUSTER, Announcement.STATE_TYPE_NEW_CLUSTER, context.getContentResolver());
        for(Announcement announcement: newAnnouncements) {
            Cluster cluster = ClusterDBUtil.getClusterFromId(announcement.getClusterId(), context.getContentResolver());
            boolean cancel = announcementHelper.isLocationOutsideOfClusteringRange(cluster, currentLocation);
            if(cancel) {
                announcement.setState(Announcement.STATE_TYPE_READY);
                announcement.setStateTimestamp(System.currentTimeMillis());
                announcement.updateSync(context.getContentResolver(), AccountProvider.URI_ANNOUNCEMENTS);
                handleAnnouncement(announcement);
                resetWaitTime = true;
            }
        }
        if(resetWaitTime) {
            OutgoingAnnoucementReceiver.resetAlarmForAnnouncementState(context, Announcement.STATE_TYPE_NEW_CLUSTER);
        }
    }

    /**
     * Returns true only when the user is not stagnant and at least one WAITING_DAY announcement
     * exists, which makes the caller request another location fix. When stagnant, every
     * waiting-day announcement finishes and the method returns false.
     */
    private boolean handleLocationChangeForTypeWaitingDay(Context context) {
        if (announcementHelper == null) {
            logger.warning("handleTypeReady [announcementHelper == null]");
            return false;
        }
        boolean resetWaitTime = false;
        boolean waitForMoreLocationUpdates = false;

        List<Announcement> newAnnouncements = AnnouncementDBUtil.getAnnouncementsWithStateAndCategory(Announcement.CATEGORY_OUTGOING_CLUSTER, Announcement.STATE_TYPE_WAITING_DAY, context.getContentResolver());
        boolean isStagnant = announcementHelper.isStagnant();
        if(isStagnant) {
            for (Announcement announcement : newAnnouncements) {
                announcement.setState(Announcement.STATE_TYPE_FINISHED);
                announcement.setStateTimestamp(System.currentTimeMillis());
                announcement.updateSync(context.getContentResolver(), AccountProvider.URI_ANNOUNCEMENTS);
                handleAnnouncement(announcement);
                resetWaitTime = true;
            }
        } else if(newAnnouncements.size() > 0) {
            waitForMoreLocationUpdates = true;
        }
        if(resetWaitTime) {
            OutgoingAnnoucementReceiver.resetAlarmForAnnouncementState(context, Announcement.STATE_TYPE_WAITING_DAY);
        }
        return waitForMoreLocationUpdates;
    }

    /**
     * If the user recently moved, every WAITING_NIGHT announcement moves to WAITING_DAY with a
     * 30-minute deadline. Re-dispatching then reaches handleTypeWaiting, which starts a
     * WAITING_DAY alarm because the deadline is still ahead. The result is true only when at least
     * one announcement moved.
     */
    private boolean handleLocationChangeForTypeWaitingNight(Context context) {
        if(announcementHelper == null) {
            logger.warning("handleTypeReady [announcementHelper == null]");
            return false;
        }
        boolean resetWaitTime = false;

        List<Announcement> newAnnouncements = AnnouncementDBUtil.getAnnouncementsWithStateAndCategory(Announcement.CATEGORY_OUTGOING_CLUSTER, Announcement.STATE_TYPE_WAITING_NIGHT, context.getContentResolver());
        boolean recentlyMoved = announcementHelper.recentlyMoved();
        for(Announcement announcement: newAnnouncements) {
            if(recentlyMoved) {
                announcement.setState(Announcement.STATE_TYPE_WAITING_DAY);
                announcement.setStateTimestamp(System.currentTimeMillis() + MAX_WAIT_FOR_DAY);
                announcement.updateSync(context.getContentResolver(), AccountProvider.URI_ANNOUNCEMENTS);

                handleAnnouncement(announcement);

                resetWaitTime = true;
            }
        }
        if(resetWaitTime) {
            OutgoingAnnoucementReceiver.resetAlarmForAnnouncementState(context, Announcement.STATE_TYPE_WAITING_NIGHT);
        }
        return resetWaitTime;
    }

    /**
     * Handle the user unplugging their phone
     */
    public static void handleDeviceUnplugged(Context context) {
        cancelNightTimersAndStartMorningTimer(context);
    }

    /**
     * Handle the user unlocking their phone.
     */
    public static void handleDeviceUnlocked(Context context) {
        cancelNightTimersAndStartMorningTimer(context);
    }

    /**
     * Static so it can run without a controller or helper. Each WAITING_NIGHT announcement becomes
     * WAITING_MORNING with a 5-minute deadline, and a morning alarm is started for each one; the
     * night alarm is reset once if any announcement changed.
     */
    private static void cancelNightTimersAndStartMorningTimer(Context context) {
        List<Announcement> newAnnouncements = AnnouncementDBUtil.getAnnouncementsWithStateAndCategory(Announcement.CATEGORY_OUTGOING_CLUSTER, Announcement.STATE_TYPE_WAITING_NIGHT, context.getContentResolver());
        boolean resetWaitTime = false;
        for(Announcement announcement: newAnnouncements) {
            announcement.setState(Announcement.STATE_TYPE_WAITING_MORNING);
            announcement.setStateTimestamp(System.currentTimeMillis() + MAX_WAIT_FOR_MORNING);
            announcement.updateSync(context.getContentResolver(), AccountProvider.URI_ANNOUNCEMENTS);
            OutgoingAnnoucementReceiver.startAlarmForAnnouncementState(context, Announcement.STATE_TYPE_WAITING_MORNING);
            resetWaitTime = true;
        }
        if(resetWaitTime) {
            OutgoingAnnoucementReceiver.resetAlarmForAnnouncementState(context, Announcement.STATE_TYPE_WAITING_NIGHT);
        }
    }

    /**
     * Inserts a NEW_CLUSTER announcement whose deadline is the cluster's average date plus the
     * clustering wait, so a cluster averaged in the past may already be due on its first dispatch.
     */
    private Announcement createOutgoingAnnouncementFromCluster(Cluster cluster, ContentResolver contentResolver) {
        Announcement announcement = new Announcement(cluster.getId(), Announcement.CATEGORY_OUTGOING_CLUSTER);
        announcement.setState(Announcement.STATE_TYPE_NEW_CLUSTER);
        announcement.setStateTimestamp(cluster.getAverageDate() + maxWaitForNewClusterMillis);
        announcement.insertSync(contentResolver, AccountProvider.URI_ANNOUNCEMENTS);
        return announcement;
    }

}
