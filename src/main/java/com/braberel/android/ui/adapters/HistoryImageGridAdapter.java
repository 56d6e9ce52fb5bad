/*
 * Shows the media of one history entry as a grid of square image cells, one per cursor row, and
 * pairs each cell with its file transfer record. Transfer state arrives separately through
 * fileTransfersUpdated. The list is kept for later binds and is also pushed at once to every
 * cached holder that currently holds media, matched by media id. Each bind rebuilds a
 * TransactionMedia from the cursor, looks up its transfer and passes a thumbnail width computed
 * from resources. Content changes are forwarded to an optional ContentListener.
 */
package com.braberel.android.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.GridLayoutManager;
import android.view.ViewGroup;

import com.braberel.android.R;
import com.braberel.android.database.account.FileTransfer;
import com.braberel.android.database.account.TransactionMedia;
import com.braberel.android.ui.HistoryAdapterObjectContainer;
import com.braberel.android.ui.view_holders.activity_view.ActivityImageGridViewHolder;
import com.braberel.android.ui.views.HistoryImageView;
import com.braberel.android.util.GridPropertiesUtil;

import java.util.ArrayList;
import java.util.List;

public class HistoryImageGridAdapter extends CursorRecyclerViewAdapter<ActivityImageGridViewHolder> {

    private final HistoryAdapterObjectContainer mObjectContainer;
    /**
     * Holders recorded at creation or bind, each at most once; fileTransfersUpdated walks this
     * list to refresh cells that are already bound.
     */
    private final List<ActivityImageGridViewHolder> mViewHolders;
    private final int mSize;
    private ContentListener mContentListener;
    private List<FileTransfer> mFileTransferList;

    public HistoryImageGridAdapter(Cursor cursor, HistoryAdapterObjectContainer objectContainer, int size) {
        super(cursor);
        mObjectContainer = objectContainer;
        mSize = size;
        mViewHolders = new ArrayList<>();
    }

    public void setContentListener(ContentListener contentListener) {
        mContentListener = contentListener;
    }

    //TODO figure out a smarter way to keep cache of ViewHolders
    public void fileTransfersUpdated(List<FileTransfer> fileTransfers) {

        mFileTransferList = fileTransfers;

        for(ActivityImageGridViewHolder viewHolder : mViewHolders) {

            if(viewHolder != null && viewHolder.getCurrentTransactionMedia() != null) {
                long mediaId = viewHolder.getCurrentTransactionMedia().getMediaId();
                // A holder whose media has no entry in the new list receives null.
                FileTransfer fileTransfer = getFileTransferForMediaId(mediaId);
                viewHolder.updateFileTransfer(fileTransfer);
            }
        }
    }

    @Override
    public ActivityImageGridViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        HistoryImageView historyImageView = new HistoryImageView(parent.getContext());
        // Cells are square, mSize pixels on each side, independent of the thumbnail width passed
        // at bind time.
        historyImageView.setLayoutParams(new GridLayoutManager.LayoutParams(mSize, mSize));

        int padding = parent.getResources().getDimensionPixelSize(R.dimen.card_main_grid_spacing);
        // Half the grid spacing goes on every side, so two neighbouring cells together leave the
        // full spacing between them. For example, a spacing of 8 px gives 4 px on each side and 8
        // px between cells, while 7 px rounds down to 3 px on each side.
        padding = padding / 2;
        historyImageView.setPadding(padding, padding, padding, padding);

        ActivityImageGridViewHolder viewHolder = new ActivityImageGridViewHolder(historyImageView, mObjectContainer);
        if (!mViewHolders.contains(viewHolder)) {
            mViewHolders.add(viewHolder);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolderCursor(ActivityImageGridViewHolder holder, Cursor cursor) {
        if (!mViewHolders.contains(holder)) {
            mViewHolders.add(holder);
        }
        TransactionMedia media = new TransactionMedia(cursor);
        int size = getWidthOfNormalThumbnail(holder.itemView.getContext());
        holder.bindView(media, getFileTransferForMediaId(media.getMediaId()), size);
    }

    @Override
    protected void onContentChanged() {
        if (mContentListener != null) {
            mContentListener.onContentChanged();
        }
    }

    private FileTransfer getFileTransferForMediaId(long mediaId) {
        // Linear search in which the first transfer with a matching media id wins; null is
        // returned when no list has been set yet or nothing matches.
        FileTransfer retTransfer = null;
        if(mFileTransferList != null) {
            for(FileTransfer fileTransfer : mFileTransferList) {
                if(fileTransfer.getMediaId() == mediaId) {
                    retTransfer = fileTransfer;
                    break;
                }
            }
        }
        return  retTransfer;
    }

    private int getWidthOfNormalThumbnail(Context context) {
        // The width comes from GridPropertiesUtil, given the thumbnail spacing and the image
        // counts configured for the portrait and landscape card layouts.
        int spacing = (int) context.getResources().getDimension(R.dimen.history_grid_image_thumbnail_spacing);
        int minimumNumber = context.getResources().getInteger(R.integer.number_of_images_card_ui_portrait);
        int maximumNumber = context.getResources().getInteger(R.integer.number_of_images_card_ui_landscape);
        return GridPropertiesUtil.getWidthOfColumn(context, spacing, minimumNumber, maximumNumber);
    }

    public interface ContentListener {
        public abstract void onContentChanged();
    }
}
