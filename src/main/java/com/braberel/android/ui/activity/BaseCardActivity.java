/*
 * Base activity that turns card swipe and tap callbacks from card fragments into share, save and
 * dismiss actions. Each callback goes through a ClusterActionHelper that exists only between
 * onCreate and onDestroy. Share and save ask the helper for a service intent and start it if one
 * is returned. Dismissals are handed to the helper directly. A share attempt with no media
 * selected shows a message chosen by the card's share direction and, for two of the caller types,
 * logs an analytics event. Subclasses can override the callbacks and call up to these versions.
 */
package com.braberel.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.braberel.android.R;
import com.braberel.android.database.account.Cluster;
import com.braberel.android.database.account.ClusterFriend;
import com.braberel.android.database.account.Friend;
import com.braberel.android.database.account.Media;
import com.braberel.android.database.account.ShareDirection;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.ui.ClusterActionHelper;
import com.braberel.android.ui.fragment.AbstractCardInteractionFragment;
import com.braberel.android.util.AnalyticsUtil;
import com.braberel.android.util.InAppNotificationUtil;

import java.util.List;

public abstract class BaseCardActivity extends ToolbarActivity
        implements AbstractCardInteractionFragment.Interaction {

    private final static String TAG = BaseCardActivity.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    /**
     * Set in onCreate and cleared in onDestroy, so every callback below checks it for null and
     * only logs a warning if the callback arrives after destruction.
     */
    private ClusterActionHelper clusterActionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper gets this activity and its content resolver, so it must be rebuilt for each
        // new activity instance.
        clusterActionHelper = new ClusterActionHelper(this, this.getContentResolver());

        //Attaches the activity's base view as fallback for showing in-app notifications
        //For likely, explicit cases where we might not have a more appropriate view to show in-app
        //notifications on
        clusterActionHelper.setContentViewForNotifications(findViewById(android.R.id.content));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //Clean up the reference to Activity Context that ClusterActionHelper holds
        clusterActionHelper = null;
    }


    /**
     * The helper turns the card, its media, the recipients and the chosen media ids into a service
     * intent; a null intent means there is nothing to start, and no service is launched.
     */
    @Override
    public void onShareOutgoingCard(Cluster card, List<Media> cardMedia, List<ClusterFriend> clusterFriends,
                                    List<Long> selectedMediaIds, int caller) {
        if (clusterActionHelper == null) {
            logger.warning("onShareOutgoingCard called, but clusterActionHelper == null");
        } else {
            Intent intent = clusterActionHelper.processOutgoingShare(card, cardMedia, clusterFriends,
                    selectedMediaIds, caller);
            if (intent != null) {
                startService(intent);
            }
        }
    }

    /**
     * Mirrors the outgoing share, but for a card received from one friend; the helper builds the
     * save intent from the selected media ids.
     */
    @Override
    public void onSaveIncomingCard(Cluster card, List<Media> cardMedia, Friend friend, List<Long> selectedMediaIds, int caller) {
        if (clusterActionHelper == null) {
            logger.warning("onSaveIncomingCard called, but clusterActionHelper == null");
        } else {
            Intent intent = clusterActionHelper.processIncomingSave(card, cardMedia, friend, selectedMediaIds, caller);
            if (intent != null) {
                startService(intent);
            }
        }
    }

    /**
     * Dismissals need no service here; the helper handles them in place. The outgoing path passes
     * no media, while the incoming one does.
     */
    @Override
    public void onDismissOutgoingCard(Cluster card, List<Media> cardMedia, List<ClusterFriend> clusterFriends, int caller) {
        if (clusterActionHelper == null) {
            logger.warning("onDismissOutgoingCard called, but clusterActionHelper == null");
        } else {
            clusterActionHelper.handleOutgoingDismiss(card, clusterFriends, caller);
        }
    }


    @Override
    public void onDismissIncomingCard(Cluster card, List<Media> cardMedia, Friend friend, int caller) {
        if (clusterActionHelper == null) {
            logger.warning("onDismissIncomingCard called, but clusterActionHelper == null");
        } else {
            clusterActionHelper.handleIncomingDismiss(card, cardMedia, friend, caller);
        }
    }

    /**
     * Called when the user tries to share or save with no media selected. The message depends on
     * the card's direction, and only the two directed cases record analytics.
     */
    @Override
    public void onShareNoMedia(Cluster card, int caller) {
        logger.debug("onShareNoMedia");
        // Outgoing test: getShareDirection, called with INCOMING as its argument, returns
        // OUTGOING. The else-if makes the mirror test, and a card that passes neither gets the
        // generic text with no analytics.
        if (card.getShareDirection(ShareDirection.INCOMING).equals(ShareDirection.OUTGOING)) {
            InAppNotificationUtil.showText(findViewById(android.R.id.content), R.string.snackbar_no_images_share_text);
            recordOutgoingShareNoMediaAnalytics(caller);
        } else if (card.getShareDirection(ShareDirection.OUTGOING).equals(ShareDirection.INCOMING)) {
            InAppNotificationUtil.showText(findViewById(android.R.id.content), R.string.snackbar_no_images_save_text);
            recordIncomingShareNoMediaAnalytics(caller);
        } else {
            InAppNotificationUtil.showText(findViewById(android.R.id.content), R.string.snackbar_no_images_text);
        }
    }

    // 1 = swipe, 2 = button tap
    private void recordIncomingShareNoMediaAnalytics(int caller) {
        // Only the swipe and tap constants log an event; any other caller value, such as
        // ClusterActionHelper.ACTION_TYPE_ACTIVITY_TAP, records nothing.
        switch (caller) {
            case ClusterActionHelper.ACTION_TYPE_SWIPE:
                AnalyticsUtil.logUnsuccessfulSwipeSaveOfIncomingCardForNoMediaSelected();
                break;
            case ClusterActionHelper.ACTION_TYPE_TAP:
                AnalyticsUtil.logUnsuccessfulTapSaveOfIncomingCard();
                break;
        }
    }

    // 1 = swipe, 2 = button tap
    private void recordOutgoingShareNoMediaAnalytics(int caller) {
        // Same mapping as the incoming version: swipe and tap each log their own
        // unsuccessful-share event, and any other caller is ignored.
        switch (caller) {
            case ClusterActionHelper.ACTION_TYPE_SWIPE:
                AnalyticsUtil.logUnsuccessfulSwipeShareOfOutgoingCardForNoMediaSelected();
                break;
            case ClusterActionHelper.ACTION_TYPE_TAP:
                AnalyticsUtil.logUnsuccessfulTapShareOfOutgoingCard();
                break;
        }
    }

}
