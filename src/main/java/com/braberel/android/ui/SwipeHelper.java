package com.braberel.android.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.braberel.android.R;
import com.braberel.android.database.account.ClusterFriend;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.ui.adapters.CardAdapter;
import com.braberel.android.ui.fragment.AbstractCardInteractionFragment;
import com.braberel.android.ui.gestures.ViewSwipeGestureListener;
import com.braberel.android.ui.views.SwipeProgressView;

/**
 * Swipe policy and callback for a card list. A card swiped right is acted on positively and one
 * swiped left negatively, through the CardModifiedInterface (the fragment, which calls on to its
 * host). The SwipeProgressView badge of the fragment root shows the swipe in progress.
 */
public class SwipeHelper implements ViewSwipedCallback, ShouldSwipeViewInterface {
    private static final String TAG = SwipeHelper.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    private final LinearLayoutManager mLinearLayoutManager;
    private final CardAdapter mCardAdapter;
    /**
     * Null when the layout has no badge.
     */
    private final SwipeProgressView mSwipeProgressView;

    private CardModifiedInterface mCardModifiedInterface;

    // The card under the finger, read at touch down
    private int mPosition = RecyclerView.NO_POSITION;
    private int mViewType;
    // Latest progress of each side, and the side the badge was last set up for (null: none)
    private float mLeftProgress;
    private float mRightProgress;
    private Boolean mBadgeIsPositive;

    public SwipeHelper(LinearLayoutManager linearLayoutManager, CardAdapter cardAdapter, View rootView) {
        mLinearLayoutManager = linearLayoutManager;
        mCardAdapter = cardAdapter;
        mSwipeProgressView = (SwipeProgressView) rootView.findViewById(R.id.swipe_progress_view);
    }

    /**
     * The interaction is the host activity of a card tab (null in the restore list); it is not
     * called from here, because the CardModifiedInterface (the fragment) checks each action and
     * calls on to its host.
     */
    public void setListeners(AbstractCardInteractionFragment.Interaction interaction, CardModifiedInterface cardModifiedInterface) {
        mCardModifiedInterface = cardModifiedInterface;
    }

    /**
     * Called at each touch down with the card under the finger, which may be null. Dismissed
     * cards can only be restored (swiped right).
     */
    @Override
    public ViewSwipeGestureListener.SwipeType getSwipeType(View view) {
        mPosition = getPosition(view);
        mLeftProgress = 0;
        mRightProgress = 0;
        mBadgeIsPositive = null;
        if (mPosition == RecyclerView.NO_POSITION) {
            return ViewSwipeGestureListener.SwipeType.FIXED;
        }
        mViewType = mCardAdapter.getItemViewType(mPosition);
        if (mViewType == CardAdapter.OUTGOING_DISMISSED_VIEW_TYPE) {
            return ViewSwipeGestureListener.SwipeType.FIXED_LEFT;
        }
        return ViewSwipeGestureListener.SwipeType.FREE;
    }

    @Override
    public void onSwipeStopped(View view) {
        dismissProgressView();
    }

    @Override
    public void onSwipeLeft(View view) {
        dismissProgressView();
        int position = getPosition(view);
        if (position == RecyclerView.NO_POSITION || mCardModifiedInterface == null) {
            return;
        }
        if (mCardAdapter.getItemViewType(position) == CardAdapter.INVITE_FRIENDS_VIEW_TYPE) {
            mCardModifiedInterface.onViewDismissNegative(CardAdapter.INVITE_FRIENDS_VIEW_TYPE);
        } else {
            mCardModifiedInterface.onClusterDismissNegative(mCardAdapter.getClusterAtPosition(position), ClusterActionHelper.ACTION_TYPE_SWIPE);
        }
    }

    @Override
    public void onSwipeRight(View view) {
        dismissProgressView();
        int position = getPosition(view);
        if (position == RecyclerView.NO_POSITION || mCardModifiedInterface == null) {
            return;
        }
        if (mCardAdapter.getItemViewType(position) == CardAdapter.INVITE_FRIENDS_VIEW_TYPE) {
            mCardModifiedInterface.onViewDismissPositive(CardAdapter.INVITE_FRIENDS_VIEW_TYPE);
        } else {
            mCardModifiedInterface.onClusterDismissPositive(mCardAdapter.getClusterAtPosition(position), ClusterActionHelper.ACTION_TYPE_SWIPE);
        }
    }

    @Override
    public void onSwipeLeftProgress(View view, float progress, float snapViewProgress) {
        mLeftProgress = progress;
        updateProgressView(snapViewProgress);
    }

    @Override
    public void onSwipeRightProgress(View view, float progress, float snapViewProgress) {
        mRightProgress = progress;
        updateProgressView(snapViewProgress);
    }

    private int getPosition(View view) {
        return view == null ? RecyclerView.NO_POSITION : mLinearLayoutManager.getPosition(view);
    }

    /**
     * Each move reports both sides, one of them 0, so the badge follows the side that is not.
     */
    private void updateProgressView(float max) {
        if (mSwipeProgressView == null || mPosition == RecyclerView.NO_POSITION) {
            return;
        }
        boolean isPositive = mRightProgress > 0;
        if (mBadgeIsPositive == null || mBadgeIsPositive != isPositive) {
            mBadgeIsPositive = isPositive;
            setupProgressView(isPositive);
        }
        mSwipeProgressView.setProgressView(isPositive ? mRightProgress : mLeftProgress, max);
    }

    /**
     * Left dismisses. Right restores a dismissed card, saves a received one, sends a created one
     * with friends attached and shares it otherwise.
     */
    private void setupProgressView(boolean isPositive) {
        if (!isPositive) {
            mSwipeProgressView.setDismissView();
            return;
        }
        switch (mViewType) {
            case CardAdapter.OUTGOING_DISMISSED_VIEW_TYPE:
                mSwipeProgressView.setRestoreView();
                break;
            case CardAdapter.RECEIVED_VIEW_TYPE:
                mSwipeProgressView.setIncomingCardView();
                break;
            case CardAdapter.CREATED_VIEW_TYPE:
            case CardAdapter.SUGGESTED_VIEW_TYPE:
                if (hasAttachedFriends(mPosition)) {
                    mSwipeProgressView.setOutgoingWithContactsView();
                } else {
                    mSwipeProgressView.setOutgoingNoContactsView();
                }
                break;
            default:
                mSwipeProgressView.setOutgoingNoContactsView();
                break;
        }
    }

    private boolean hasAttachedFriends(int position) {
        for (ClusterFriend clusterFriend : mCardAdapter.getClusterFriendListForCluster(mCardAdapter.getClusterAtPosition(position))) {
            if (clusterFriend.isAttached()) {
                return true;
            }
        }
        return false;
    }

    private void dismissProgressView() {
        if (mSwipeProgressView != null) {
            mSwipeProgressView.onDismiss();
        }
    }
}
