/*
 * Shows the suggested cards: clusters that are not dismissed and whose share direction and share
 * type come back as OUTGOING and SUGGESTED, plus an invite-friends card supplied through an
 * extra-data handler on the card adapter. When the view is created it restarts the
 * suggested-clusters loader. Each finished load scrolls once to an optional starting cluster and
 * then toggles the empty-list view from the adapter's item count. Dismissing the invite card, in
 * either direction, also rechecks the empty view.
 */
package com.braberel.android.ui.fragment;

import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braberel.android.R;
import com.braberel.android.database.account.AccountCursorLoader;
import com.braberel.android.database.account.Cluster;
import com.braberel.android.database.account.ShareDirection;
import com.braberel.android.database.account.ShareType;
import com.braberel.android.ui.InviteFriendsExtraDataHandler;
import com.braberel.android.ui.adapters.CardAdapter;

public class SuggestedCardViewFragment extends AbstractCardInteractionFragment {

    private static final String EXTRA_PARCELABLE_CLUSTER = "extra_parcelable_cluster";
    private Cluster mStartingCluster;
    private InviteFriendsExtraDataHandler mInviteFriendsExtraDataHandler;

    /**
     * The given cluster is kept in the arguments only until onCreate, which uses it as the card to
     * scroll to after the first load.
     */
    public static SuggestedCardViewFragment newInstance(Cluster cluster) {
        Bundle args = new Bundle();
        SuggestedCardViewFragment fragment = new SuggestedCardViewFragment();
        args.putParcelable(EXTRA_PARCELABLE_CLUSTER, cluster);
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        return fragment;
    }

    public static SuggestedCardViewFragment newInstance() {
        Bundle args = new Bundle();
        SuggestedCardViewFragment fragment = new SuggestedCardViewFragment();
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        return fragment;
    }

    /**
     * The getters are given INCOMING and SENT as arguments, and the result is compared against
     * OUTGOING and SUGGESTED, so each getter's return value decides the match.
     */
    public static boolean doesClusterBelong(Cluster cluster) {
        // Suggested Cards are:
        //      Not Dismissed
        //      and Share Direction is OUTGOING
        //      and Share type is SUGGESTED
        return !cluster.isDismissed() && cluster.getShareDirection(ShareDirection.INCOMING).equals(ShareDirection.OUTGOING) && cluster.getShareType(ShareType.SENT).equals(
                ShareType.SUGGESTED);
    }

    public SuggestedCardViewFragment() {
        super();
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_card_view_suggested;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument is cleared right after it is read, so a fragment later built from the same
        // arguments will not scroll to this cluster again.
        mStartingCluster = getArguments().getParcelable(EXTRA_PARCELABLE_CLUSTER);
        getArguments().putParcelable(EXTRA_PARCELABLE_CLUSTER, null);
    }

    @Override
    protected CardAdapter createCardAdapter() {
        CardAdapter cardAdapter = super.createCardAdapter();
        // The handler is stored because both dismiss callbacks below call dismiss() on it to drop
        // the invite-friends card.
        mInviteFriendsExtraDataHandler = new InviteFriendsExtraDataHandler(mLinearLayoutManager, getResources());
        cardAdapter.setExtraDataInterface(mInviteFriendsExtraDataHandler);
        return cardAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // If the superclass returns no view, there is nothing to wire up and the loader is not
        // started.
        if (rootView == null){
            return null;
        }

        final View inviteFriendsButton = rootView.findViewById(R.id.invite_friends_button);
        inviteFriendsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onInviteFriendsClicked();
            }
        });

        AccountCursorLoader accountCursorLoader = new AccountCursorLoader(getActivity(), this);
        // restartLoader rather than initLoader, so each new view runs the suggested-clusters query
        // again instead of reusing an earlier loader's result.
        getLoaderManager().restartLoader(AccountCursorLoader.QUERY_SUGGESTED_CLUSTERS, null, accountCursorLoader);

        return rootView;
    }

    @Override
    public void onViewDismissPositive(int viewType) {
        // Only the invite-friends view type is handled; dismissing any other view type does
        // nothing here.
        switch (viewType) {
            // Invite friends card
            case CardAdapter.INVITE_FRIENDS_VIEW_TYPE:
                mInviteFriendsExtraDataHandler.dismiss();
                // A positive dismissal both removes the card and forwards the invite action, the
                // same as tapping the invite button.
                mListener.onInviteFriendsClicked();
                handleEmptyView();
                break;
        }
    }

    @Override
    public void onViewDismissNegative(int viewType) {
        switch (viewType) {
            // Invite friends card
            case CardAdapter.INVITE_FRIENDS_VIEW_TYPE:
                mInviteFriendsExtraDataHandler.dismiss();
                handleEmptyView();
                break;
        }
    }


    private void hideEmptyView() {
        if (getView() != null){
            getView().findViewById(R.id.empty_list_view).setVisibility(View.GONE);
        }
    }

    private void showEmptyView() {
        if (getView() != null){
            getView().findViewById(R.id.empty_list_view).setVisibility(View.VISIBLE);
        }
    }

    private void handleEmptyView() {
        // A count of zero shows the empty-list view; any other count hides it.
        if (mCursorAdapter.getItemCount() == 0) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
    }

    @Override
    protected boolean abstractDoesClusterBelong(Cluster cluster) {
        return doesClusterBelong(cluster);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);
        // The scroll happens on the first load that finishes after creation, and the field is then
        // nulled so later reloads do not jump back to that card.
        if (mStartingCluster != null) {
            scrollToId(mStartingCluster.getId());
            mStartingCluster = null;
        }

        handleEmptyView();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        super.onLoaderReset(loader);
        // After a reset the cursor data is gone, so the empty view is shown without checking the
        // adapter.
        showEmptyView();
    }


}
