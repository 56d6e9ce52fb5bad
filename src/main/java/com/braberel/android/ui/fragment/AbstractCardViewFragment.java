/*
 * Shows clusters as swipeable cards in a RecyclerView backed by a CardAdapter. createCardAdapter
 * builds the adapter once and later only swaps its object container. onCreateView inflates the
 * subclass layout and sets up the RecyclerView. attachCardAdapter wires a new SwipeHelper and
 * gesture listener, but only once adapter, view and RecyclerView all exist, so whichever of those
 * two paths runs second does the wiring. Subclasses supply the layout, the listener wiring and the
 * rule for which clusters belong to them.
 */
package com.braberel.android.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.braberel.android.R;
import com.braberel.android.database.account.Cluster;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.ui.CardAdapterObjectContainer;
import com.braberel.android.ui.SelectionStateManager;
import com.braberel.android.ui.SwipeHelper;
import com.braberel.android.ui.adapters.CardAdapter;
import com.braberel.android.ui.gestures.CardSwipeGestureListener;
import com.braberel.android.util.database_query.ClusterDBUtil;

/**
 * A fragment for displaying cards that can be dismissed
 * horizontally left or right.
 */
public abstract class AbstractCardViewFragment extends BaseTabFragment<CardAdapter> {
    private final AppLogger logger = new AppLogger(TAG);
    /**
     * Request codes for startActivityForResult, matched in the switch of
     * AbstractCardInteractionFragment.onActivityResult.
     */
    public static final int SELECT_CONTACT_ACTIVITY_FOR_RESULT = 1;
    public static final int SELECT_PHOTOS_ACTIVITY_FOR_RESULT = 2;


    @SuppressWarnings("unused")
    private static final String ACTION_IMAGE_SELECTED = "actions.IMAGE_SELECTED";

    /**
     * Kept so that attaching again can remove the previous gesture listener before adding a new
     * one.
     */
    private RecyclerView.OnItemTouchListener mItemTouchListener;
    protected LinearLayoutManager mLinearLayoutManager;

    protected RecyclerView mRecyclerView;

    /**
     * Created once and kept across view recreation, since onDestroyView does not clear it.
     */
    private SelectionStateManager mSelectionStateManager;

    protected CardAdapter createCardAdapter(){
        // Runs first so the selection manager exists before the container is built, and the layout
        // manager exists before SwipeHelper is created.
        setupTimingSensitiveObjects();
        RequestManager rm = Glide.with(this);
        CardAdapterObjectContainer objectContainer = new CardAdapterObjectContainer(getActivity().getContentResolver(), rm, mSelectionStateManager);
        setObjectContainerInterfaces(objectContainer);
        if (mCursorAdapter == null) {
            this.mCursorAdapter = new CardAdapter(null, objectContainer);
            // Before onCreateView has returned, getView() is null, so the wiring is skipped here
            // and done by onCreateView instead.
            attachCardAdapter(mCursorAdapter, getView(), mRecyclerView);
        } else {
            mCursorAdapter.setObjectContainer(objectContainer);
        }
        return this.mCursorAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.debug("onCreateView");
        View theView = inflater.inflate(getLayoutResource(), container, false);
        setupRecyclerView(theView);
        // Covers the case where the adapter was created before the view; while mCursorAdapter is
        // still null this does nothing.
        attachCardAdapter(mCursorAdapter, theView, mRecyclerView);
        return theView;
    }

    public abstract int getLayoutResource();

    protected abstract void setSwipeHelperListeners(SwipeHelper swipeHelper);
    protected abstract void setObjectContainerInterfaces(CardAdapterObjectContainer objectContainer);
    protected abstract boolean abstractDoesClusterBelong(Cluster cluster);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRecyclerView = null;
        // The layout manager is rebuilt by setupTimingSensitiveObjects the next time a view or
        // adapter is created.
        mLinearLayoutManager = null;
    }

    private void setupTimingSensitiveObjects() {
        if (mSelectionStateManager == null) {
            mSelectionStateManager = new SelectionStateManager();
        }
        if (mLinearLayoutManager == null) {
            mLinearLayoutManager = new LinearLayoutManager(getActivity());
        }
    }

    private void setupRecyclerView(View theView) {
        this.mRecyclerView = (RecyclerView) theView.findViewById(R.id.recyclerView);
        setupTimingSensitiveObjects();
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        // The RecyclerView uses the pool from CardAdapter.getViewPool() rather than a pool of its
        // own.
        mRecyclerView.setRecycledViewPool(CardAdapter.getViewPool());
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // TODO make better detection on the top position
                if (mLinearLayoutManager.findFirstVisibleItemPosition() == 0 && mViewScrollListener != null) {
                    View topView = mLinearLayoutManager.getChildAt(0);
                    // The top is reported only when the first card's top edge is at or below the
                    // top padding. For example, with padding 16 a top of 20 gives 4 and is
                    // reported, while a top of 10 gives -6 and is not.
                    if (topView != null && topView.getTop() - mLinearLayoutManager.getPaddingTop() >= 0) {
                        mViewScrollListener.onTopViewed(AbstractCardViewFragment.this);
                    }
                }
            }
        });
    }

    private void attachCardAdapter(CardAdapter cursorAdapter, View theView, RecyclerView recyclerView) {
        if (cursorAdapter != null && theView != null && recyclerView != null) {
            final SwipeHelper swipeHelper = new SwipeHelper(mLinearLayoutManager, cursorAdapter, theView);
            setSwipeHelperListeners(swipeHelper);
            // Without this removal, each attach would add another gesture listener and a swipe
            // would be handled more than once.
            if (mItemTouchListener != null) {
                mRecyclerView.removeOnItemTouchListener(mItemTouchListener);
            }
            mItemTouchListener = new CardSwipeGestureListener(getActivity(), swipeHelper, swipeHelper);
            recyclerView.addOnItemTouchListener(mItemTouchListener);
            recyclerView.setAdapter(cursorAdapter);
        }

    }

    // TODO animate to top should be used up here, because the interface is similar
    public void scrollToTop(){
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
        }
    }

    public boolean isViewAtTop() {
        int firstPosition = mLinearLayoutManager.findFirstVisibleItemPosition();
        // -1 means the layout has no visible items, so an empty list counts as being at the top.
        return firstPosition == -1 || firstPosition == 0;
    }

    @Override
    public void scrollToId(long clusterId) {
        Cluster receivedCluster = null;
        if (getActivity() != null && getActivity().getContentResolver() != null) {
            // The cluster is read from the database by id; with no activity nothing is read and no
            // scroll happens.
            receivedCluster = ClusterDBUtil.getClusterFromId(clusterId, getActivity().getContentResolver());
        }
        if (receivedCluster != null) {
            int position = mCursorAdapter.getPositionForCluster(receivedCluster);
            // A negative position means the cluster is not in this adapter, so no scroll happens.
            if (position >= 0) {
                mRecyclerView.scrollToPosition(position);
            }
        }
    }

    public void resetCluster(Cluster clusterToReset) {
        // Only clusters the subclass accepts are redrawn; notifyItemChanged rebinds just that one
        // card.
        if (clusterToReset != null && abstractDoesClusterBelong(clusterToReset)) {
            int position = mCursorAdapter.getPositionForCluster(clusterToReset);
            if (position >= 0) {
                mCursorAdapter.notifyItemChanged(position);
            }
        }
    }
}
