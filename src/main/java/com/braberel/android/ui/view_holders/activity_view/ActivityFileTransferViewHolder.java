/*
 * Abstract base for history cards whose transaction has file transfers. On each bind it opens a
 * FileTransferContentObserver for the transaction id, turns its cursor into FileTransfer objects
 * and, from their statuses and the transaction status, shows a loading banner with a count and an
 * error banner. Each later cursor change comes back through curorUpdated and takes the same path,
 * and the list is passed to mAdapter whenever that is set. The error banner holds a clickable
 * try-again phrase that asks the activity interface for one retry per binding. Subclasses supply
 * the error text, which the constructor reads, and the loading prefix.
 */
package com.braberel.android.ui.view_holders.activity_view;

import android.database.Cursor;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.braberel.android.R;
import com.braberel.android.database.account.FileTransfer;
import com.braberel.android.database.account.Transaction;
import com.braberel.android.database.account.TransferStatus;
import com.braberel.android.ui.FileTransferContentObserver;
import com.braberel.android.ui.HistoryAdapterObjectContainer;

import java.util.ArrayList;
import java.util.List;

public abstract class ActivityFileTransferViewHolder extends ActivityImageViewHolder implements FileTransferContentObserver.Callback{
    /**
     * Replaced on every bind and closed on recycle; this holder is its callback.
     */
    private FileTransferContentObserver mFileTransferContentObserver;


    protected final TextView mTextViewLoadingPhotos;
    protected final View mLoadingLayout;
    protected final View mErrorLayout;

    /**
     * Set by the first tap on the try-again phrase and cleared on each bind, so a binding sends at
     * most one retry.
     */
    private boolean mRetryClicked;

    public ActivityFileTransferViewHolder(View itemView, HistoryAdapterObjectContainer objectContainer) {
        super(itemView, objectContainer);

        mLoadingLayout = itemView.findViewById(R.id.layout_loading);
        mErrorLayout = itemView.findViewById(R.id.history_error_layout);
        mTextViewLoadingPhotos = (TextView) itemView.findViewById(R.id.text_view_loading_photos);
        mRetryClicked = false;

        TextView errorTextView = (TextView) itemView.findViewById(R.id.history_error_text_view);
        // This runs inside the constructor, so a subclass's getErrorString is called before that
        // subclass's own constructor body has run.
        setupErrorTextView(errorTextView);
    }

    private void setupErrorTextView(TextView errorTextView) {
        String errorString = getErrorString();
        String spanString = itemView.getResources().getString(R.string.transaction_send_error_clickable_text);

        // The clickable phrase must appear inside the error string; if it does not, indexOf
        // returns -1 and the spans get a negative start.
        int spanStart = errorString.indexOf(spanString);
        int spanEnd = spanStart + spanString.length();

        SpannableString spannableErrorString = new SpannableString(errorString);
        // The underline, the click handler and the red colour all cover the same range, so the
        // tappable part is exactly the part that looks like a link.
        spannableErrorString.setSpan(new UnderlineSpan(), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableErrorString.setSpan(new TryAgainClickableSpan(), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableErrorString.setSpan(new ForegroundColorSpan(itemView.getResources().getColor(R.color.pool_red)), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        errorTextView.setText(spannableErrorString);
        // LinkMovementMethod routes touches on the text to the ClickableSpan; without it the
        // try-again phrase cannot be tapped.
        errorTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void bindView(final Transaction transaction) {
        super.bindView(transaction);
        // Cleared so that a recycled holder bound to a new transaction can offer a retry again.
        mRetryClicked = false;

        // Each binding gets its own observer, keyed to this transaction id. It is closed in
        // onRecycle, or here when the holder is bound again first.
        if (mFileTransferContentObserver != null) {
            mFileTransferContentObserver.close();
        }
        mFileTransferContentObserver = new FileTransferContentObserver(mObjectContainer.getContentResolver(), transaction.getId(), this);

        // The returned cursor is rendered at once; later changes arrive through curorUpdated.
        Cursor fileTransferCursor = mFileTransferContentObserver.initLoading();

        setupViewWithFileTransferCursor(fileTransferCursor);
    }

    private void setupViewWithFileTransferCursor(Cursor fileTransferCursor) {
        // The initial cursor and every update from curorUpdated both pass through here.
        List<FileTransfer> fileTransferList = getFileTransferListForCursor(fileTransferCursor);
        setupLoadingView(fileTransferList, getCurrentTransaction());

        if (mAdapter != null) {
            mAdapter.fileTransfersUpdated(fileTransferList);
        }
    }

    @Override
    public void onRecycle() {
        super.onRecycle();

        // Stops observing, so a recycled holder no longer gets updates for its old transaction.
        mFileTransferContentObserver.close();
    }

    /**
     * Builds prefix, count and noun: with "Uploading " a count of 1 gives "Uploading 1 photo" and
     * a count of 3 gives "Uploading 3 photos"; setupLoadingView never asks for 0.
     */
    protected String getLoadingString(int numLoadingItems) {
        StringBuilder sb = new StringBuilder();
        sb.append(getLoadingStringText());
        sb.append(numLoadingItems);

        if (numLoadingItems == 1) {
            sb.append(" photo");
        } else {
            sb.append(" photos");
        }

        return sb.toString();
    }

    protected abstract String getLoadingStringText();

    private void setupLoadingView(List<FileTransfer> fileTransferList, Transaction transaction) {
        // With no current transaction, both banners keep whatever visibility the previous binding
        // left.
        if (transaction == null) {
            logger.info("setupLoadingView transaction == null");
            return;
        }

        int numLoadingItems = 0;
        boolean hasError = false;
        // These four transaction statuses turn on the error banner even when no single file has
        // failed.
        switch (transaction.getTransactionStatus()) {
            case UNSUCCESSFUL_MEDIA:
            case SHARE_RESOURCES_FAILED:
            case FOLDER_CREATION_FAILED:
            case SAVE_FAILURE:
                hasError = true;
                break;
            default:
                break;
        }
        // Counts loading transfers and ORs in per-file errors: statuses UPLOAD_POLLING,
        // UPLOAD_FINISHED and UPLOAD_IO_EXCEPTION give a count of 1 and hasError true, so both
        // banners show.
        for (FileTransfer fileTransfer : fileTransferList) {
            boolean loading = isLoading(fileTransfer);
            numLoadingItems += loading ? 1 : 0;

            if (hasError(fileTransfer)) {
                hasError = true;
            }
        }

        // An empty transfer list also ends here with a count of 0, hiding the loading banner.
        if (numLoadingItems == 0) {
            mLoadingLayout.setVisibility(View.GONE);
        } else {
            mLoadingLayout.setVisibility(View.VISIBLE);
            String loadingText = getLoadingString(numLoadingItems);
            mTextViewLoadingPhotos.setText(loadingText);
        }

        if (hasError) {
            mErrorLayout.setVisibility(View.VISIBLE);
        } else {
            mErrorLayout.setVisibility(View.GONE);
        }
    }

    private List<FileTransfer> getFileTransferListForCursor(Cursor loadingCursor) {
        ArrayList<FileTransfer> fileTransferList;
        // A null or empty cursor yields an empty list rather than null, so callers can iterate
        // without a check.
        if (loadingCursor == null || !loadingCursor.moveToFirst()) {
            fileTransferList = new ArrayList<FileTransfer>();
        } else {
            fileTransferList = new ArrayList<FileTransfer>();

            // Rows become FileTransfer objects in cursor order; the cursor ends past its last row
            // and is not closed here.
            while (!loadingCursor.isAfterLast()) {
                FileTransfer fileTransfer = new FileTransfer(loadingCursor);
                fileTransferList.add(fileTransfer);

                loadingCursor.moveToNext();
            }
        }

        return fileTransferList;
    }

    /**
     * Goes by status alone, not transfer type: queued or active uploads and pending, running or
     * paused downloads count as loading, while finished, failed, DEFAULT and unlisted statuses do
     * not.
     */
    private boolean isLoading(FileTransfer fileTransfer) {
        boolean loading;

        switch (fileTransfer.getTransferStatus()) {
            case UPLOAD_QUEUED:
            case UPLOAD_CHECK_FINISHED:
            case UPLOAD_RESUMABLE_STARTING:
            case UPLOAD_RESUMABLE_UPLOADING:
            case UPLOAD_INSTANT_STARTING:
            case UPLOAD_POLLING_READY:
            case UPLOAD_POLLING:
                loading = true;
                break;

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
                loading = false;
                break;

            case DOWNLOAD_PENDING:
            case DOWNLOAD_RUNNING:
            case DOWNLOAD_PAUSED:
                loading = true;
                break;

            case DOWNLOAD_SUCCESSFUL:
            case DOWNLOAD_FAILURE:
            case DEFAULT:
                loading = false;
                break;

            default:
                loading = false;
                break;
        }

        return loading;
    }

    /**
     * Upload failure statuses and DOWNLOAD_FAILURE count as errors; in-progress, successful,
     * DEFAULT and unlisted statuses do not, so no status counts as both loading and error.
     */
    private boolean hasError(FileTransfer fileTransfer) {
        boolean hasError;

        switch (fileTransfer.getTransferStatus()) {
            case UPLOAD_QUEUED:
            case UPLOAD_CHECK_FINISHED:
            case UPLOAD_RESUMABLE_STARTING:
            case UPLOAD_RESUMABLE_UPLOADING:
            case UPLOAD_INSTANT_STARTING:
            case UPLOAD_POLLING_READY:
            case UPLOAD_POLLING:
            case UPLOAD_FINISHED:
                hasError = false;
                break;

            case UPLOAD_FOLDER_CREATION_FAILED:
            case UPLOAD_FILE_PATH_INVALID:
            case UPLOAD_POLLING_ERROR:
            case UPLOAD_SDK_ERROR:
            case UPLOAD_IO_EXCEPTION:
            case UPLOAD_INTERRUPTED:
            case UPLOAD_POLL_LIMIT_EXCEEDED:
            case UPLOAD_API_ERROR:
            case UPLOAD_RESUMABLE_DID_NOT_FINISH:
                hasError = true;
                break;

            case DOWNLOAD_PENDING:
            case DOWNLOAD_RUNNING:
            case DOWNLOAD_PAUSED:
            case DOWNLOAD_SUCCESSFUL:
                hasError = false;
                break;

            case DOWNLOAD_FAILURE:
                hasError = true;
                break;

            case DEFAULT:
                hasError = false;
                break;

            default:
                hasError = false;
                break;
        }

        return hasError;
    }

    @Override
    public void curorUpdated(Cursor cursor) {
        setupViewWithFileTransferCursor(cursor);
    }

    /**
     * Read once, from the constructor, to build the error banner's text.
     */
    abstract String getErrorString();

    private class TryAgainClickableSpan extends ClickableSpan {
        @Override
        public void onClick(View view) {
            // A retry needs the activity interface and a current transaction, and taps after the
            // first are ignored until the next bind.
            if (mObjectContainer.getActivityViewInterface() != null && getCurrentTransaction() != null && mRetryClicked == false) {
                mRetryClicked = true;
                mObjectContainer.getActivityViewInterface().onRetry(getCurrentTransaction());

                // Hides the banner at once; if a later cursor update still carries failure
                // statuses, setupLoadingView shows it again.
                if (mErrorLayout != null) {
                    mErrorLayout.setVisibility(View.GONE);
                }
            }
        }
    }
}
