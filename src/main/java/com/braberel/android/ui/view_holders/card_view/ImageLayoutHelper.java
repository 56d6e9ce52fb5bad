/*
 * Lays out a card's photos in a variable-column RecyclerView grid. Each bind queries the cluster's
 * media newest first and records the count in a shared row manager. From that row manager it sets
 * the grid's height and builds a new adapter and layout manager. When the adapter reports a
 * content change, the media is queried again, the height is resized and the adapter's cursor is
 * swapped. Recycle clears the grid's views and returns the adapter's holders to the container's
 * shared pool when there is one.
 */
package com.braberel.android.ui.view_holders.card_view;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.braberel.android.R;
import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.database.account.Cluster;
import com.braberel.android.database.account.Media;
import com.braberel.android.ui.CardAdapterObjectContainer;
import com.braberel.android.ui.adapters.ImageGridAdapter;
import com.braberel.android.ui.layout_manager.VariableGridLayoutManager;
import com.braberel.android.ui.layout_manager.VariableGridRowManager;
import com.braberel.android.util.CursorUtil;

import java.util.ArrayList;
import java.util.List;

public class ImageLayoutHelper implements HelperInterface, ImageGridAdapter.ContentListener {
    private final RecyclerView mImageGridRecyclerView;
    private final CardAdapterObjectContainer mCardAdapterObjectContainer;
    protected ImageGridAdapter mImageGridAdapter;
    /**
     * Kept for the helper's whole life and updated on every bind, while the layout manager is
     * created anew each time.
     */
    private final VariableGridRowManager mVariableGridRowManager;

    ImageLayoutHelper(View view, CardAdapterObjectContainer objectContainer) {
        mImageGridRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mCardAdapterObjectContainer = objectContainer;

        mVariableGridRowManager = new VariableGridRowManager(0, view.getContext());
    }

    @Override
    public void bindView(Cluster card) {
        bindView(card, false);
    }

    protected void bindView(Cluster card, boolean isSelectable) {
        setUpImageGridView(card, isSelectable);
    }

    /**
     * Before any bind there is no adapter, so an empty list is returned.
     */
    List<Media> getMediaList() {
        List<Media> mediaList;
        if (mImageGridAdapter == null) {
            mediaList = new ArrayList<>();
        } else {
            mediaList = mImageGridAdapter.getMediaListForAdapter();
        }
        return mediaList;
    }

    private void setUpImageGridView(Cluster card, boolean isSelectable) {
        Cursor mediaCursor = getSortedCursorForMediaWithClusterId(card.getId(), mCardAdapterObjectContainer.getContentResolver());

        setUpImageGridViewWithCursor(mediaCursor, card, isSelectable);
    }

    private void setUpImageGridViewWithCursor(Cursor cursor, Cluster card, boolean isSelectable) {

        // Note:  cursor can be null.
        int cursorCount = (cursor == null) ? 0 : cursor.getCount();
        // The height is set before the adapter is attached, so the card has its final size when
        // the cells lay out.
        VariableGridLayoutManager layoutManager = new VariableGridLayoutManager(mVariableGridRowManager);

        mVariableGridRowManager.setCount(cursorCount);
        setHeightOfRecyclerGridView(mImageGridRecyclerView, mVariableGridRowManager);


        mImageGridAdapter = ImageGridAdapter.obtain(card, mCardAdapterObjectContainer, mVariableGridRowManager);
        mImageGridAdapter.setContentListener(this);
        mImageGridAdapter.setSelectable(isSelectable);
        mImageGridAdapter.changeCursor(cursor);
        mImageGridRecyclerView.setAdapter(mImageGridAdapter);
        mImageGridRecyclerView.setLayoutManager(layoutManager);
        // Lets cells be shared across cards only when the container provides a pool.
        if (mCardAdapterObjectContainer.getRecycledViewPool() != null) {
            mImageGridRecyclerView.setRecycledViewPool(mCardAdapterObjectContainer.getRecycledViewPool());
        }
    }


    @Override
    public void recycle() {
        if (mImageGridRecyclerView == null) {
            mImageGridAdapter.changeCursor(null);
        } else {
            // Removes the grid's child views first, then passes the adapter's holders to the
            // shared pool.
            VariableGridLayoutManager layoutManager = ((VariableGridLayoutManager) mImageGridRecyclerView.getLayoutManager());
            layoutManager.removeAllViews();
            if (mCardAdapterObjectContainer.getRecycledViewPool() != null) {
                mImageGridAdapter.recycle(mCardAdapterObjectContainer.getRecycledViewPool());
            }
        }
    }

    private static Cursor getSortedCursorForMediaWithClusterId(long clusterId, ContentResolver contentResolver) {
        Uri uri = AccountProvider.URI_MEDIA;
        String selection = "cluster_id = ?";
        String[] selectionArgs = {String.valueOf(clusterId)};
        // Newest media first; _id breaks ties between equal dates so the order stays stable across
        // queries.
        String sortOrder = "created_date DESC, _id ASC";
        return contentResolver.query(uri, null, selection, selectionArgs, sortOrder);
    }

    /**
     * Each row is square-celled, so its height is width divided by that row's column count. The
     * division is on ints and truncates before the sum: width 1080 with rows of 2 and 3 columns
     * gives 540 + 360 = 900, and a row of 7 columns adds 154.
     */
    private void setHeightOfRecyclerGridView(RecyclerView recyclerView, VariableGridRowManager variableGridRowManager) {
        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();

        int width = variableGridRowManager.getViewWidth();

        float height = 0;
        for (int i = 0; i < variableGridRowManager.getNumberOfRows(); i++) {
            height += width / variableGridRowManager.getNumberOfColumnsAtRow(i);
        }

        layoutParams.height = (int) height;

        recyclerView.setLayoutParams(layoutParams);
    }

    @Override
    public void onContentChanged(Cluster card) {
        if (card != null) {
            Cursor cursor = getSortedCursorForMediaWithClusterId(card.getId(), mCardAdapterObjectContainer.getContentResolver());
            int count = (cursor == null) ? 0 : cursor.getCount();
            mVariableGridRowManager.setCount(count);
            setHeightOfRecyclerGridView(mImageGridRecyclerView, mVariableGridRowManager);

            if (mImageGridAdapter != null) {
                mImageGridAdapter.changeCursor(cursor);
            } else {
                CursorUtil.closeCursor(cursor);
            }
        }
    }
}
