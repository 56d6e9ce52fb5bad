/*
 * Shows one image cell in a transaction's photo grid. bindView stores the TransactionMedia, sets
 * the HistoryImageView's status overlay from the matching FileTransfer, then loads the picture
 * through the container's Glide RequestManager using the superclass's loadImage. Load outcomes
 * reported back by the superclass move the view into or out of its error-or-placeholder state.
 * updateFileTransfer refreshes only the overlay, so status changes do not reload the image.
 */
package com.braberel.android.ui.view_holders.activity_view;

import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.braberel.android.database.account.FileTransfer;
import com.braberel.android.database.account.Media;
import com.braberel.android.database.account.TransactionMedia;
import com.braberel.android.database.account.TransferStatus;
import com.braberel.android.database.account.TransferType;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.ui.HistoryAdapterObjectContainer;
import com.braberel.android.ui.view_holders.AbstractImageGridViewHolder;
import com.braberel.android.ui.views.HistoryImageView;

public class ActivityImageGridViewHolder extends AbstractImageGridViewHolder {
    private final AppLogger logger = new AppLogger(getClass().getSimpleName());

    private final HistoryImageView mHistoryImageView;

    /**
     * The media bound last, returned by getCurrentTransactionMedia.
     */
    private TransactionMedia mCurrentImage;
    private int mCurrentSize;
    private final HistoryAdapterObjectContainer mObjectContainer;
    /**
     * Assigned only by updateFileTransferForMedia.
     */
    private FileTransfer mCurrentFileTransfer;

    public ActivityImageGridViewHolder(View itemView, HistoryAdapterObjectContainer objectContainer) {
        super(itemView);

        mObjectContainer = objectContainer;
        // The item view itself is the HistoryImageView, so the cast fails if the layout root is
        // any other view type.
        mHistoryImageView = (HistoryImageView) itemView;
    }

    /**
     * Changes only the status overlay and leaves the loaded image as it is.
     */
    public void updateFileTransfer(FileTransfer fileTransfer) {
        updateImageViewStatus(fileTransfer);
    }

    public TransactionMedia getCurrentTransactionMedia() {
        return mCurrentImage;
    }

    /**
     * Order matters: the overlay is set first, then the placeholder state is cleared before
     * loading starts, and the load callbacks below may switch it back on.
     */
    public void bindView(TransactionMedia transactionMedia, FileTransfer fileTransfer, int sizeOfImageToLoad){
        mCurrentImage = transactionMedia;
        mCurrentSize = sizeOfImageToLoad;

        updateImageViewStatus(fileTransfer);

        mHistoryImageView.noErrorOrPlaceholder();

        RequestManager requestManager = mObjectContainer.getRequestManager();
        ImageView imageView = mHistoryImageView.getImageView();

        loadImage(transactionMedia, requestManager, imageView, sizeOfImageToLoad);
    }

    private void updateImageViewStatus(FileTransfer fileTransfer) {
        // The checks run in a fixed order: downloading, then uploading, then error, then idle. A
        // null transfer fails every check and ends idle.
        if (isDownloading(fileTransfer)) {
            mHistoryImageView.setDownloading();
        } else if (isUploading(fileTransfer)) {
            mHistoryImageView.setUploading();
        } else if (hasError(fileTransfer)) {
            mHistoryImageView.setError();
        } else {
            mHistoryImageView.setIdle();
        }
    }

    /**
     * Walks the cursor from its first row and keeps the first transfer whose media id matches; if
     * nothing matches, or the cursor is null or empty, mCurrentFileTransfer keeps its earlier
     * value.
     */
    private void updateFileTransferForMedia(Media media, Cursor loadingCursor) {
        if (loadingCursor == null || !loadingCursor.moveToFirst()) {
            return;
        }

        while(!loadingCursor.isAfterLast()) {
            FileTransfer fileTransfer = new FileTransfer(loadingCursor);

            if (fileTransfer.getMediaId() == media.getId()) {
                mCurrentFileTransfer = fileTransfer;
                return;
            }

            loadingCursor.moveToNext();
        }
    }

    /**
     * Needs both UPLOAD type and an in-progress upload status, so a DOWNLOAD-typed transfer with
     * status UPLOAD_QUEUED returns false.
     */
    private boolean isUploading(FileTransfer fileTransfer) {
        if (fileTransfer == null) {
            return false;
        }

        if (!TransferType.UPLOAD.equals(fileTransfer.getTransferType())) {
            return false;
        }

        switch (fileTransfer.getTransferStatus()) {
            case UPLOAD_QUEUED:
            case UPLOAD_POLLING:
            case UPLOAD_POLLING_READY:
            case UPLOAD_RESUMABLE_STARTING:
            case UPLOAD_INSTANT_STARTING:
            case UPLOAD_CHECK_FINISHED:
            case UPLOAD_RESUMABLE_UPLOADING:
                return true;

            case UPLOAD_FINISHED:
            case UPLOAD_FOLDER_CREATION_FAILED:
            case UPLOAD_FILE_PATH_INVALID:
            case UPLOAD_POLLING_ERROR:
            case UPLOAD_SDK_ERROR:
            case UPLOAD_IO_EXCEPTION:
            case UPLOAD_INTERRUPTED:
            case UPLOAD_POLL_LIMIT_EXCEEDED:
            case UPLOAD_API_ERROR:
            case UPLOAD_RESUMABLE_DID_NOT_FINISH:
            case DOWNLOAD_PENDING:
            case DOWNLOAD_RUNNING:
            case DOWNLOAD_PAUSED:
            case DOWNLOAD_SUCCESSFUL:
            case DOWNLOAD_FAILURE:
            case DEFAULT:
                return false;

            default:
                return false;
        }
    }

    /**
     * Needs DOWNLOAD type, then returns true only for pending, running or paused.
     */
    private boolean isDownloading(FileTransfer fileTransfer) {
        if (fileTransfer == null) {
            return false;
        }

        if (!TransferType.DOWNLOAD.equals(fileTransfer.getTransferType())) {
            return false;
        }

        switch (fileTransfer.getTransferStatus()) {
            case DOWNLOAD_PENDING:
            case DOWNLOAD_RUNNING:
            case DOWNLOAD_PAUSED:
                return true;

            case DOWNLOAD_SUCCESSFUL:
            case DOWNLOAD_FAILURE:
            case DEFAULT:
            default:
                return false;
        }
    }

    /**
     * Unlike the two checks above, this ignores transfer type and goes by status alone: upload
     * failures and DOWNLOAD_FAILURE count as errors.
     */
    private boolean hasError(FileTransfer fileTransfer) {
        if (fileTransfer == null) {
            return false;
        }

        switch (fileTransfer.getTransferStatus()) {
            case UPLOAD_QUEUED:
            case UPLOAD_POLLING:
            case UPLOAD_POLLING_READY:
            case UPLOAD_RESUMABLE_STARTING:
            case UPLOAD_INSTANT_STARTING:
            case UPLOAD_CHECK_FINISHED:
            case UPLOAD_RESUMABLE_UPLOADING:
            case UPLOAD_FINISHED:
                return false;

            case UPLOAD_FOLDER_CREATION_FAILED:
            case UPLOAD_FILE_PATH_INVALID:
            case UPLOAD_POLLING_ERROR:
            case UPLOAD_SDK_ERROR:
            case UPLOAD_IO_EXCEPTION:
            case UPLOAD_INTERRUPTED:
            case UPLOAD_POLL_LIMIT_EXCEEDED:
            case UPLOAD_API_ERROR:
            case UPLOAD_RESUMABLE_DID_NOT_FINISH:
                return true;

            case DOWNLOAD_PENDING:
            case DOWNLOAD_RUNNING:
            case DOWNLOAD_PAUSED:
            case DOWNLOAD_SUCCESSFUL:
                return false;

            case DOWNLOAD_FAILURE:
                return true;

            case DEFAULT:
                return false;

            default:
                return false;
        }
    }

    @Override
    protected void setPlaceholder() {
        if (mHistoryImageView != null) {
            mHistoryImageView.errorOrPlaceholder();
        }
    }

    @Override
    protected boolean onImageLoadError() {
        if (mHistoryImageView != null) {
            mHistoryImageView.errorOrPlaceholder();
        }

        return true;
    }

    @Override
    protected boolean onImageLoadSuccess() {
        if (mHistoryImageView != null) {
            mHistoryImageView.noErrorOrPlaceholder();
        }

        return false;
    }
}
