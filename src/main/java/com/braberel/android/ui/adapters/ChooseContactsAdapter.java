/*
 * Shows a friend list as selectable contact rows under sticky headers and tracks, for one cluster
 * id, which friends are attached, using ClusterFriend records. Rows are bound against that record
 * list. Selecting a row flips the attached flag on the friend's record; a record that is not
 * attached and not suggested is created first if none exists. Callers read the updated records
 * back through getClusterFriendList. Each row's header comes from the same records and the
 * friend's flags, and setData replaces the friend list and redraws everything.
 */
package com.braberel.android.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braberel.android.R;
import com.braberel.android.database.account.ClusterFriend;
import com.braberel.android.database.account.Friend;
import com.braberel.android.ui.view_holders.ChooseContactsViewHolder;
import com.braberel.android.ui.view_holders.HeaderViewHolder;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChooseContactsAdapter extends RecyclerView.Adapter<ChooseContactsViewHolder>
        implements StickyRecyclerHeadersAdapter<HeaderViewHolder>, ChooseContactsViewHolder.SelectedInterface {
    public static final int SUGGESTED_HEADER = 0;
    public static final int POOL_HEADER = 1;
    public static final int FAVORITE_HEADER = 2;
    public static final int CONTACT_HEADER = 3;

    private static final String TAG = ChooseContactsAdapter.class.getSimpleName();

    private long mClusterId;
    private List<Friend> mFriendList;
    private List<ClusterFriend> mClusterFriendList;

    public ChooseContactsAdapter(List<ClusterFriend> clusterFriendList, long clusterId) {
        // A null argument becomes a new empty list. A non-null list is kept as the same reference
        // and later has records added to it, so it must support add.
        if (clusterFriendList == null) {
            mClusterFriendList = new ArrayList<>();
        } else {
            mClusterFriendList = clusterFriendList;
        }
        mClusterId = clusterId;
    }

    public List<ClusterFriend> getClusterFriendList() {
        return mClusterFriendList;
    }

    public void setData(List<Friend> friendList) {
        mFriendList = friendList;
        notifyDataSetChanged();
    }

    private ClusterFriend getClusterFriendForFriend(Friend friend) {
        ClusterFriend clusterFriend;
        // Finds the first record whose friend id matches the friend.
        for (ClusterFriend clusterFriendIterator : mClusterFriendList) {
            if (clusterFriendIterator.getFriendId() == friend.getId()) {
                return clusterFriendIterator;
            }
        }
        // New records start detached and not suggested and are added to the shared list, so later
        // lookups and isFriendSuggested find them. For example, friend 7 with no record gets
        // attached=false here, then onCardContactSelected flips it to true.
        ClusterFriend.Builder clusterFriendBuilder = new ClusterFriend.Builder(mClusterId, friend.getId());
        clusterFriendBuilder.attached(false);
        clusterFriendBuilder.suggested(false);
        clusterFriend = clusterFriendBuilder.build();
        mClusterFriendList.add(clusterFriend);
        return clusterFriend;
    }

    @Override
    public ChooseContactsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.contact_row_selectable, parent, false);
        return new ChooseContactsViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(final ChooseContactsViewHolder holder, int position) {
        // Binding only happens when getItemCount is above zero, which requires mFriendList to be
        // non-null.
        Friend friend = mFriendList.get(position);
        holder.bindView(friend, mClusterFriendList);
    }

    @Override
    public int getItemCount() {
        return mFriendList == null ? 0 : mFriendList.size();
    }

    @Override
    public long getHeaderId(int position) {
        // Positions outside the friend list fall back to the plain contact header.
        if (position < 0 || position >= mFriendList.size()) {
            return CONTACT_HEADER;
        }

        Friend contact = mFriendList.get(position);
        return getHeaderIdFromContact(contact);
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_header, parent, false);
        return new HeaderViewHolder(headerView);
    }

    @Override
    public void onBindHeaderViewHolder(final HeaderViewHolder holder, int position) {
        Friend friend = mFriendList.get(position);
        holder.bindView(getHeaderIdFromContact(friend));
    }

    private int getHeaderIdFromContact(Friend friend) {
        // Suggested is checked first, then pool user, then favorite; for example, a favorite
        // friend who is a pool user is grouped under POOL_HEADER.
        return isFriendSuggested(friend) ? SUGGESTED_HEADER
                : friend.isPoolUser() ? POOL_HEADER
                : friend.isFavorite() ? FAVORITE_HEADER
                : CONTACT_HEADER;
    }

    /**
     * A friend with no record in the list counts as not suggested.
     */
    private boolean isFriendSuggested(Friend friend) {
        for (ClusterFriend clusterFriendIterator : mClusterFriendList) {
            if (clusterFriendIterator.getFriendId() == friend.getId()) {
                return clusterFriendIterator.isSuggested();
            }
        }
        return false;
    }

    /**
     * {@link com.braberel.android.ui.view_holders.ChooseContactsViewHolder.SelectedInterface} listener that responds to when a
     * friend in a {@link com.braberel.android.ui.view_holders.ChooseContactsViewHolder} is selected.
     */
    @Override
    public void onCardContactSelected(Friend friend, ChooseContactsViewHolder viewHolder) {
        // Gets or creates the friend's record, flips its attached flag, then redraws the row's
        // checkbox from the updated list.
        ClusterFriend clusterFriend = getClusterFriendForFriend(friend);
        clusterFriend.setAttached(!clusterFriend.isAttached());
        viewHolder.updateCheckedState(friend, mClusterFriendList);
    }
}
