/*
 * Binds a cursor of clusters to swipeable card views, choosing a card layout for each row from the
 * cluster's dismissed flag, share direction and share type. Each time a row is bound, a weak
 * reference to its holder is stored under the cluster id. The result methods use these references
 * to read live per-card state, such as the attached friends, the received friend and the media,
 * from whichever holder last bound a cluster. When no holder is reachable they return an empty
 * list or null. CardAdapterScrollListener pushes the scroll state in, and selected media ids come
 * from the shared object container.
 */
package com.braberel.android.ui.adapters;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braberel.android.R;
import com.braberel.android.database.account.Cluster;
import com.braberel.android.database.account.ClusterFriend;
import com.braberel.android.database.account.Friend;
import com.braberel.android.database.account.Media;
import com.braberel.android.database.account.ShareDirection;
import com.braberel.android.database.account.ShareType;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.ui.CardAdapterObjectContainer;
import com.braberel.android.ui.view_holders.card_view.BaseClusterViewHolder;
import com.braberel.android.ui.view_holders.card_view.CreatedCardViewHolder;
import com.braberel.android.ui.view_holders.card_view.DismissedCardViewHolder;
import com.braberel.android.ui.view_holders.card_view.InviteFriendsViewHolder;
import com.braberel.android.ui.view_holders.card_view.ReceivedCardViewHolder;
import com.braberel.android.ui.view_holders.card_view.SwipeableCardViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CardAdapter extends CursorRecyclerViewAdapter<SwipeableCardViewHolder> {

    /**
     * These view type values are also the keys capped in getViewPool.
     */
    public static final int RECEIVED_VIEW_TYPE = 1;
    public static final int SUGGESTED_VIEW_TYPE = 2;
    public static final int CREATED_VIEW_TYPE = 3;
    public static final int OUTGOING_DISMISSED_VIEW_TYPE = 4;
    public static final int INVITE_FRIENDS_VIEW_TYPE = 5;

    private final AppLogger logger = new AppLogger(getClass().getSimpleName());

    private CardAdapterObjectContainer mCardAdapterObjectContainer;
    /**
     * Maps a cluster id to the holder that last bound it. Weak references let holders be
     * collected; entries are replaced on rebinding and never removed here.
     */
    private Map<Long, WeakReference<SwipeableCardViewHolder>> mViewHolderMap;

    // Weak references to bound cluster view holders, keyed by cluster id

    private int mScrollState;

    public CardAdapter(Cursor cursor, CardAdapterObjectContainer objectContainer) {
        super(cursor);
        mCardAdapterObjectContainer = objectContainer;
        mViewHolderMap = new LinkedHashMap<>();

        RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
        recycledViewPool.setMaxRecycledViews(10, 100);
        // The pool is stored in the shared object container rather than attached to a RecyclerView
        // here.
        objectContainer.setRecycledViewPool(recycledViewPool);
    }

    /**
     * Static and package-private so that CardAdapterScrollListener, in the same package, can set
     * the scroll state.
     */
    static void setScrollState(CardAdapter adapter, int scrollState) {
        adapter.mScrollState = scrollState;
    }

    public void setObjectContainer(CardAdapterObjectContainer objectContainer) {
        mCardAdapterObjectContainer = objectContainer;
    }

    /**
     * Returns null when the cursor cannot be moved to the position.
     */
    public Cluster getClusterAtPosition(int position) {
        Cluster cluster = null;
        if (moveCursorToPosition(position)) {
            cluster = new Cluster(getCursor());
        }
        return cluster;
    }

    @Override
    public int getViewType(int position) {
        // The result of the move is not checked, so the position is expected to be a valid cursor
        // row.
        moveCursorToPosition(position);
        Cursor cursor = getCursor();
        Cluster cluster = new Cluster(cursor);
        ShareType shareType = cluster.getShareType(ShareType.PENDING);
        ShareDirection shareDirection = cluster.getShareDirection(ShareDirection.OUTGOING);

        // The checks run in order, and the first match wins. An outgoing dismissed cluster shows
        // as dismissed. Any incoming cluster, dismissed or not, shows as received. The rest are
        // checked as suggested, then pending, then outgoing; for example, an incoming suggested
        // cluster gives RECEIVED_VIEW_TYPE.
        int result;
        if (cluster.isDismissed() && shareDirection.equals(ShareDirection.OUTGOING)) {
            result = OUTGOING_DISMISSED_VIEW_TYPE;

        } else if (shareDirection.equals(ShareDirection.INCOMING)) {
            result = RECEIVED_VIEW_TYPE;

        } else if (shareType.equals(ShareType.SUGGESTED)) {
            result = SUGGESTED_VIEW_TYPE;

        } else if (shareType.equals(ShareType.PENDING)) {
            result = CREATED_VIEW_TYPE;

        } else if (shareDirection.equals(ShareDirection.OUTGOING)) {
            result = CREATED_VIEW_TYPE;
        } else {
            // 0 marks a row that matches none of the cases.
            result = 0;
        }
        return result;
    }

    @Override
    public SwipeableCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SwipeableCardViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Created and suggested cards share one layout and one holder class.
        switch (viewType) {
            case RECEIVED_VIEW_TYPE: {
                View receivedCardView = inflater.inflate(R.layout.card_received, parent, false);
                viewHolder = new ReceivedCardViewHolder(receivedCardView, mCardAdapterObjectContainer);
                break;
            }
            case CREATED_VIEW_TYPE:
            case SUGGESTED_VIEW_TYPE: {
                View createdCardView = inflater.inflate(R.layout.card_created, parent, false);
                viewHolder = new CreatedCardViewHolder(createdCardView, mCardAdapterObjectContainer);
                break;
            }
            case OUTGOING_DISMISSED_VIEW_TYPE: {
                View outgoingDismissedCardView = inflater.inflate(R.layout.card_dismissed, parent, false);
                viewHolder = new DismissedCardViewHolder(outgoingDismissedCardView, mCardAdapterObjectContainer);
                break;
            }
            case INVITE_FRIENDS_VIEW_TYPE: {
                View inviteFriendsCardView = inflater.inflate(R.layout.card_invite_friends, parent, false);
                viewHolder = new InviteFriendsViewHolder(inviteFriendsCardView, mCardAdapterObjectContainer);
                break;
            }
        }
        return viewHolder;
    }

    @Override
    public boolean onFailedToRecycleView(SwipeableCardViewHolder holder) {
        // The holder gets the same onRecycled cleanup call as in onViewRecycled, even when the
        // RecyclerView could not recycle it normally.
        holder.onRecycled();
        return super.onFailedToRecycleView(holder);
    }

    @Override
    public void onBindViewHolderCursor(SwipeableCardViewHolder holder, Cursor cursor) {
        // Only bind BaseClusterViewHolder views
        if (holder instanceof BaseClusterViewHolder) {

            // The base class has already moved the cursor to this holder's row.
            Cluster cluster = new Cluster(cursor);


            // Binding the same cluster id again overwrites its entry with the newer holder.
            mViewHolderMap.put(cluster.getId(), new WeakReference<SwipeableCardViewHolder>(holder));

            ((BaseClusterViewHolder) holder).bindView(cluster);
        }
    }

    @Override
    public void onViewRecycled(SwipeableCardViewHolder holder) {
        if (holder != null) {
            holder.onRecycled();
        }
        super.onViewRecycled(holder);
    }

    /**
     * Scans the cursor from its first row and compares each "_id" with the cluster's id. The scan
     * leaves the cursor moved. Returns NO_POSITION for a null or empty cursor, or when nothing
     * matches.
     */
    public int getPositionForCluster(Cluster cluster) {
        Cursor cursor = getCursor();
        if (cursor == null || !cursor.moveToFirst()) {
            return RecyclerView.NO_POSITION;
        }
        int position = RecyclerView.NO_POSITION;
        do {
            long clusterId = cursor.getLong(cursor.getColumnIndex("_id"));
            // Example: with 10 cursor rows and an item count of 11, a match at cursor row 2 gives
            // adapter position 3.
            if (clusterId == cluster.getId()) {
                // Adapter position: the extra rows (the invite card) come before the cursor rows.
                position = cursor.getPosition() + getItemCount() - cursor.getCount();
                break;
            }
        } while (cursor.moveToNext());
        return position;
    }

    /**************
     * STATIC API
     **************/

    public static RecyclerView.RecycledViewPool getViewPool() {
        // Builds a new pool on each call, holding at most 10 received cards, 15 each of the
        // suggested, created and dismissed cards, and 1 invite card.
        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        viewPool.setMaxRecycledViews(RECEIVED_VIEW_TYPE, 10);
        viewPool.setMaxRecycledViews(SUGGESTED_VIEW_TYPE, 15);
        viewPool.setMaxRecycledViews(CREATED_VIEW_TYPE, 15);
        viewPool.setMaxRecycledViews(OUTGOING_DISMISSED_VIEW_TYPE, 15);
        viewPool.setMaxRecycledViews(INVITE_FRIENDS_VIEW_TYPE, 1);
        return viewPool;
    }

    /**********
     * HELPERS
     **********/

    private SwipeableCardViewHolder getViewHolderForItemId(long itemId) {
        SwipeableCardViewHolder cardViewHolder = null;
        // Returns null when the id has no entry or its holder has already been collected.
        WeakReference<SwipeableCardViewHolder> cardViewHolderWeakReference = mViewHolderMap.get(itemId);
        if (cardViewHolderWeakReference != null) {
            cardViewHolder = cardViewHolderWeakReference.get();
        }
        return cardViewHolder;
    }

    /*****************
     * RESULT METHODS
     * ***************/

    // ClusterFriendListing
    public List<ClusterFriend> getClusterFriendListForCluster(Cluster cluster) {
        List<ClusterFriend> clusterFriendList = new ArrayList<>();
        // Only outgoing clusters qualify. The result is the holder's own list when the live holder
        // is a CreatedCardViewHolder with a non-null list; otherwise it is a new empty list.
        if (cluster != null && cluster.getShareDirection(ShareDirection.INCOMING).equals(ShareDirection.OUTGOING)) {
            SwipeableCardViewHolder viewHolder = getViewHolderForItemId(cluster.getId());
            if (viewHolder != null) {
                if (viewHolder instanceof CreatedCardViewHolder) {
                    List<ClusterFriend> friendList = ((CreatedCardViewHolder) viewHolder).getCurrentClusterFriendList();
                    if (friendList != null) {
                        clusterFriendList = friendList;
                    }
                }
            }
        }
        return clusterFriendList;
    }

    // Friend
    public Friend getFriendForCluster(Cluster cluster) {
        Friend friend = null;
        // Only incoming clusters whose live holder is a ReceivedCardViewHolder produce a friend;
        // in every other case the result is null.
        if (cluster != null && cluster.getShareDirection(ShareDirection.OUTGOING).equals(ShareDirection.INCOMING)) {
            SwipeableCardViewHolder viewHolder = getViewHolderForItemId(cluster.getId());
            if (viewHolder != null) {
                if (viewHolder instanceof ReceivedCardViewHolder) {
                    friend = ((ReceivedCardViewHolder) viewHolder).getCurrentFriend();
                }
            }
        }
        return friend;
    }

    // Media
    public List<Media> getMediaListForCluster(Cluster cluster) {
        List<Media> mediaList = new ArrayList<>();
        if (cluster != null) {
            SwipeableCardViewHolder viewHolder = getViewHolderForItemId(cluster.getId());
            if (viewHolder != null) {
                if (viewHolder instanceof BaseClusterViewHolder) {
                    // Returns whatever the holder returns for its current cluster; the empty list
                    // is kept only when no cluster holder is found.
                    mediaList = ((BaseClusterViewHolder) viewHolder).getMediaForCurrentCluster();
                }
            }
        }
        return mediaList;
    }

    public List<Long> getSelectedMediaIdsForCluster(Cluster cluster) {
        List<Long> selectedMediaIds = new ArrayList<>();
        // Unlike the other result methods, this one dereferences cluster without a null check, so
        // the cluster must be non-null. It returns an empty list when there is no object
        // container.
        if (mCardAdapterObjectContainer != null) {
            selectedMediaIds = mCardAdapterObjectContainer.getSelectionStateManager().getSelectedMediaIdListForClusterId(cluster.getId());
        }
        return selectedMediaIds;
    }
}
