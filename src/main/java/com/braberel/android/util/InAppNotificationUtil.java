package com.braberel.android.util;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;

import com.braberel.android.PoolApplication;
import com.braberel.android.R;
import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.database.account.Cluster;
import com.braberel.android.database.account.ShareDirection;

/**
 * Utility class to show notifications inside of an app.
 */
public class InAppNotificationUtil {

    /** SNACKBAR NOTIFICATIONS */

    /**
     * Generic Snackbar popup with passed in text
     * @param view the parent view of the popup
     */
    public static void showText(View view, int textResId){
        // Every method here does nothing when the view is null, because a Snackbar needs a view to
        // attach to.
        if(view != null) {
            Snackbar.make(view, textResId, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Generic Snackbar popup with passed in text
     * @param view the parent view of the popup
     */
    public static void showText(View view, String text){
        if(view != null) {
            Snackbar.make(view, text, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Send confirmation popup
     * @param view the parent view of the popup
     */
    public static void showSendConfirmation(View view) {
        if(view != null) {
            Snackbar.make(view, R.string.snackbar_send_confirmation, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Save confirmation popup
     * @param view the parent view of the popup
     */
    public static void showSaveConfirmation(View view) {
        if(view != null) {
            Snackbar.make(view, R.string.snackbar_save_confirmation, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Shows snackbar popup confirming a card being restored
     * @param view the parent view of the popup
     * @param cluster the cluster that was restored
     */
    public static void showCardRestored(View view, Cluster cluster) {
        if(view != null && cluster != null) {
            String clusterTitle;
            // The title falls back from title to subtitle, then to the relative time of day of the
            // cluster's average date plus " photos". showCardDismissed repeats the same order.
            if(!TextUtils.isEmpty(cluster.getTitle())) {
                clusterTitle = cluster.getTitle();
            }
            else if(!TextUtils.isEmpty(cluster.getSubtitle())) {
                clusterTitle = cluster.getSubtitle();
            }
            else {
                // These resources come from the application context rather than from the view.
                Resources resources = PoolApplication.getContext().getResources();
                clusterTitle = DateUtil.getRelativeTimeOfDay(cluster.getAverageDate(), true, resources) + " photos";
            }
            // The chosen title fills the format argument of the string resource.
            String text = view.getResources().getString(R.string.snackbar_restore_card_text, clusterTitle);
            Snackbar.make(view, text, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Shows snackbar popup to undo card dismissal
     * @param view the parent view of the popup
     * @param cluster the cluster that was dismissed
     * @param onClickListener click listener to undo dismissal
     */
    public static void showCardDismissed(View view, Cluster cluster, View.OnClickListener onClickListener) {
        if(view != null && cluster != null) {
            String clusterTitle;
            if(!TextUtils.isEmpty(cluster.getTitle())) {
                clusterTitle = cluster.getTitle();
            }
            else if(!TextUtils.isEmpty(cluster.getSubtitle())) {
                clusterTitle = cluster.getSubtitle();
            }
            else {
                Resources resources = PoolApplication.getContext().getResources();
                clusterTitle = DateUtil.getRelativeTimeOfDay(cluster.getAverageDate(), true, resources)
                        + " photos";
            }

            // The same title fallback as in showCardRestored feeds this message.
            String text = view.getResources().getString(R.string.snackbar_dismiss_card_text, clusterTitle);
            Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(view.getResources().getColor(R.color.snackbar_button_color));
            // The listener performs the undo itself; with a null listener the Snackbar shows no
            // action button.
            snackbar.setAction(R.string.snackbar_dismiss_card_button, onClickListener);
            snackbar.show();
        }
    }

    /**
     * Shows snackbar popup when saving of card fails
     * @param view the parent view of the popup
     * @param onClickListener click listener to retry save
     */
    public static void showSaveFailure(View view, View.OnClickListener onClickListener) {
        if(view != null) {
            Snackbar snackbar = Snackbar.make(view, R.string.snackbar_save_failure_text,
                    Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(view.getResources().getColor(R.color.snackbar_button_color));
            // Tapping the action only calls the listener; retrying the save is up to the caller.
            snackbar.setAction(R.string.snackbar_save_failure_button, onClickListener);
            snackbar.show();
        }
    }

    /**
     * Shows snackbar popup when sending of card fails
     * @param view the parent view of the popup
     * @param onClickListener click listener to retry send
     */
    public static void showSendFailure(View view, View.OnClickListener onClickListener) {
        if(view != null) {
            Snackbar snackbar = Snackbar.make(view, R.string.snackbar_send_failure_text,
                    Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(view.getResources().getColor(R.color.snackbar_button_color));
            // As with the save failure, the retry happens in the passed listener.
            snackbar.setAction(R.string.snackbar_send_failure_button, onClickListener);
            snackbar.show();
        }
    }

    /**
     * Set the cluster as no longer dismissed
     * @param dismissedCluster the cluster to make undismissed
     * @param contentResolver contentResolver to update the database
     */
    public static void onCardUndoDismissal(Cluster dismissedCluster, ContentResolver contentResolver) {
        // With a null cluster or resolver nothing is updated and nothing is logged.
        if(dismissedCluster != null && contentResolver != null) {
            // The flag is cleared in memory first, then written through the resolver to the
            // clusters URI.
            dismissedCluster.setDismissed(false);
            dismissedCluster.updateSync(contentResolver, AccountProvider.URI_CLUSTERS);

            // Only incoming and outgoing directions are logged; any other direction records
            // nothing.
            if(dismissedCluster.getShareDirection(ShareDirection.OUTGOING)
                    .equals(ShareDirection.INCOMING)) {
                AnalyticsUtil.logUndoDismissOfIncomingCardViaPopUpDialog();
            }
            else if(dismissedCluster.getShareDirection(ShareDirection.INCOMING)
                    .equals(ShareDirection.OUTGOING)) {
                AnalyticsUtil.logUndoDismissOfOutgoingCardViaPopUpDialog();
            }
        }
    }
}
