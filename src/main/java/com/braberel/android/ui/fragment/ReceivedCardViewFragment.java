/*
 * Card list of incoming clusters that are neither dismissed nor saved. The card handling comes
 * from AbstractCardInteractionFragment, and this class supplies the layout and the membership
 * rule. Each time the view is created it restarts the incoming-clusters loader. On load it scrolls
 * once to an optional starting cluster, then shows the empty view when the cursor has no rows. The
 * invite-friends button forwards to mListener.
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

public class ReceivedCardViewFragment extends AbstractCardInteractionFragment {
  private static final String EXTRA_PARCELABLE_CLUSTER = "extra_parcelable_cluster";

  private Cluster mStartingCluster;

  /**
   * Use this overload to open the list scrolled to the given cluster; the other overload leaves
   * the scroll position alone.
   */
  public static ReceivedCardViewFragment newInstance(Cluster cluster) {
    Bundle bundle = new Bundle();

    ReceivedCardViewFragment fragment = new ReceivedCardViewFragment();

    bundle.putParcelable(EXTRA_PARCELABLE_CLUSTER, cluster);
    fragment.setArguments(bundle);
    fragment.setRetainInstance(true);

    return fragment;
  }

  public static ReceivedCardViewFragment newInstance() {
    Bundle bundle = new Bundle();

    ReceivedCardViewFragment fragment = new ReceivedCardViewFragment();

    fragment.setArguments(bundle);
    fragment.setRetainInstance(true);

    return fragment;
  }

  public static boolean doesClusterBelong(Cluster cluster) {
    // A cluster belongs when it is not dismissed, its share direction equals INCOMING, and its
    // share type is not SAVED.
    return !cluster.isDismissed()
        && cluster.getShareDirection(ShareDirection.OUTGOING).equals(ShareDirection.INCOMING)
        && !cluster.getShareType(ShareType.SAVED).equals(ShareType.SAVED);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Both factories set a bundle, so getArguments is non-null here. The no-cluster overload
    // leaves the key absent, which gives null.
    mStartingCluster = getArguments().getParcelable(EXTRA_PARCELABLE_CLUSTER);
    // Clean up the arguments in case we recreate
    getArguments().putParcelable(EXTRA_PARCELABLE_CLUSTER, null);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    // When the superclass returns no view, the button and loader setup are skipped.
    if (view == null) {
      return null;
    }

    View inviteFriendsButton = view.findViewById(R.id.invite_friends_button);
    inviteFriendsButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mListener.onInviteFriendsClicked();
      }
    });

    AccountCursorLoader accountCursorLoader = new AccountCursorLoader(getActivity(), this);
    // Restarting discards any earlier loader with this id, and the results come back to
    // onLoadFinished through the listener.
    getLoaderManager().restartLoader(AccountCursorLoader.QUERY_INCOMING_CLUSTERS, null, accountCursorLoader);

    return view;
  }

  private void hideEmptyView() {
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
    super.onLoadFinished(loader, cursor);

    // Cleared after one scroll, so later reloads keep the user's scroll position.
    if (mStartingCluster != null) {
      scrollToId(mStartingCluster.getId());
      mStartingCluster = null;
    }

    // moveToFirst is false for a null or empty cursor, and that shows the empty view.
    if (cursor != null && cursor.moveToFirst()) {
      hideEmptyView();
    } else {
      showEmptyView();
    }
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    super.onLoaderReset(loader);
    // With no data left after a reset, the list is treated as empty.
    showEmptyView();
  }

  @Override
  public int getLayoutResource() {
    return R.layout.fragment_card_view_received;
  }

  @Override
  protected boolean abstractDoesClusterBelong(Cluster cluster) {
    // Gives the superclass the same rule that the static check applies.
    return doesClusterBelong(cluster);
  }
}
