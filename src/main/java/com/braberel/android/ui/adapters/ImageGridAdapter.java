/*
 * Backs the image grid inside one cluster card, binding each Media row of the cursor to a
 * selectable image cell whose width comes from a VariableGridRowManager. Instances are pooled:
 * obtain reuses or creates one and configures it for a cluster. recycle hands the adapter's
 * holders to a shared RecycledViewPool, drops the cursor and cluster, and returns the instance to
 * the pool. Between recycle and the next obtain, the adapter must not be used. Selection lives in
 * the cluster's state from the SelectionStateManager, and holders read and change it through
 * SelectionInterface.
 */
package com.braberel.android.ui.adapters;

import android.database.Cursor;
import android.support.v4.util.Pools;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.braberel.android.R;
import com.braberel.android.database.account.Cluster;
import com.braberel.android.database.account.Media;
import com.braberel.android.ui.CardAdapterObjectContainer;
import com.braberel.android.ui.SelectionStateManager;
import com.braberel.android.ui.layout_manager.VariableGridRowManager;
import com.braberel.android.ui.view_holders.card_view.ImageGridViewHolder;
import com.braberel.android.ui.views.SelectableImageView;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends CursorRecyclerViewAdapter<ImageGridViewHolder> implements ImageGridViewHolder.SelectionInterface{

    /**
     * Keeps at most six released adapters; when it is full, release does not keep the extra
     * instance.
     */
    private static final Pools.SynchronizedPool<ImageGridAdapter> sPool = new Pools.SynchronizedPool<>(6);

    //*****  DATA OBJECTS  ****//
    private final List<ImageGridViewHolder> mViewHolders = new ArrayList<>();
    private Cluster mCluster = null;
    private CardAdapterObjectContainer mCardAdapterObjectContainer;
    private ContentListener mContentListener;
    private VariableGridRowManager mVariableGridRowManager;

    //*****  SELECTION UI  *****//
    private SelectionListener mSelectionListener;
    private SelectionStateManager.ClusterSelectionState clusterSelectionState;
    private boolean mIsSelectable;

    public static final int VIEW_TYPE = 10;

    public static ImageGridAdapter obtain(Cluster card,
                                          CardAdapterObjectContainer cardAdapterObjectContainer,
                                          VariableGridRowManager variableGridRowManager) {
        ImageGridAdapter instance = sPool.acquire();
        if(instance == null) {
            instance = new ImageGridAdapter();
        }
        instance.setup(card, cardAdapterObjectContainer, variableGridRowManager);
        return instance;
    }

    private ImageGridAdapter() {
        super(null);
    }

    private void setup(Cluster card,
                       CardAdapterObjectContainer cardAdapterObjectContainer,
                       VariableGridRowManager variableGridRowManager) {
        mCluster = card;
        mCardAdapterObjectContainer = cardAdapterObjectContainer;
        mVariableGridRowManager = variableGridRowManager;
        // Each reuse starts selectable again, whatever the previous cluster set through
        // setSelectable.
        mIsSelectable = true;
        // Card and container must be non-null here, because both are dereferenced to fetch the
        // selection state by cluster id.
        clusterSelectionState = cardAdapterObjectContainer.getSelectionStateManager().getClusterSelectionStateForClusterId(card.getId());
    }

    public void recycle(RecyclerView.RecycledViewPool recycledViewPool) {
        // Holders go back to the shared pool before the list is emptied, since this list is the
        // adapter's record of the holders it created.
        recycleViewHolders(recycledViewPool);
        changeCursor(null);
        mViewHolders.clear();
        mCluster = null;
        sPool.release(this);
    }

    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        // Each count query pushes the current row count to the row manager, so the widths it
        // returns during binding match the current data.
        mVariableGridRowManager.setCount(count);
        return count;
    }

    public void setContentListener(ContentListener contentListener) {
        mContentListener = contentListener;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        mSelectionListener = selectionListener;
    }

    public void setSelectable(boolean selectable) {
        mIsSelectable = selectable;
    }

    public List<Media> getMediaListForAdapter() {
        List<Media> mediaList = new ArrayList<>();
        Cursor cursor = getCursor();
        // Walks the whole cursor from the first row, which leaves the cursor past its last row; an
        // absent or empty cursor gives an empty list.
        if(cursor != null && cursor.moveToFirst()) {
            do {
                Media media = new Media(cursor);
                mediaList.add(media);
            } while(cursor.moveToNext());

        }
        return mediaList;
    }

    @Override
    public ImageGridViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        SelectableImageView sharedView = new SelectableImageView(viewGroup.getContext());
        int padding = viewGroup.getResources().getDimensionPixelSize(R.dimen.card_main_grid_spacing);
        sharedView.setPadding(padding, padding, padding, padding);

        ImageGridViewHolder imageGridViewHolder = new ImageGridViewHolder(sharedView, mCardAdapterObjectContainer, true);
        imageGridViewHolder.debug(false);

        if(!mViewHolders.contains(imageGridViewHolder)) {
            mViewHolders.add(imageGridViewHolder);
        }
        return imageGridViewHolder;
    }

    @Override
    public void onBindViewHolderCursor(ImageGridViewHolder imageGridViewHolder, Cursor cursor) {
        if(!mViewHolders.contains(imageGridViewHolder)) {
            mViewHolders.add(imageGridViewHolder);
        }
        Media image = new Media(cursor);

        // Hands the image's id to the cluster selection state before the holder binds and queries
        // that state.
        clusterSelectionState.initId(image.getId());
        // The row manager chooses the width by position, using the count last set in getItemCount.
        int size = mVariableGridRowManager.getWidthOfItemPosition(cursor.getPosition());
        imageGridViewHolder.bindView(image, mCluster, this, size);
    }

    @Override
    public int getViewType(int position) {
        // Every cell shares one view type, so the holders that recycle puts into the shared pool
        // are stored under this id.
        return VIEW_TYPE;
    }

    @Override
    protected void onContentChanged() {
        if (mContentListener != null) {
            mContentListener.onContentChanged(mCluster);
        }
    }

    private void recycleViewHolders(RecyclerView.RecycledViewPool recycledViewPool) {
        int aSize = mViewHolders.size();
        for (int pos = 0; pos < aSize; pos++) {
            // Clears the image and detaches the view from its parent before pooling, because
            // Android will not add a view that still has a parent to another ViewGroup.
            if (mViewHolders.get(pos) instanceof ImageGridViewHolder) {
                mViewHolders.get(pos).clearImage();
                ViewParent parent = mViewHolders.get(pos).itemView.getParent();
                if (parent != null && parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(mViewHolders.get(pos).itemView);
                }
            }
            recycledViewPool.putRecycledView(mViewHolders.get(pos));
        }
    }

    private void setSelectionModeForViewHolders(boolean selectionFlag) {
        for (ImageGridViewHolder viewHolder : mViewHolders) {
            viewHolder.onSelectionModeChange();
        }
    }

    //*****  SELECTION INTERFACE METHODS ******//

    public int getNumberSelected() {
        return clusterSelectionState.getSelectedIdList().size();
    }

    @Override
    public void onSelectionModeChange(boolean isSelectionMode, Media startMedia) {
        // Unselectable grids ignore mode changes entirely.
        if(!mIsSelectable) {
            return;
        }

        boolean changed = clusterSelectionState.setSelectionMode(isSelectionMode);
        // Only a real change of mode acts. The listener first hears of the new mode, then
        // startMedia is marked selected through onSelect (which skips a null media), and then
        // every holder refreshes. For example, entering selection mode with media M selects M and
        // reports the new count to the listener's onSelect.
        if(changed) {
            if(mSelectionListener != null) {
                mSelectionListener.onSelectionModeChange(isSelectionMode);
            }
            onSelect(true, startMedia);
            setSelectionModeForViewHolders(isSelectionMode);
        }
    }

    @Override
    public void onSelect(boolean isSelected, Media image) {
        if(!mIsSelectable || image == null) {
            return;
        }
        // After each change, the listener gets the total number selected in the cluster, not just
        // the change.
        clusterSelectionState.setIdSelection(image.getId(), isSelected);
        if (mSelectionListener != null) {
            mSelectionListener.onSelect(getNumberSelected());
        }
    }

    @Override
    public boolean isInSelectionMode() {
        return clusterSelectionState.isInSelectionMode();
    }

    @Override
    public boolean isMediaSelected(Media media) {
        // With selection disabled, or for a null media, every item reports as selected.
        if(!mIsSelectable || media == null) {
            return true;
        } else {
            return clusterSelectionState.isIdSelected(media.getId());
        }
    }

    @Override
    public boolean isUnselectable() {
        return !mIsSelectable;
    }

    public interface ContentListener {
        public abstract void onContentChanged(Cluster card);
    }

    public interface SelectionListener {
        public abstract void onSelectionModeChange(boolean isSelectionMode);
        public abstract void onSelect(int numberSelected);
    }
}
