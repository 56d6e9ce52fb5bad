/*
 * Shows the tab of clusters from the outgoing-clusters loader query, built on
 * AbstractCardInteractionFragment. It supplies doesClusterBelong as that class's membership test.
 * It can be opened with one cluster, and the list scrolls to that cluster after the first finished
 * load. After each load it shows the list, a loading text while the first-run preference is still
 * true, or an empty view.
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
import com.braberel.android.util.AppSharedPreferencesUtil;

public class CreatedCardViewFragment extends AbstractCardInteractionFragment {

    private static final String EXTRA_PARCELABLE_CLUSTER = "extra_parcelable_cluster";
    /**
     * Cluster to scroll to once. It is null when none was given and is cleared after the first
     * scroll.
     */
    private Cluster mStartingCluster;

    //----------------------------------------
    // Static Methods
    //----------------------------------------

    public static CreatedCardViewFragment newInstance(Cluster cluster) {
        Bundle bundle = new Bundle();
        CreatedCardViewFragment baseCardFragment = new CreatedCardViewFragment();
        bundle.putParcelable(EXTRA_PARCELABLE_CLUSTER, cluster);
        baseCardFragment.setArguments(bundle);
        baseCardFragment.setRetainInstance(true);
        return baseCardFragment;
    }

    /**
     * No cluster argument, so mStartingCluster stays null and no scroll happens.
     */
    public static CreatedCardViewFragment newInstance() {
        Bundle bundle = new Bundle();
        CreatedCardViewFragment baseCardFragment = new CreatedCardViewFragment();
        baseCardFragment.setArguments(bundle);
        baseCardFragment.setRetainInstance(true);
        return baseCardFragment;
    }

    /**
     * A cluster belongs only if it is not dismissed, its share direction is OUTGOING and its share
     * type is anything other than SENT. It is static so callers without an instance can apply the
     * same test.
     */
    public static boolean doesClusterBelong(Cluster cluster) {
        return  !cluster.isDismissed() &&
                cluster.getShareDirection(ShareDirection.INCOMING).equals(ShareDirection.OUTGOING) &&
                !cluster.getShareType(ShareType.SENT).equals(ShareType.SENT);
    }

    //----------------------------------------
    // Lifecycle
    //----------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mStartingCluster = getArguments().getParcelable(EXTRA_PARCELABLE_CLUSTER);
        // Set extra to null to avoid scrolling to item again on next load
        getArguments().putParcelable(EXTRA_PARCELABLE_CLUSTER, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Start cluster-loader
        AccountCursorLoader accountCursorLoader = new AccountCursorLoader(getActivity(), this);
        // The loader restarts with every new view, so each recreated view gets a fresh query.
        getLoaderManager().restartLoader(AccountCursorLoader.QUERY_OUTGOING_CLUSTERS, null, accountCursorLoader);

        return view;
    }

    /**
     * Each of these three view helpers does nothing when the fragment has no view yet.
     */
    private void hideEmptyView() {
        if (getView() != null) {
            getView().findViewById(R.id.loading_text_view).setVisibility(View.GONE);
            getView().findViewById(R.id.empty_list_view).setVisibility(View.GONE);
        }
    }

    private void showEmptyView() {
        if (getView() != null) {
            getView().findViewById(R.id.loading_text_view).setVisibility(View.GONE);
            getView().findViewById(R.id.empty_list_view).setVisibility(View.VISIBLE);
        }
    }

    private void showLoadingView() {
        if (getView() != null) {
            getView().findViewById(R.id.loading_text_view).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.empty_list_view).setVisibility(View.GONE);
        }
    }

    //----------------------------------------
    // Loader
    //----------------------------------------

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The superclass swaps the cursor into the adapter first, so scrollToId works on the new
        // data.
        super.onLoadFinished(loader, data);

        // The preference defaults to true when it is not stored. While it is true, an empty result
        // shows the loading text instead of the empty view.
        boolean firstRun = AppSharedPreferencesUtil.getBoolean("key_boolean_clustering_first_run", true);

        if (mStartingCluster != null) {
            scrollToId(mStartingCluster.getId());
            mStartingCluster = null;
        }

        // moveToFirst returns false for an empty cursor, so both null and zero rows take the else
        // branch.
        if (data != null && data.moveToFirst()) {
            hideEmptyView();
        } else {
            if (firstRun) {
                showLoadingView();
            } else {
                showEmptyView();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        super.onLoaderReset(loader);

        // After a reset the adapter holds no cursor, so the empty view is shown regardless of
        // first run.
        showEmptyView();
    }

    //----------------------------------------
    // AbstractCardInteractionFragment
    //----------------------------------------

    @Override
    protected boolean abstractDoesClusterBelong(Cluster cluster) {
        return doesClusterBelong(cluster);
    }

    @Override
    public int getLayoutResource() {
        // Layout resource handed to the parent class for this tab.
        return R.layout.fragment_card_view_all;
    }
}
