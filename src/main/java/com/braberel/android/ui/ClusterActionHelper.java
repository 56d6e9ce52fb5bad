/*
 * Turns a user's positive or dismiss action on a cluster card into database updates, analytics
 * events and, for positive actions, an Intent for the upload or download service.
 * handlePositiveAction loads the cluster's media and friends, then routes to processOutgoingShare
 * or processIncomingSave by share direction. Each of those checks direction and selection, marks
 * the cluster SENT or SAVED, writes it through the ContentResolver, shows a confirmation on the
 * view given to setContentViewForNotifications and returns the service Intent. The dismiss
 * handlers mark the cluster dismissed and log analytics, and the incoming one also records a
 * dismiss transaction.
 */
package com.braberel.android.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;

import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.database.account.Cluster;
import com.braberel.android.database.account.ClusterFriend;
import com.braberel.android.database.account.Friend;
import com.braberel.android.database.account.Media;
import com.braberel.android.database.account.ShareDirection;
import com.braberel.android.database.account.ShareType;
import com.braberel.android.database.account.Transaction;
import com.braberel.android.database.account.TransactionFriend;
import com.braberel.android.database.account.TransactionMedia;
import com.braberel.android.services.intent_service.DownloadIntentService;
import com.braberel.android.services.intent_service.UploadIntentService;
import com.braberel.android.util.AnalyticsUtil;
import com.braberel.android.util.InAppNotificationUtil;
import com.braberel.android.util.database_query.FriendDBUtil;
import com.braberel.android.util.database_query.MediaDBUtil;
import com.braberel.android.util.database_query.TransactionDBUtil;

import java.util.ArrayList;
import java.util.List;

public class ClusterActionHelper {
    private Context context;
    /**
     * Set only through setContentViewForNotifications, not the constructor, so the confirmation
     * calls receive whatever view was last set there; set it before running positive actions.
     */
    private View contentView;
    private ContentResolver contentResolver;
    /**
     * Gesture codes passed as actionType; they only choose which per-gesture analytics event is
     * logged.
     */
    public static final int ACTION_TYPE_SWIPE = 1;
    public static final int ACTION_TYPE_TAP = 2;
    public static final int ACTION_TYPE_NOTIFICATION = 3;
    public static final int ACTION_TYPE_ACTIVITY_TAP = 4;


    public ClusterActionHelper(@NonNull Context context, @NonNull ContentResolver contentResolver) {
        this.context = context;
        this.contentResolver = contentResolver;
    }

    /**
     * See if the cluster is null. If not, calls the appropriate processOutgoingShare or
     * processIncomingSave functions
     */
    public Intent handlePositiveAction(@NonNull Cluster cluster, int actionType) {
        // Stays null when the cluster is null, when its direction matches neither branch, or when
        // the chosen process method declines.
        Intent intent = null;

        if (cluster != null) {
            List<Media> mediaList = MediaDBUtil.getMediaForClusterId(cluster.getId(),
                    contentResolver);
            // Every media id is selected, so the process methods act on all of the cluster's
            // media; for example, 3 media give 3 ids, and the analytics later log the "all" event
            // rather than "partial".
            List<Long> selectedMediaIds = new ArrayList<>();
            for (Media media : mediaList) {
                selectedMediaIds.add(media.getId());
            }
            if (ShareDirection.OUTGOING.equals(
                    cluster.getShareDirection(ShareDirection.INCOMING))) {

                List<ClusterFriend> checkedFriends =
                        FriendDBUtil.getAttachedFriendsForClusterId(cluster.getId(),
                                contentResolver);
                // process an outgoing cluster
                intent = processOutgoingShare(cluster, mediaList, checkedFriends, selectedMediaIds,
                        actionType);
            } else if (ShareDirection.INCOMING.equals(
                    cluster.getShareDirection(ShareDirection.OUTGOING))) {
                // The origin user is looked up by the cluster's contact key and becomes the friend
                // passed to the download intent.
                Friend originUser = FriendDBUtil.getFriendFromContactKey(
                        cluster.getContactKey(), contentResolver);
                // process an incoming cluster
                intent = processIncomingSave(cluster, mediaList, originUser, selectedMediaIds,
                        actionType);
            }
        }

        return intent;
    }

    public Intent processOutgoingShare(@NonNull Cluster cluster, @NonNull List<Media> allMedia,
            @NonNull List<ClusterFriend> clusterFriends, @NonNull List<Long> selectedMediaIds,
            int actionType) {

        if (cluster.getShareDirection(ShareDirection.OUTGOING).equals(ShareDirection.INCOMING)
                || clusterFriends.isEmpty()) {
            // do not process a cluster that is not outgoing or that does not have any attached
            // friends.
            return null;
        }
        // Only media whose ids are in selectedMediaIds are uploaded; an empty result returns null
        // before any state or analytics change.
        ArrayList<Media> imagesToShare = getSelectedMedia(allMedia, selectedMediaIds);
        if (imagesToShare.isEmpty()) {
            return null;
        }

        //Analytics
        reportAnalyticsPositiveCluster(cluster);

        // The cluster is stamped and marked SENT before updateSync writes it, so the stored row
        // shows the share before the upload service runs.
        cluster.setShareDate(System.currentTimeMillis());
        cluster.setShareType(ShareType.SENT);

        //update and notify
        cluster.updateSync(contentResolver, AccountProvider.URI_CLUSTERS);
        InAppNotificationUtil.showSendConfirmation(contentView);

        setImageAnalyticsForOutgoingCluster(allMedia, selectedMediaIds);
        // ACTION_TYPE_ACTIVITY_TAP matches no case here, so no gesture event is logged for it on
        // the outgoing path.
        switch (actionType) {
            case ACTION_TYPE_SWIPE:
                AnalyticsUtil.logSuccessfulSwipeShareOfOutgoingCard();
                break;
            case ACTION_TYPE_NOTIFICATION:
            case ACTION_TYPE_TAP:
                AnalyticsUtil.logSuccessfulTapShareOfOutgoingCard();
                break;
        }
        // This method does not start the service; it only builds the Intent, with friends copied
        // into an ArrayList<Friend>, and returns it to the caller.
        return UploadIntentService
                .getUploadClusterIntent(context, cluster, imagesToShare,
                        getFriendArrayList(clusterFriends));
    }

    public Intent processIncomingSave(@NonNull Cluster cluster, @NonNull List<Media> allMedia,
            @NonNull Friend friend, @NonNull List<Long> selectedMediaIds, int actionType) {
        if (cluster.getShareDirection(ShareDirection.INCOMING).equals(ShareDirection.OUTGOING)) {
            // do not process a cluster that is not incoming
            return null;
        }
        // Same selection rule as the outgoing path: with no matching media, null is returned
        // before the cluster or analytics are touched.
        ArrayList<Media> imagesToSave = getSelectedMedia(allMedia, selectedMediaIds);
        if (imagesToSave.isEmpty()) {
            return null;
        }

        //Analytics
        reportAnalyticsPositiveCluster(cluster);

        // Unlike the outgoing path, no share date is set here; only the share type changes to
        // SAVED before the write.
        cluster.setShareType(ShareType.SAVED);

        //update and notify
        cluster.updateSync(contentResolver, AccountProvider.URI_CLUSTERS);
        InAppNotificationUtil.showSaveConfirmation(contentView);

        setImageAnalyticsForIncomingCluster(allMedia, selectedMediaIds);

        // All three tap-like types, including ACTION_TYPE_ACTIVITY_TAP, log the tap save event
        // here.
        switch (actionType) {
            case ACTION_TYPE_SWIPE:
                AnalyticsUtil.logSuccessfulSwipeSaveOfIncomingCard();
                break;
            case ACTION_TYPE_ACTIVITY_TAP:
            case ACTION_TYPE_NOTIFICATION:
            case ACTION_TYPE_TAP:
                AnalyticsUtil.logSuccessfulTapSaveOfIncomingCard();
                break;
        }
        return DownloadIntentService.getDownloadIntent(context, cluster,
                imagesToSave, friend);
    }

    /**
     * Only set our cluster as dismissed if the pending type is not sent
     * @param cluster cluster to be dismissed
     * @param clusterFriends Friends attached to the pending cluster
     */
    public void handleOutgoingDismiss(@NonNull Cluster cluster,
                                      @NonNull List<ClusterFriend> clusterFriends, int actionType) {
        if (cluster.getShareDirection(ShareDirection.OUTGOING).equals(ShareDirection.INCOMING)) {
            // do not process a cluster that is not outgoing
            return;
        }
        // A cluster already SENT keeps its stored state; only unsent clusters get a share date and
        // the dismissed flag. The analytics below run either way.
        if(!cluster.getShareType(ShareType.PENDING).equals(ShareType.SENT)) {
            cluster.setShareDate(System.currentTimeMillis());
            cluster.setDismissed(true);
            cluster.updateSync(contentResolver, AccountProvider.URI_CLUSTERS);
        }

        switch (actionType) {
            case ACTION_TYPE_SWIPE:
                AnalyticsUtil.logSuccessfulSwipeDismissOfOutgoingCard();
                break;
            case ACTION_TYPE_NOTIFICATION:
            case ACTION_TYPE_TAP:
                AnalyticsUtil.logSuccessfulTapDismissOfOutgoingCard();
                break;
        }
        // Friend analytics use the list passed in, not a fresh database query.
        reportDismissFriendAnalytics(cluster, clusterFriends);
    }

    /**
     * Only set our cluster as dismissed if the pending type is not saved
     * @param cluster cluster to be dismissed
     * @param allMedia cluster media
     * @param originUser Friend for the pending cluster
     */
    public void handleIncomingDismiss(@NonNull Cluster cluster, @NonNull List<Media> allMedia,
                                      @NonNull Friend originUser, int actionType) {
        if (cluster.getShareDirection(ShareDirection.INCOMING).equals(ShareDirection.OUTGOING)) {
            // do not process a cluster that is not incoming
            return;
        }
        // A cluster already SAVED is left as it is; unlike the outgoing dismiss, no share date is
        // set when marking it dismissed.
        if(!cluster.getShareType(ShareType.PENDING).equals(ShareType.SAVED)) {
            cluster.setDismissed(true);
            cluster.updateSync(contentResolver, AccountProvider.URI_CLUSTERS);
        }

        // The lookup keeps repeated dismisses of the same cluster from inserting a second dismiss
        // transaction.
        Transaction dismissTransaction = TransactionDBUtil
                .findDismissedIncomingPendingTransactionForClusterId(cluster.getId(),
                        contentResolver);
        // adding dismiss transaction to database to keep state when incoming pending card has
        // been dismissed.
        if (dismissTransaction == null) {
            createTransactionForDismissImcomingCluster(cluster, allMedia, originUser, contentResolver);
        }

        switch (actionType) {
            case ACTION_TYPE_SWIPE:
                AnalyticsUtil.logSuccessfulSwipeDismissOfIncomingCard();
                break;
            case ACTION_TYPE_NOTIFICATION:
            case ACTION_TYPE_TAP:
                AnalyticsUtil.logSuccessfulTapDismissOfIncomingCard();
                break;
        }
        // Logged on every call that passes the direction check, whatever the share type or
        // gesture.
        AnalyticsUtil.logIncomingCardDismiss();
    }

    /**
     * Widens a List<? extends Friend>, such as a ClusterFriend list, into an ArrayList<Friend> in
     * the same order.
     */
    private ArrayList<Friend> getFriendArrayList(List<? extends Friend> friends) {
        ArrayList<Friend> intentFriends = new ArrayList<>();
        for (Friend friend : friends) {
            intentFriends.add(friend);
        }
        return intentFriends;
    }

    /**
     * Keeps allMedia's order and filters by id with List.contains, so the cost grows with media
     * count times selected ids; a null id list yields an empty result, which callers treat as
     * nothing to do.
     */
    private static ArrayList<Media> getSelectedMedia(List<Media> allMedia, List<Long> selectedMediaIds) {

        ArrayList<Media> mediaList = new ArrayList<>();
        for (Media mediaImage : allMedia) {
            if (selectedMediaIds != null && selectedMediaIds.contains(mediaImage.getId())) {
                mediaList.add(mediaImage);
            }
        }
        return mediaList;
    }

    private void reportDismissFriendAnalytics(Cluster cluster,
            List<ClusterFriend> clusterFriendList) {
        if (cluster.getShareDirection(ShareDirection.OUTGOING).equals(ShareDirection.INCOMING)) {
            // do not process a cluster that is not outgoing
            return;
        }
        // Suggested outranks attached: a list with both logs suggested friends, attached-only logs
        // manual friends, and an empty list or one with neither flag logs no friends.
        boolean isHasAttachedContacts = false;
        boolean isHasSuggestedContacts = false;
        for (ClusterFriend clusterFriend : clusterFriendList) {
            if (clusterFriend.isAttached()) {
                isHasAttachedContacts = true;
            }
            if (clusterFriend.isSuggested()) {
                isHasSuggestedContacts = true;
            }
            // Stops early once both flags are set, since further friends cannot change the
            // outcome.
            if (isHasAttachedContacts && isHasSuggestedContacts) {
                break;
            }
        }

        if (isHasSuggestedContacts) {
            AnalyticsUtil.logDismissCardSuggestedFriends();
        } else if (isHasAttachedContacts) {
            AnalyticsUtil.logDismissCardOnlyManualFriends();
        } else {
            AnalyticsUtil.logDismissCardNoFriends();
        }
    }

    private void setImageAnalyticsForOutgoingCluster(List<Media> mediaForCluster,
                                                     List<Long> selectedMediaIds){
        // The count is the size of the selected id list, not of the filtered media, and comparing
        // it with the full media list size chooses the all or partial event.
        int installImagesSentCount = selectedMediaIds.size();

        if(installImagesSentCount > 0) {
            AnalyticsUtil.logLocalMediaPhotosShared(installImagesSentCount);
            if(installImagesSentCount == mediaForCluster.size()) {
                AnalyticsUtil.logAllLocalMediaShared();
            } else {
                AnalyticsUtil.logPartialLocalMediaShared();
            }

            // Buckets are 1, 2 to 5, 6 to 15, and otherwise 16 or more; for example, 7 selected
            // logs the 6-to-15 event. A count of 0 logs nothing at all.
            if(installImagesSentCount == 1) {
                AnalyticsUtil.logLocalMediaSharedBatch1();
            } else if(installImagesSentCount >=2 && installImagesSentCount <= 5) {
                AnalyticsUtil.logLocalMediaSharedBatch2to5();
            } else if(installImagesSentCount >=6 && installImagesSentCount <= 15) {
                AnalyticsUtil.logLocalMediaSharedBatch6to15();
            } else {
                AnalyticsUtil.logLocalMediaSharedBatch16plus();
            }
        }
    }

    private void setImageAnalyticsForIncomingCluster(List<Media> mediaForCluster,
                                                     List<Long> selectedMediaIds){
        // Mirrors the outgoing analytics with cloud events; for example, saving 2 of 4 media logs
        // 2, the partial event and the 2-to-5 bucket.
        int photoCloudSavedCount = selectedMediaIds.size();

        if(photoCloudSavedCount > 0) {
            AnalyticsUtil.logCloudMediaPhotosShared(photoCloudSavedCount);
            if(photoCloudSavedCount == mediaForCluster.size()) {
                AnalyticsUtil.logAllCloudMediaShared();
            } else {
                AnalyticsUtil.logPartialCloudMediaShared();
            }

            if(photoCloudSavedCount == 1) {
                AnalyticsUtil.logCloudMediaSharedBatch1();
            } else if(photoCloudSavedCount >=2 && photoCloudSavedCount <= 5) {
                AnalyticsUtil.logCloudMediaSharedBatch2to5();
            } else if(photoCloudSavedCount >=6 && photoCloudSavedCount <= 15) {
                AnalyticsUtil.logCloudMediaSharedBatch6to15();
            } else {
                AnalyticsUtil.logCloudMediaSharedBatch16plus();
            }
        }
    }

    /**
     * Called before the share type is changed to SENT or SAVED, so an outgoing cluster is judged
     * by its prior type: SUGGESTED logs suggested friends, and any other type logs manual friends.
     */
    private static void reportAnalyticsPositiveCluster(Cluster cluster) {
        if(cluster.getShareDirection(ShareDirection.OUTGOING).equals(ShareDirection.INCOMING)) {
            AnalyticsUtil.logIncomingCardSaved();
        } else if(cluster.getShareDirection(ShareDirection.INCOMING).equals(ShareDirection.OUTGOING)) {
            if(cluster.getShareType(ShareType.PENDING).equals(ShareType.SUGGESTED)) {
                AnalyticsUtil.logSendCardSuggestedFriends();
            } else {
                AnalyticsUtil.logSendCardOnlyManualFriends();
            }
        }
    }

    private void createTransactionForDismissImcomingCluster(Cluster cluster,
            List<Media> allMedia, Friend originUser, ContentResolver contentResolver) {
        // Builds an INCOMING, PENDING transaction stamped with the current time and flagged
        // dismissed.
        Transaction.Builder transactionbuilder = new Transaction.Builder(cluster.getId(),
                System.currentTimeMillis(),
                ShareDirection.INCOMING,
                ShareType.PENDING);
        transactionbuilder.dismissed(true);

        Transaction transaction = transactionbuilder.build();
        // The transaction row is inserted before the link rows because each TransactionMedia and
        // TransactionFriend is keyed by transaction.getId().
        transaction.insertSync(contentResolver, AccountProvider.URI_TRANSACTIONS);

        // One link row per media item, covering all of the cluster's media, then a single row for
        // the origin user.
        for (Media media : allMedia) {
            final TransactionMedia transactionMedia = new TransactionMedia(
                    transaction.getId(), media.getId());
            transactionMedia.insertSync(contentResolver, AccountProvider.URI_TRANSACTION_MEDIA);
        }

        final TransactionFriend transactionFriend = new TransactionFriend(
                transaction.getId(), originUser.getId());
        transactionFriend.insertSync(contentResolver, AccountProvider.URI_TRANSACTION_FRIENDS);
    }

    public void setContentViewForNotifications(View view) {
        contentView = view;
    }
}
