package com.braberel.android.ui.fragment;

import android.app.Activity;
import android.content.Loader;
import android.database.Cursor;
import android.view.View;

import com.braberel.android.R;
import com.braberel.android.database.account.AccountCursorLoader;
import com.braberel.android.database.account.Cluster;
import com.braberel.android.database.account.ShareDirection;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.ui.CardAdapterObjectContainer;
import com.braberel.android.ui.CardModifiedInterface;
import com.braberel.android.ui.SwipeHelper;

/**
 * Fragment is a cluster viewer extended by abstract Card ViewFragment that represents all the
 * dismissed card clusters that belonged to the user. The media cluster viewer will load the current
 * user's dismissed files and display it to the user with the option of restoring them.
 */
public class RestorePhotosFragment extends AbstractCardViewFragment implements
        CardModifiedInterface {

    /**
     * The tag is the runtime class name, so a subclass logs under its own name.
     */
    private final AppLogger logger = new AppLogger(getClass().getSimpleName());

    /**
     * Creates a new instance of the cluster viewer where the activity can call upon for an
     * instantiation.
     *
     * @return The Cluster view fragment.
     */
    public static RestorePhotosFragment newInstance() {
        return new RestorePhotosFragment();
    }

    /**
     * Layout Resource ID for use by the media cluster viewer.
     *
     * @return The inflation layout resource ID for dismissed photos layout.
     */
    @Override
    public int getLayoutResource() {
        return R.layout.fragment_card_view_dismissed;
    }

    /**
     * Registers this fragment as the second swipe helper listener; the first is left unset.
     *
     * @param swipeHelper The non-null swipe helper to set the listeners to.
     */
    @Override
    protected void setSwipeHelperListeners(SwipeHelper swipeHelper) {
        // Only the second listener slot is filled. The restore gesture arrives through
        // onClusterDismissPositive.
        swipeHelper.setListeners(null, this);
    }

    /**
     * Assigns the object container's second interface to this card modified interface.
     *
     * @param objectContainer The object container to set to.
     */
    @Override
    protected void setObjectContainerInterfaces(CardAdapterObjectContainer objectContainer) {
        // As with the swipe helper, only the second interface is set, to this fragment.
        objectContainer.setInterfaces(null, this);
    }

    /**
     * Determines if the passed cluster is dismissed and its share direction is outgoing.
     *
     * @param cluster The input cluster to verify.
     * @return True if the cluster belongs in this view.
     */
    @Override
    protected boolean abstractDoesClusterBelong(Cluster cluster) {
        // Only clusters that are dismissed and whose share direction, asked for with INCOMING as
        // the argument, equals OUTGOING are listed here.
        return cluster.isDismissed()
                && cluster.getShareDirection(ShareDirection.INCOMING).equals(ShareDirection.OUTGOING);
    }

    /**
     * Execute callback method for the fragment resuming.
     */
    @Override
    public void onResume() {
        super.onResume();

        AccountCursorLoader accountCursorLoader = new AccountCursorLoader(getActivity(), this);
        // restartLoader discards any earlier loader with this ID, so the list reloads each time
        // the fragment resumes. The ID must not clash with other loaders in this fragment's
        // LoaderManager.
        getLoaderManager().restartLoader(
                AccountCursorLoader.QUERY_OUTGOING_CLUSTER_DISMISSED, null, accountCursorLoader);
    }

    /**
     * Interaction Interface defining the callback methods this Fragment utilizes with the Activity.
     */
    public interface Interaction {
        /**
         * Interaction callback for when the cluster has been restored.
         *
         * @param cluster The restored card cluster.
         * @param actionType The type of action of the card.
         */
        void onClusterRestored(Cluster cluster, int actionType);
    }

    /** In-comming interaction listener. */
    private Interaction mListener;

    /**
     * Android lifecycle method called when the Fragment is attached to an activity. The containing
     * activity is registered as the interaction Interface. Will raise ClassCastException if the
     * activity does not implement the listener interface.
     *
     * @param activity The attaching activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (Interaction) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() +
                    " must implement Interaction");
        }
    }

    /**
     * Android lifecycle method called once the fragment is detached from the activity. Once called,
     * the mListener will be nullified.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Called when the restore gesture is performed. Calls back to the cluster restored in
     * which the activity can call further upon.
     *
     * @param card The Card cluster object that was dismissed.
     * @param actionType The action type of the card
     */
    @Override
    public void onClusterDismissPositive(Cluster card, int actionType) {
        // The restore gesture is forwarded to the activity with the same cluster and action type.
        mListener.onClusterRestored(card, actionType);
    }

    /**
     * Not expected in this view; only logs a warning.
     *
     * @param card The Card cluster object that was dismissed.
     * @param actionType The action type of the card
     */
    @Override
    public void onClusterDismissNegative(Cluster card, int actionType) {
        // Only logs. The card is neither restored nor removed here.
        logger.warning("There should not be a card that can be dismissed negative in this view. " +
                "[card: " + card + "][actionType: " + actionType + "]");
    }

    /**
     * Not expected in this view; only logs a warning.
     *
     * @param viewType The type of the dismissed view
     */
    @Override
    public void onViewDismissPositive(int viewType) {
        logger.warning("There should view that can be dismissed positive in this view. " +
                "[viewType: " + viewType + "]");
    }

    /**
     * Not expected in this view; only logs a warning.
     *
     * @param viewType The type of the dismissed view
     */
    @Override
    public void onViewDismissNegative(int viewType) {
        logger.warning("There should view that can be dismissed negative in this view. " +
                "[viewType: " + viewType + "]");
    }

    private void hideEmptyView() {
        // getView() is null before the view is created or after it is destroyed. Loader callbacks
        // may arrive then, and the call is skipped.
        if (getView() != null) {
            getView().findViewById(R.id.empty_list_view).setVisibility(View.GONE);
        }
    }

    private void showEmptyView() {
        if (getView() != null) {
            getView().findViewById(R.id.empty_list_view).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // super gets the cursor before moveToFirst moves its position.
        super.onLoadFinished(loader, cursor);
        // A null cursor and an empty cursor both show the empty view. Any row hides it.
        if (cursor != null && cursor.moveToFirst()) {
            hideEmptyView();
        } else {
            showEmptyView();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        super.onLoaderReset(loader);
        // After a reset there is no data, so the empty view is shown.
        showEmptyView();
    }
}
