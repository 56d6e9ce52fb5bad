/*
 * Base RecyclerView row holder that shows a transaction's media as a fixed-height image grid with
 * an options popup. bindView stores the transaction, queries its media rows through the content
 * resolver newest first, and builds a fresh grid adapter sized from screen-dependent column
 * settings. The adapter calls back through onContentChanged, which rebinds the same transaction.
 * Tapping the options view shows a popup listing the subclass's getOptions strings; picking one
 * dismisses the popup and passes its index to onOptionClicked. Subclasses read the current
 * transaction and adapter through getCurrentTransaction, getNumberOfMedia and getMediaList.
 */
package com.braberel.android.ui.view_holders.activity_view;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import com.braberel.android.R;
import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.database.account.Media;
import com.braberel.android.database.account.Transaction;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.ui.HistoryAdapterObjectContainer;
import com.braberel.android.ui.adapters.HistoryImageGridAdapter;
import com.braberel.android.util.GridPropertiesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Base view holder for the different transaction rows in the activity UI.
 */
public abstract class ActivityImageViewHolder
        extends RecyclerView.ViewHolder
        implements HistoryImageGridAdapter.ContentListener, View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Tagged with the runtime subclass's simple name, so each concrete holder logs under its own
     * name.
     */
    protected final AppLogger logger = new AppLogger(this.getClass().getSimpleName());
    protected final HistoryAdapterObjectContainer mObjectContainer;
    protected final RecyclerView mImageGridRecyclerView;
    /**
     * Replaced with a new adapter on every bind and null until the first bindView.
     */
    protected HistoryImageGridAdapter mAdapter;
    /**
     * Set by bindView; onContentChanged rebinds only once this is non-null.
     */
    private Transaction mCurrentTransaction;
    private ListPopupWindow listPopupWindow;

    public ActivityImageViewHolder(View itemView, HistoryAdapterObjectContainer objectContainer) {
        super(itemView);
        mObjectContainer = objectContainer;
        mImageGridRecyclerView = (RecyclerView) itemView.findViewById(R.id.history_recycler_view);

        // Because getOptions is called from this base constructor before subclass constructors
        // assign their fields, implementations must read only itemView, as the shown ones do.
        setupListPopupWindow();
    }

    private void setupListPopupWindow() {
        View options = itemView.findViewById(R.id.options_layout);
        options.setOnClickListener(this);
        listPopupWindow = new ListPopupWindow(itemView.getContext());
        // Anchored to the options view so the list opens beside the control that was tapped.
        listPopupWindow.setAnchorView(options);
        listPopupWindow.setContentWidth(getWidthForListPopupWindow());
        listPopupWindow.setAdapter(
                new ArrayAdapter<>(
                        itemView.getContext(),
                        R.layout.list_popup_window_item,
                        R.id.textView,
                        getOptions()));
        // Modal, so the popup takes input focus while it is shown.
        listPopupWindow.setModal(true);
        listPopupWindow.setOnItemClickListener(this);
    }

    /**
     * Half of the current display width in pixels, so a 1080-pixel-wide screen gives a 540-pixel
     * popup.
     */
    private int getWidthForListPopupWindow() {
        WindowManager wm = (WindowManager) itemView.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels / 2;
    }

    public void setCurrentTransaction(Transaction transaction) {
        mCurrentTransaction = transaction;
    }

    public Transaction getCurrentTransaction() {
        return mCurrentTransaction;
    }

    /**
     * Called when image holder is recycled.
     */
    public void onRecycle() {
        // Detaches the grid from its cursor when the row is recycled, so the adapter no longer
        // holds the previous transaction's media.
        mAdapter.changeCursor(null);
    }

    /**
     * Sets up the image holder for an specific transaction.
     *
     * @param transaction The transaction to set up holder for.
     */
    public void bindView(Transaction transaction) {
        setCurrentTransaction(transaction);

        // Media is queried again on every bind rather than cached, so a rebind picks up rows added
        // since the last one.
        Cursor mediaCursor = getCursorOfMediaForTransactionId(
                transaction.getId(), mObjectContainer.getContentResolver());
        setupImageGridRecyclerView(mediaCursor);

    }

    protected int getNumberOfMedia() {
        // Zero before the first bind; after that it is the adapter's item count, which reflects
        // the media cursor.
        return mAdapter == null ? 0 : mAdapter.getItemCount();
    }

    protected List<Media> getMediaList() {
        List<Media> mediaList;
        if (mAdapter == null) {
            mediaList = new ArrayList<>();
        } else {
            // Each Media is built row by row from the adapter's own cursor, which moves that
            // cursor's position. The list keeps the query's newest-first order and is empty when
            // the cursor is null or has no rows.
            Cursor cursor = mAdapter.getCursor();
            mediaList = new ArrayList<>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    mediaList.add(new Media(cursor));
                } while (cursor.moveToNext());
            }
        }
        return mediaList;
    }

    /**
     * Sets up the grid layout for all the images.
     *
     * @param mediaCursor The cursor that has all the media for the current
     *                    transaction.
     */
    protected void setupImageGridRecyclerView(Cursor mediaCursor) {
        Context context = mImageGridRecyclerView.getContext();
        int numberOfImagesInPortrait = context.getResources().getInteger(R.integer.number_of_images_history_ui_portrait);
        int numberOfImagesInLandscape = context.getResources().getInteger(R.integer.number_of_images_history_ui_landscape);
        int paddingSize = (int) context.getResources().getDimension(R.dimen.history_grid_image_thumbnail_spacing);
        int widthOfColumn = GridPropertiesUtil.getWidthOfColumn(
                context,
                paddingSize,
                numberOfImagesInPortrait,
                numberOfImagesInLandscape);
        int numberOfColumns = GridPropertiesUtil.getNumberOfColumns(context,
                numberOfImagesInPortrait,
                numberOfImagesInLandscape);
        // Rows are rounded up so a partial last row still gets space: 7 media in 3 columns give
        // ceil(7 / 3.0) = 3 rows, and no media gives 0 rows.
        int numberOfRows = (int) Math.ceil((double) mediaCursor.getCount() / numberOfColumns);
        // The grid height is rows times column width, so each cell is square and the height fits
        // every row exactly: 3 rows of 120-pixel columns make it 360 pixels tall, and 0 rows make
        // it 0.
        setHeightOfRecyclerGridView(numberOfRows, widthOfColumn);
        mImageGridRecyclerView.setLayoutManager(new GridLayoutManager(
                mImageGridRecyclerView.getContext(),
                numberOfColumns));
        mAdapter = new HistoryImageGridAdapter(mediaCursor,
                mObjectContainer,
                widthOfColumn);
        // The holder listens to its own adapter, so content changes there come back through
        // onContentChanged.
        mAdapter.setContentListener(this);

        mImageGridRecyclerView.setAdapter(mAdapter);
    }

    private void setHeightOfRecyclerGridView(int numberOfRows, int widthOfColumn) {
        ViewGroup.LayoutParams params = mImageGridRecyclerView.getLayoutParams();
        params.height = numberOfRows * widthOfColumn;
        mImageGridRecyclerView.setLayoutParams(params);
    }

    /**
     * @param transactionId Transaction ID of which to query images for.
     * @return {@link android.database.Cursor} that has all the media
     * for a specific transaction ordered by creation date
     * in descending order.
     */
    private static Cursor getCursorOfMediaForTransactionId(long transactionId,
                                                           ContentResolver contentResolver) {
        // The transaction id is bound as a selection argument rather than written into the clause,
        // and the null projection below returns all columns.
        String selection = "transaction_id = ?";
        Uri uri = AccountProvider.URI_TRANSACTION_MEDIA;
        String[] selectionArgs = new String[]{String.valueOf(transactionId)};
        String sortOrder = "created_date DESC";
        return contentResolver.query(
                uri,
                null,
                selection,
                selectionArgs,
                sortOrder);
    }

    /**
     * Refreshes the bitmaps of the image grid for any new images downloaded.
     */
    @Override
    public void onContentChanged() {
        // With no transaction bound there is nothing to query again, so content-change callbacks
        // before the first bind are ignored.
        if (mCurrentTransaction != null) {
            // bindView below replaces this adapter, so its cursor is closed here.
            mAdapter.changeCursor(null);
            bindView(getCurrentTransaction());
        }
    }

    /**
     * Popup labels; the label at list index i is the position later passed to onOptionClicked.
     */
    protected abstract ArrayList<String> getOptions();

    protected abstract void onOptionClicked(int position);

    @Override
    public void onClick(View v) {
        // Only the options view opens the popup; any other view id is ignored.
        switch (v.getId()) {
            case R.id.options_layout:
                listPopupWindow.show();
                break;
            default:
                // DO NOTHING
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The popup is closed before the tapped index, which follows the order of getOptions, is
        // handed to the subclass.
        listPopupWindow.dismiss();
        onOptionClicked(position);
    }

    protected void onViewClicked() {
        // If no activity view interface is set, the click does nothing.
        if (mObjectContainer.getActivityViewInterface() != null) {
            mObjectContainer.getActivityViewInterface().onViewClicked(getCurrentTransaction());
        }
    }
}
