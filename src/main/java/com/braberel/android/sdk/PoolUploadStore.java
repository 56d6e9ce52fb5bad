/*
 * Records the progress of file uploads reported by the MediaFire SDK into the account content
 * provider, and starts sharing once every upload of a transaction has ended. Each file-upload
 * callback looks up the FileTransfer row whose id equals the upload's id, sets a status and writes
 * the row back. Callbacks for terminal outcomes then run areAllUploadsFinished, which sorts the
 * statuses of all transfers in the same transaction. When none are queued, running or in DEFAULT,
 * share runs once per transaction, guarded by sharedTransactionIds under checkUploadsLock. It
 * either starts the share service or marks the transaction failed. Web-upload callbacks only log a
 * warning.
 */
package com.braberel.android.sdk;

import android.content.ContentResolver;
import android.content.Context;

import com.braberel.android.broadcast_receivers.ShareStatusBroadcastReceiver;
import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.database.account.Cluster;
import com.braberel.android.database.account.FileTransfer;
import com.braberel.android.database.account.Friend;
import com.braberel.android.database.account.Media;
import com.braberel.android.database.account.Transaction;
import com.braberel.android.database.account.TransactionStatus;
import com.braberel.android.database.account.TransferStatus;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.services.intent_service.ShareIntentService;
import com.braberel.android.util.database_query.ClusterDBUtil;
import com.braberel.android.util.database_query.FileTransferDBUtil;
import com.braberel.android.util.database_query.FriendDBUtil;
import com.braberel.android.util.database_query.MediaDBUtil;
import com.braberel.android.util.database_query.TransactionDBUtil;
import com.mediafire.sdk.MediaFireException;
import com.mediafire.sdk.response_models.MediaFireApiResponse;
import com.mediafire.sdk.uploader.MediaFireFileUpload;
import com.mediafire.sdk.uploader.MediaFireUpload;
import com.mediafire.sdk.uploader.MediaFireUploadStore;
import com.mediafire.sdk.uploader.MediaFireWebUpload;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PoolUploadStore implements MediaFireUploadStore {
    private static final String TAG = PoolUploadStore.class.getSimpleName();

    private final AppLogger logger = new AppLogger(TAG);

    /**
     * Used for broadcasts and for starting the share service; the resolver is taken from it once
     * in the constructor.
     */
    private final Context context;
    private final ContentResolver contentResolver;

    /**
     * Makes reading a transaction's transfers, deciding it is done and recording it in
     * sharedTransactionIds one step, so two callbacks that finish the last transfers at the same
     * moment cannot both share.
     */
    private final Object checkUploadsLock = new Object();

    // Transactions already handed to share, guarded by checkUploadsLock. A transaction leaves it
    // when one of its transfers is queued again, so a retried transaction shares again.
    private final Set<Long> sharedTransactionIds = new HashSet<>();

    public PoolUploadStore(Context context) {
        this.context = context;
        this.contentResolver = context.getContentResolver();
    }

    private ContentResolver getContentResolver() { return contentResolver; }

    /**
     * Stores nothing. Later callbacks only have an effect if a FileTransfer row with the upload's
     * id already exists in the provider.
     */
    @Override
    public void insert(MediaFireFileUpload mediaFireFileUpload) {
    }

    /**
     * Always returns null, so the SDK gets no upload from this store.
     */
    @Override
    public MediaFireUpload getNextUpload() {
        return null;
    }

    @Override
    public void uploadQueued(MediaFireFileUpload mediaFireFileUpload) {
        // The SDK upload id is used as the FileTransfer row id. If no row matches, the callback
        // logs a warning and does nothing else; every callback below handles a missing row the
        // same way.
        long fileTransferId = mediaFireFileUpload.getId();
        FileTransfer fileTransfer = FileTransferDBUtil.getFileTransferFromId(fileTransferId, getContentResolver());
        if (fileTransfer == null) {
            logger.warning("no file transfer exists with id: " + fileTransferId);
        } else {
            fileTransfer.setTransferStatus(TransferStatus.UPLOAD_QUEUED);
            fileTransfer.updateSync(getContentResolver(), AccountProvider.URI_FILE_TRANSFERS);
            synchronized (checkUploadsLock) {
                // Removing the id lets areAllUploadsFinished share this transaction again once the
                // requeued transfer ends. This is done under the lock so it cannot interleave with
                // a check already in progress.
                sharedTransactionIds.remove(fileTransfer.getTransactionId());
            }
            logger.verbose(fileTransfer + " queued");
        }
    }

    @Override
    public void polling(MediaFireFileUpload mediaFireFileUpload, int statusCode, String description) {
        long fileTransferId = mediaFireFileUpload.getId();
        FileTransfer fileTransfer = FileTransferDBUtil.getFileTransferFromId(fileTransferId, getContentResolver());
        if (fileTransfer == null) {
            logger.warning("no file transfer exists with id: " + fileTransferId);
        } else {
            // UPLOAD_POLLING counts as running in areAllUploadsFinished, so no completion check is
            // made from this callback.
            fileTransfer.setTransferStatus(TransferStatus.UPLOAD_POLLING);
            fileTransfer.updateSync(getContentResolver(), AccountProvider.URI_FILE_TRANSFERS);
            logger.verbose(fileTransfer + " polling, status code: " + statusCode + ", description: " + description);
        }
    }

    @Override
    public void uploadFinished(MediaFireFileUpload mediaFireFileUpload, String quickKey, String filename) {
        long fileTransferId = mediaFireFileUpload.getId();
        FileTransfer fileTransfer = FileTransferDBUtil.getFileTransferFromId(fileTransferId, getContentResolver());
        if (fileTransfer == null) {
            logger.warning("no file transfer exists with id: " + fileTransferId);
        } else {
            fileTransfer.setTransferStatus(TransferStatus.UPLOAD_FINISHED);
            // The quick key is saved together with the finished status in a single update.
            fileTransfer.setQuickKey(quickKey);
            fileTransfer.updateSync(getContentResolver(), AccountProvider.URI_FILE_TRANSFERS);
            logger.verbose(fileTransfer + " finished, quick key: " + quickKey + ", file name: " + filename);
            // Runs after the update so the recount reads this transfer as finished; calling it
            // before the write would still count the old status.
            areAllUploadsFinished(fileTransfer);
        }
    }

    @Override
    public void pollingError(MediaFireFileUpload mediaFireFileUpload, int pollingFileErrorCode,
                             int pollingResultCode, int responseStatusCode, String errorMessage) {
        long fileTransferId = mediaFireFileUpload.getId();
        FileTransfer fileTransfer = FileTransferDBUtil.getFileTransferFromId(fileTransferId, getContentResolver());
        if (fileTransfer == null) {
            logger.warning("no file transfer exists with id: " + fileTransferId);
        } else {
            // Each failure callback follows this pattern: write a failure status, then run the
            // completion check, where the transfer counts under failure.
            fileTransfer.setTransferStatus(TransferStatus.UPLOAD_POLLING_ERROR);
            fileTransfer.updateSync(getContentResolver(), AccountProvider.URI_FILE_TRANSFERS);
            logger.verbose(fileTransfer + " polling error, file error code: " + pollingFileErrorCode +
                    ", result code: " + pollingResultCode + ", status code: " + responseStatusCode + ", description: " + errorMessage);
            areAllUploadsFinished(fileTransfer);
        }
    }

    @Override
    public void sdkException(MediaFireFileUpload mediaFireFileUpload, MediaFireException mediaFireException) {
        long fileTransferId = mediaFireFileUpload.getId();
        FileTransfer fileTransfer = FileTransferDBUtil.getFileTransferFromId(fileTransferId, getContentResolver());
        if (fileTransfer == null) {
            logger.warning("no file transfer exists with id: " + fileTransferId);
        } else {
            // The exception is only logged; the row keeps just the status, not the exception's
            // details.
            fileTransfer.setTransferStatus(TransferStatus.UPLOAD_SDK_ERROR);
            fileTransfer.updateSync(getContentResolver(), AccountProvider.URI_FILE_TRANSFERS);
            logger.verbose(fileTransfer + " sdk exception: " + mediaFireException);
            areAllUploadsFinished(fileTransfer);
        }
    }

    @Override
    public void fileIOException(MediaFireFileUpload mediaFireFileUpload, IOException e) {
        long fileTransferId = mediaFireFileUpload.getId();
        FileTransfer fileTransfer = FileTransferDBUtil.getFileTransferFromId(fileTransferId, getContentResolver());
        if (fileTransfer == null) {
            logger.warning("no file transfer exists with id: " + fileTransferId);
        } else {
            fileTransfer.setTransferStatus(TransferStatus.UPLOAD_IO_EXCEPTION);
            fileTransfer.updateSync(getContentResolver(), AccountProvider.URI_FILE_TRANSFERS);
            logger.verbose(fileTransfer + " io exception: " + e);
            areAllUploadsFinished(fileTransfer);
        }
    }

    @Override
    public void pollingInterrupted(MediaFireFileUpload mediaFireFileUpload, InterruptedException e) {
        long fileTransferId = mediaFireFileUpload.getId();
        FileTransfer fileTransfer = FileTransferDBUtil.getFileTransferFromId(fileTransferId, getContentResolver());
        if (fileTransfer == null) {
            logger.warning("no file transfer exists with id: " + fileTransferId);
        } else {
            fileTransfer.setTransferStatus(TransferStatus.UPLOAD_INTERRUPTED);
            fileTransfer.updateSync(getContentResolver(), AccountProvider.URI_FILE_TRANSFERS);
            logger.verbose(fileTransfer + " interrupted exception: " + e);
            areAllUploadsFinished(fileTransfer);
        }
    }

    @Override
    public void pollingLimitExceeded(MediaFireFileUpload mediaFireFileUpload) {
        long fileTransferId = mediaFireFileUpload.getId();
        FileTransfer fileTransfer = FileTransferDBUtil.getFileTransferFromId(fileTransferId, getContentResolver());
        if (fileTransfer == null) {
            logger.warning("no file transfer exists with id: " + fileTransferId);
        } else {
            // Poll-limit exhaustion is treated as a failure, so the transaction can still complete
            // and share the other transfers.
            fileTransfer.setTransferStatus(TransferStatus.UPLOAD_POLL_LIMIT_EXCEEDED);
            fileTransfer.updateSync(getContentResolver(), AccountProvider.URI_FILE_TRANSFERS);
            logger.verbose(fileTransfer + " polling limit exceeded");
            areAllUploadsFinished(fileTransfer);
        }
    }

    @Override
    public void apiError(MediaFireFileUpload mediaFireFileUpload, MediaFireApiResponse mediaFireApiResponse) {
        long fileTransferId = mediaFireFileUpload.getId();
        FileTransfer fileTransfer = FileTransferDBUtil.getFileTransferFromId(fileTransferId, getContentResolver());
        if (fileTransfer == null) {
            logger.warning("no file transfer exists with id: " + fileTransferId);
        } else {
            // The API error code and message are only logged; the stored row keeps just the
            // status.
            fileTransfer.setTransferStatus(TransferStatus.UPLOAD_API_ERROR);
            fileTransfer.updateSync(getContentResolver(), AccountProvider.URI_FILE_TRANSFERS);
            logger.verbose(fileTransfer + " upload api error: " + mediaFireApiResponse.getError() + ", message: " + mediaFireApiResponse.getMessage());
            areAllUploadsFinished(fileTransfer);
        }
    }

    @Override
    public void pollingReady(MediaFireFileUpload mediaFireFileUpload, String flashUploadKey) {
        long fileTransferId = mediaFireFileUpload.getId();
        FileTransfer fileTransfer = FileTransferDBUtil.getFileTransferFromId(fileTransferId, getContentResolver());
        if (fileTransfer == null) {
            logger.warning("no file transfer exists with id: " + fileTransferId);
        } else {
            // Polling-ready counts as running, so this transaction cannot be shared until a later
            // terminal callback arrives.
            fileTransfer.setTransferStatus(TransferStatus.UPLOAD_POLLING_READY);
            fileTransfer.updateSync(getContentResolver(), AccountProvider.URI_FILE_TRANSFERS);
            logger.verbose(fileTransfer + " polling ready: " + flashUploadKey);
        }
    }

    @Override
    public void checkFinished(MediaFireFileUpload mediaFireFileUpload) {
        long fileTransferId = mediaFireFileUpload.getId();
        FileTransfer fileTransfer = FileTransferDBUtil.getFileTransferFromId(fileTransferId, getContentResolver());
        if (fileTransfer == null) {
            logger.warning("no file transfer exists with id: " + fileTransferId);
        } else {
            // Counted as running, so no completion check is made here.
            fileTransfer.setTransferStatus(TransferStatus.UPLOAD_CHECK_FINISHED);
            fileTransfer.updateSync(getContentResolver(), AccountProvider.URI_FILE_TRANSFERS);
            logger.verbose(fileTransfer + " check finished");
        }
    }

    @Override
    public void uploadProgress(MediaFireFileUpload mediaFireFileUpload, double progress) {
        long fileTransferId = mediaFireFileUpload.getId();
        FileTransfer fileTransfer = FileTransferDBUtil.getFileTransferFromId(fileTransferId, getContentResolver());
        if (fileTransfer == null) {
            logger.warning("no file transfer exists with id: " + fileTransferId);
        } else {
            fileTransfer.setTransferStatus(TransferStatus.UPLOAD_RESUMABLE_UPLOADING);
            // Progress is truncated, not rounded, so 42.9 is stored as 42. Every progress report
            // also sets the status back to uploading.
            fileTransfer.setTransferProgress((int) progress);
            fileTransfer.updateSync(getContentResolver(), AccountProvider.URI_FILE_TRANSFERS);
            logger.verbose(fileTransfer + " progress: " + progress);
        }
    }

    @Override
    public void resumableFinishedWithoutAllUnitsReady(MediaFireFileUpload mediaFireFileUpload) {
        long fileTransferId = mediaFireFileUpload.getId();
        FileTransfer fileTransfer = FileTransferDBUtil.getFileTransferFromId(fileTransferId, getContentResolver());
        if (fileTransfer == null) {
            logger.warning("no file transfer exists with id: " + fileTransferId);
        } else {
            // The status is set before logging so the logged transfer shows it. The write and the
            // completion check follow, with this transfer counted as a failure.
            fileTransfer.setTransferStatus(TransferStatus.UPLOAD_RESUMABLE_DID_NOT_FINISH);
            logger.verbose(fileTransfer + " resumable did not finish: ");
            fileTransfer.updateSync(getContentResolver(), AccountProvider.URI_FILE_TRANSFERS);
            areAllUploadsFinished(fileTransfer);
        }
    }

    @Override
    public void resumableUploadStarting(MediaFireFileUpload mediaFireFileUpload) {
        long fileTransferId = mediaFireFileUpload.getId();
        FileTransfer fileTransfer = FileTransferDBUtil.getFileTransferFromId(fileTransferId, getContentResolver());
        if (fileTransfer == null) {
            logger.warning("no file transfer exists with id: " + fileTransferId);
        } else {
            // Counted as running; no completion check.
            fileTransfer.setTransferStatus(TransferStatus.UPLOAD_RESUMABLE_STARTING);
            fileTransfer.updateSync(getContentResolver(), AccountProvider.URI_FILE_TRANSFERS);
            logger.verbose(fileTransfer + " resumable starting");
        }
    }

    @Override
    public void instantUploadStarting(MediaFireFileUpload mediaFireFileUpload) {
        long fileTransferId = mediaFireFileUpload.getId();
        FileTransfer fileTransfer = FileTransferDBUtil.getFileTransferFromId(fileTransferId, getContentResolver());
        if (fileTransfer == null) {
            logger.warning("no file transfer exists with id: " + fileTransferId);
        } else {
            // Counted as running; no completion check.
            fileTransfer.setTransferStatus(TransferStatus.UPLOAD_INSTANT_STARTING);
            fileTransfer.updateSync(getContentResolver(), AccountProvider.URI_FILE_TRANSFERS);
            logger.verbose(fileTransfer + " instant upload starting: ");
        }
    }

    @Override
    public void insert(MediaFireWebUpload mediaFireWebUpload) {
        logger.warning("SDK is calling method that isn't used by this application: insert(MediaFireWebUpload)");
    }

    @Override
    public void uploadQueued(MediaFireWebUpload mediaFireWebUpload) {
        logger.warning("SDK is calling method that isn't used by this application: uploadQueued(MediaFireWebUpload)");
    }

    @Override
    public void polling(MediaFireWebUpload mediaFireWebUpload, int statusCode, String description) {
        logger.warning("SDK is calling method that isn't used by this application: polling(MediaFireWebUpload)");
    }

    @Override
    public void uploadFinished(MediaFireWebUpload mediaFireWebUpload, String quickKey, String filename) {
        logger.warning("SDK is calling method that isn't used by this application: uploadFinished(MediaFireWebUpload)");
    }

    @Override
    public void pollingError(MediaFireWebUpload mediaFireWebUpload, int statusCode, int errorStatus, String description) {
        logger.warning("SDK is calling method that isn't used by this application: pollingError(MediaFireWebUpload)");
    }

    @Override
    public void sdkException(MediaFireWebUpload mediaFireWebUpload, MediaFireException mediaFireException) {
        logger.warning("SDK is calling method that isn't used by this application: sdkException(MediaFireWebUpload)");
    }

    @Override
    public void pollingInterrupted(MediaFireWebUpload mediaFireWebUpload, InterruptedException e) {
        logger.warning("SDK is calling method that isn't used by this application: pollingInterrupted(MediaFireWebUpload)");
    }

    @Override
    public void pollingLimitExceeded(MediaFireWebUpload mediaFireWebUpload) {
        logger.warning("SDK is calling method that isn't used by this application: pollingLimitExceeded(MediaFireWebUpload)");
    }

    @Override
    public void pollingReady(MediaFireWebUpload mediaFireWebUpload, String flashUploadKey) {
        logger.warning("SDK is calling method that isn't used by this application: pollingReady(MediaFireWebUpload)");
    }


    private void areAllUploadsFinished(FileTransfer fileTransfer) {
        // The transaction lookup runs outside the lock, and a missing transaction ends the check
        // without sharing.
        Transaction transaction = TransactionDBUtil.getTransactionFromId(fileTransfer.getTransactionId(), getContentResolver());
        if (transaction == null) {
            logger.warning("transaction null for : " + fileTransfer);
            return;
        }

        synchronized (checkUploadsLock) {
            // All transfers of the transaction are read fresh from the provider inside the lock,
            // so the counts reflect every status already written by the callbacks.
            List<FileTransfer> fileTransfers = FileTransferDBUtil.getFileTransfersForTransactionId(transaction.getId(), getContentResolver());
            // A null or empty list ends the check without sharing and without touching
            // sharedTransactionIds.
            if (fileTransfers == null || fileTransfers.isEmpty()) {
                logger.warning("checkUploadsFinished couldn't find file transfer with transaction id: " + transaction.getId());
                return;
            }

            /*
             * Count how many fall under each status category
             */
            int pending = 0;
            // UPLOAD_QUEUED counts as pending. The six in-flight states count as running, and
            // UPLOAD_FINISHED counts as finished. The seven error states count as failure, and
            // DEFAULT counts as invalid.
            int running = 0;
            int finished = 0;
            int failure = 0;
            int invalid = 0;
            for (FileTransfer transfer : fileTransfers) {
                TransferStatus status;
                switch (status = transfer.getTransferStatus()) {
                    case UPLOAD_QUEUED:
                        pending++;
                        break;

                    case UPLOAD_CHECK_FINISHED:
                        running++;
                        break;

                    case UPLOAD_RESUMABLE_STARTING:
                        running++;
                        break;

                    case UPLOAD_RESUMABLE_UPLOADING:
                        running++;
                        break;

                    case UPLOAD_INSTANT_STARTING:
                        running++;
                        break;

                    case UPLOAD_POLLING_READY:
                        running++;
                        break;

                    case UPLOAD_POLLING:
                        running++;
                        break;

                    case UPLOAD_FINISHED:
                        finished++;
                        break;

                    case UPLOAD_POLLING_ERROR:
                        failure++;
                        break;

                    case UPLOAD_SDK_ERROR:
                        failure++;
                        break;

                    case UPLOAD_IO_EXCEPTION:
                        failure++;
                        break;

                    case UPLOAD_INTERRUPTED:
                        failure++;
                        break;

                    case UPLOAD_POLL_LIMIT_EXCEEDED:
                        failure++;
                        break;

                    case UPLOAD_API_ERROR:
                        failure++;
                        break;

                    case UPLOAD_RESUMABLE_DID_NOT_FINISH:
                        failure++;
                        break;

                    // A transfer still in DEFAULT holds the transaction back like a pending one,
                    // so nothing is shared while any row has this status.
                    case DEFAULT:
                        invalid++;
                        break;
                }
            }

            logger.verbose(fileTransfer + " checkUploadsFinished" +
                    "\n pending: " + pending +
                    "\n running: " + running +
                    "\n finished: " + finished +
                    "\n failure: " + failure +
                    "\n invalid: " + invalid);
            /*
             * This is how we determine whether or not all the upload tasks for this transaction are finished.
             */
            if (pending + running + invalid == 0 && sharedTransactionIds.add(transaction.getId())) {
                share(finished, transaction);
            } else {
                logger.verbose(fileTransfer + " not sharing transaction " + transaction.getId());
            }
        }
    }

    private void share(int successfulUploads, Transaction transaction) {
        // The upload-finished broadcast goes out first, whatever the outcome, even when the
        // transaction turns out to be null.
        ShareStatusBroadcastReceiver.sendBroadcastUploadFinished(context);

        if (transaction == null) {
            logger.warning("transaction null at share");
            return;
        }

        // A single successful upload is enough to share. The share service receives the
        // transaction, its media, its recipients and its folder key. Both lists are copied into
        // new ArrayLists, so both lookups must return non-null collections.
        if (successfulUploads > 0) {
            ArrayList<Media> mediaList = new ArrayList<>(MediaDBUtil.getMediaForTransactionId(transaction.getId(), getContentResolver()));
            ArrayList<Friend> recipients = new ArrayList<>(FriendDBUtil.getFriendsForTransactionId(transaction.getId(), getContentResolver()));
            String folderKey = transaction.getFolderKey();
            ShareIntentService.startActionShareResources(context, transaction, mediaList, recipients, folderKey);
        } else {
            // If nothing was uploaded successfully abort the transaction & notify of failure
            transaction.setTransactionStatus(TransactionStatus.UNSUCCESSFUL_MEDIA);
            // The failed status is written to the provider before the failure broadcast is sent.
            transaction.updateSync(getContentResolver(), AccountProvider.URI_TRANSACTIONS);
            ShareStatusBroadcastReceiver.sendBroadcastTransactionFailed(context, transaction);
        }
    }

    /**
     * Looks up the media row, then the cluster by that media's cluster id. Returns null when the
     * media row is missing; otherwise passes on whatever the cluster lookup returns.
     */
    private Cluster getClusterForMediaId(long mediaId) {
        Media media = MediaDBUtil.getMediaFromId(mediaId, getContentResolver());
        return media == null ? null : ClusterDBUtil.getClusterFromId(media.getClusterId(), getContentResolver());
    }
}
