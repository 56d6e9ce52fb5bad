/*
 * Lists account history in a RecyclerView through a HistoryAdapter, without swipe handling.
 * onCreateView builds the list and restarts the QUERY_ALL_TRANSACTIONS loader with
 * AccountCursorLoader callbacks. onLoadFinished and onLoaderReset show or hide the empty view
 * depending on whether rows arrived. The host activity must implement ActivityViewInterface, which
 * is handed to the adapter's object container.
 */
package com.braberel.android.ui.fragment;

import android.app.Activity;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.braberel.android.R;
import com.braberel.android.database.account.AccountCursorLoader;
import com.braberel.android.ui.ActivityViewInterface;
import com.braberel.android.ui.HistoryAdapterObjectContainer;
import com.braberel.android.ui.adapters.HistoryAdapter;

public class ActivityCardViewFragment extends BaseTabFragment<HistoryAdapter> {

    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerView mRecyclerView;
    private ActivityViewInterface mListener;

    public ActivityCardViewFragment() {
        // Required empty public constructor
    }

    public static ActivityCardViewFragment newInstance() {
        Bundle args = new Bundle();
        ActivityCardViewFragment fragment = new ActivityCardViewFragment();
        fragment.setArguments(args);
        // Retaining the instance keeps mCursorAdapter across configuration changes, so
        // createCardAdapter can reuse it and only swap its container.
        fragment.setRetainInstance(true);
        return fragment;
    }

    protected HistoryAdapter createCardAdapter() {
        RequestManager rm = Glide.with(this);
        HistoryAdapterObjectContainer objContainer = new HistoryAdapterObjectContainer(getActivity().getContentResolver(), rm);
        // The container gets whatever mListener holds now, which is null before onAttach or after
        // onDetach.
        objContainer.setInterface(mListener);
        if (this.mCursorAdapter == null) {
            this.mCursorAdapter = new HistoryAdapter(null, objContainer);
            // Skipped while mRecyclerView is null; onCreateView sets the adapter later.
            attachCardAdapter(mCursorAdapter, mRecyclerView);
        } else {
            mCursorAdapter.setObjectContainer(objContainer);
        }
        return this.mCursorAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View theView = inflater.inflate(R.layout.fragment_card_view_activity, container, false);
        mRecyclerView = (RecyclerView) theView.findViewById(R.id.recyclerView);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        // mCursorAdapter may still be null here; attachCardAdapter below only acts once it exists.
        mRecyclerView.setAdapter(mCursorAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // TODO make better detection on the top position
                if (mLinearLayoutManager.findFirstVisibleItemPosition() == 0 &&
                        mViewScrollListener != null) {
                    // Unlike the swipeable card lists, any scroll that leaves position 0 first
                    // visible is reported, without checking the top edge.
                    mViewScrollListener.onTopViewed(ActivityCardViewFragment.this);
                }
            }
        });
        attachCardAdapter(mCursorAdapter, mRecyclerView);

        AccountCursorLoader loaderCallbacks = new AccountCursorLoader(getActivity(), this);
        // restartLoader drops any earlier loader with this id and queries again each time the view
        // is created.
        getLoaderManager().restartLoader(AccountCursorLoader.QUERY_ALL_TRANSACTIONS, null, loaderCallbacks);

        return theView;
    }

    private void attachCardAdapter(HistoryAdapter cursorAdapter, RecyclerView recyclerView) {
        if (cursorAdapter != null && recyclerView != null) {
            recyclerView.setAdapter(cursorAdapter);
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement ActivityViewInterface fails here, with a message
            // naming the activity.
            mListener = (ActivityViewInterface)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ActivityViewInterface");
        }
    }

    @Override
    public void scrollToId(long clusterId) {
        // TODO implement this
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void scrollToTop(){
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
        }
    }

    @Override
    public boolean isViewAtTop() {
        // -1 means nothing is laid out, so an empty history counts as at the top. This needs
        // onCreateView to have run.
        int firstPosition = mLinearLayoutManager.findFirstVisibleItemPosition();
        return firstPosition == -1 || firstPosition == 0;
    }

    // TODO below is a hack, need to know if the cursor has data or not, or create another
    // version of cursor adapter that works this out
    private void hideEmptyView() {
        // The loader can report after the view is gone, so both toggles do nothing without a view.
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
        // moveToFirst returns false for a cursor with zero rows, which selects the empty view; a
        // null cursor does the same.
        if (cursor != null && cursor.moveToFirst()) {
            hideEmptyView();
        } else {
            showEmptyView();
        }
   }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        super.onLoaderReset(loader);
        // After a reset the adapter has no rows, so the empty view is shown.
        showEmptyView();
    }
}
