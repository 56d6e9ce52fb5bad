/*
 * Turns a cluster share into database records and MediaFire uploads, and restarts shares that did
 * not complete. Intents built by getUploadClusterIntent or startActionRetryTransaction arrive in
 * onHandleIntent, which routes them to createTransactionAndBeginUpload or retryTransaction. Both
 * paths end in uploadTransaction. It prepares one FileTransfer row per media, makes sure the
 * transaction has a folder key (creating a folder when the key is empty), then schedules one
 * MFFileUpload per readable file on the application's shared uploader and resumes its executor. A
 * retry picks its path from the transaction's status: upload again, create the folder again, hand
 * off to ShareIntentService, or move the failed media into a new transaction.
 */
package com.braberel.android.services.intent_service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.braberel.android.PoolApplication;
import com.braberel.android.broadcast_receivers.SendClusterReceiver;
import com.braberel.android.broadcast_receivers.ShareStatusBroadcastReceiver;
import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.database.account.Cluster;
import com.braberel.android.database.account.FileTransfer;
import com.braberel.android.database.account.Friend;
import com.braberel.android.database.account.Media;
import com.braberel.android.database.account.ShareDirection;
import com.braberel.android.database.account.ShareType;
import com.braberel.android.database.account.Transaction;
import com.braberel.android.database.account.TransactionFriend;
import com.braberel.android.database.account.TransactionMedia;
import com.braberel.android.database.account.TransactionStatus;
import com.braberel.android.database.account.TransferStatus;
import com.braberel.android.database.account.TransferType;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.util.database_query.ClusterDBUtil;
import com.braberel.android.util.database_query.FileTransferDBUtil;
import com.braberel.android.util.database_query.FriendDBUtil;
import com.braberel.android.util.database_query.MediaDBUtil;
import com.mediafire.sdk.MFApiRequest;
import com.mediafire.sdk.MediaFireApiRequest;
import com.mediafire.sdk.MediaFireException;
import com.mediafire.sdk.response_models.folder.FolderCreateResponse;
import com.mediafire.sdk.uploader.MFFileUpload;
import com.mediafire.sdk.uploader.MFUploader;
import com.mediafire.sdk.uploader.MediaFireFileUpload;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A service that creates transactions for a cluster, uploads their media to MediaFire
 * and retries failed transactions.
 */
public class UploadIntentService extends IntentService {

    private static final String TAG = UploadIntentService.class.getSimpleName();
    /**
     * The action and extra keys are shared by the intent builders and onHandleIntent, so renaming
     * one side alone makes the extras read back as null.
     */
    private static final String ACTION_UPLOAD_CLUSTER = "com.braberel.android.services.intent_service.action.UPLOAD_CLUSTER";
    private static final String EXTRA_PARCELABLE_CLUSTER = "com.braberel.android.services.intent_service.extras.CLUSTER";
    private static final String EXTRA_PARCELABLE_LIST_MEDIA = "com.braberel.android.services.intent_service.extras.MEDIA";
    private static final String EXTRA_PARCELABLE_LIST_FRIEND = "com.braberel.android.services.intent_service.extras.FRIEND";
    private static final String ACTION_RETRY_TRANSACTION = "com.braberel.android.services.intent_service.action.RETRY_TRANSACTION";
    private static final String EXTRA_PARCELABLE_TRANSACTION = "com.braberel.android.services.intent_service.extras.TRANSACTION";

    /**
     * Logs under the simple class name held in TAG.
     */
    private final AppLogger logger = new AppLogger(TAG);

    public UploadIntentService() {
        // The name given to the IntentService superclass labels its single worker thread, so
        // intents are handled one at a time, in arrival order.
        super("UploadIntentService");
        // With redelivery on, an intent whose handling is cut off by the process being killed is
        // delivered again. Handling may therefore repeat, and
        // prepareFileTransfersForMediaAndTransactionId reuses existing rows instead of duplicating
        // them.
        this.setIntentRedelivery(true);
    }

    /**
     * Only builds the intent and never starts the service, so the caller must start it. The
     * cluster is required, and both lists must be present because createTransactionAndBeginUpload
     * iterates them without null checks.
     */
    public static Intent getUploadClusterIntent(Context context, Cluster cluster, ArrayList<Media> mediaArrayList, ArrayList<Friend> friendArrayList) {
        Intent intent = new Intent(context, UploadIntentService.class);
        intent.setAction(ACTION_UPLOAD_CLUSTER);
        intent.putExtra(EXTRA_PARCELABLE_CLUSTER, cluster);
        intent.putParcelableArrayListExtra(EXTRA_PARCELABLE_LIST_MEDIA, mediaArrayList);
        intent.putParcelableArrayListExtra(EXTRA_PARCELABLE_LIST_FRIEND, friendArrayList);

        return intent;
    }

    /**
     * Unlike the upload builder, this starts the service at once. A null transaction is tolerated
     * later: retryTransaction logs it and returns.
     */
    public static void startActionRetryTransaction(Context context, Transaction transaction) {
        Intent intent = new Intent(context, UploadIntentService.class);
        intent.setAction(ACTION_RETRY_TRANSACTION);
        intent.putExtra(EXTRA_PARCELABLE_TRANSACTION, transaction);
        context.startService(intent);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        logger.debug("onHandleIntent()");

        // An intent with no action is ignored entirely, and completeWakefulIntent is not called
        // for it.
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case ACTION_UPLOAD_CLUSTER:
                    Cluster cluster = intent.getParcelableExtra(EXTRA_PARCELABLE_CLUSTER);
                    ArrayList<Media> media = intent.getParcelableArrayListExtra(EXTRA_PARCELABLE_LIST_MEDIA);
                    ArrayList<Friend> friends = intent.getParcelableArrayListExtra(EXTRA_PARCELABLE_LIST_FRIEND);

                    createTransactionAndBeginUpload(cluster, media, friends);
                    break;
                case ACTION_RETRY_TRANSACTION:
                    Transaction transaction = intent.getParcelableExtra(EXTRA_PARCELABLE_TRANSACTION);
                    retryTransaction(transaction);
                    break;
                default:
                    break;
            }

            // Runs after every branch, including unknown actions, once the work for this intent
            // has returned.
            SendClusterReceiver.completeWakefulIntent(intent);
        }

        logger.debug("Service finished it's task");

    }

    private void createTransactionAndBeginUpload(Cluster cluster, List<Media> mediaList, List<Friend> friends) {
        logger.info("createTransactionAndBeginUpload()");
        // Create transaction, transaction media, and transaction friends, then begin the upload.
        Transaction.Builder transactionBuilder = new Transaction.Builder(cluster.getId(), System.currentTimeMillis(), ShareDirection.OUTGOING, ShareType.SENT);
        transactionBuilder.transactionStatus(TransactionStatus.PROCESSING);
        transactionBuilder.dismissed(false);
        Transaction transaction = transactionBuilder.build();
        // The media and friend rows below take transaction.getId() from the object after this
        // insert, so the insert must come first.
        transaction.insertSync(getContentResolver(), AccountProvider.URI_TRANSACTIONS_SUPPRESSED);

        for (Media mediaItem : mediaList) {
            TransactionMedia transactionMedia = new TransactionMedia(transaction.getId(), mediaItem.getId());
            transactionMedia.insertSync(getContentResolver(), AccountProvider.URI_TRANSACTION_MEDIA_SUPPRESSED);
        }
        for (Friend friend : friends) {
            TransactionFriend transactionFriend = new TransactionFriend(transaction.getId(), friend.getId());
            transactionFriend.insertSync(getContentResolver(), AccountProvider.URI_TRANSACTION_FRIENDS_SUPPRESSED);
        }

        // Removes the cluster_friends rows for this cluster whose suggested column equals 1. Then
        // every remaining row of the cluster gets attached set to 0.
        deleteNonSuggestedFriendsForCluster(cluster);
        deselectFriendsForCluster(cluster);

        // All the rows above are written through the _SUPPRESSED URIs. This single notifyChange on
        // URI_TRANSACTIONS follows once the transaction and its links all exist.
        getContentResolver().notifyChange(AccountProvider.URI_TRANSACTIONS, null);

        uploadTransaction(transaction, cluster, mediaList);

    }

    /**
     * Returns only the transfers that still need uploading. A media with no row gets a new queued
     * row. An unfinished row is reset to UPLOAD_QUEUED. A row already at UPLOAD_FINISHED is
     * skipped. For example, with three media (one finished, one failed, one new) the list holds
     * two transfers.
     */
    private List<FileTransfer> prepareFileTransfersForMediaAndTransactionId(List<Media> mediaList, Transaction transaction) {

        List<FileTransfer> fileTransferList = new ArrayList<FileTransfer>();

        for (Media media : mediaList) {
            FileTransfer fileTransfer = FileTransferDBUtil.getFileTransferForMediaIdAndTransactionId(media.getId(), transaction.getId(), getContentResolver());

            if (fileTransfer == null) {
                fileTransfer = createFileTransfer(media.getId(), transaction.getId());
                fileTransfer.insertSync(getContentResolver(), AccountProvider.URI_FILE_TRANSFERS_SUPPRESSED);
            } else if (!fileTransfer.getTransferStatus().equals(TransferStatus.UPLOAD_FINISHED)) {
                fileTransfer.setTransferStatus(TransferStatus.UPLOAD_QUEUED);
                fileTransfer.updateSync(getContentResolver(), AccountProvider.URI_FILE_TRANSFERS_SUPPRESSED);
            } else {
                continue;
            }
            fileTransferList.add(fileTransfer);
        }

        // Observers are notified only when something was inserted or re-queued, so a transaction
        // whose media all finished triggers no refresh.
        if (!fileTransferList.isEmpty()) {
            getContentResolver().notifyChange(AccountProvider.URI_FILE_TRANSFERS, null);
        }

        return fileTransferList;
    }

    /**
     * Marks every prepared transfer as UPLOAD_FOLDER_CREATION_FAILED. Transfers that were skipped
     * as finished keep their status.
     */
    private void handleFolderCreationFailure(List<FileTransfer> fileTransferList) {

        for (FileTransfer fileTransfer : fileTransferList) {
            fileTransfer.setTransferStatus(TransferStatus.UPLOAD_FOLDER_CREATION_FAILED);
            fileTransfer.updateSync(getContentResolver(), AccountProvider.URI_FILE_TRANSFERS_SUPPRESSED);
        }

        if (!fileTransferList.isEmpty()) {
            getContentResolver().notifyChange(AccountProvider.URI_FILE_TRANSFERS, null);
        }
    }

    private void uploadTransaction(Transaction transaction, Cluster cluster, List<Media> mediaList) {
        logger.info("uploadTransaction()");

        // let listeners know that the upload has started
        ShareStatusBroadcastReceiver.sendBroadcastUploadStarted(getApplicationContext());

        // Runs before the folder step, so when the folder cannot be created the same list is what
        // handleFolderCreationFailure marks as failed.
        List<FileTransfer> fileTransferList = prepareFileTransfersForMediaAndTransactionId(mediaList, transaction);

        // create folder in mediafire account
        if (TextUtils.isEmpty(transaction.getFolderKey())) {
            // On success this writes the new key to both the cluster and the transaction. On
            // failure the key stays empty and the check below takes the failure branch.
            getAndSetFolderKey(transaction, cluster);
        } else if (!transaction.getFolderKey().equals(cluster.getFolderKey())) {
            // TODO consider adding cluster to cluster table and referencing it
            cluster.setFolderKey(transaction.getFolderKey());
            cluster.updateSync(getContentResolver(), AccountProvider.URI_CLUSTERS_SUPPRESSED);
        }

        // TODO are we able to handle a transaction without a folder key
        // with the current implementation?
        if (TextUtils.isEmpty(transaction.getFolderKey())) {
            logger.info("transaction folder key was null or empty");
            handleFolderCreationFailure(fileTransferList);

            // let the UI know so it can refresh
            ShareStatusBroadcastReceiver.sendBroadcastTransactionFailed(getApplicationContext(), transaction);
        } else {
            MFUploader mediaFireUploader = PoolApplication.getMediaFireUploader();
            // Files that are missing or unreadable are dropped here and marked
            // UPLOAD_FILE_PATH_INVALID, so fewer uploads than transfers may be scheduled.
            List<MFFileUpload> mfFileUploadList = getMFFileUploadList(fileTransferList, mediaList, transaction.getFolderKey());

            for (MFFileUpload upload : mfFileUploadList) {
                logger.info("scheduled file upload: " + upload);
                mediaFireUploader.schedule(upload);
            }

            // resume or start the uploads executor
            PoolApplication.getUploadsExecutor().resume();
        }
    }

    /**
     * Builds one upload per transfer, looking up its media by id in mediaList. The media for each
     * transfer must be in that list, because its path is read right away.
     */
    private List<MFFileUpload> getMFFileUploadList(List<FileTransfer> fileTransferList, List<Media> mediaList, String folderKey) {

        List<MFFileUpload> mfFileUploadList = new ArrayList<MFFileUpload>();

        for (FileTransfer fileTransfer : fileTransferList) {
            // get the media
            Media media = getMediaForFileTransfer(fileTransfer, mediaList);

            // create the file based on the media path
            File file = new File(media.getPathToMedia());
            // A missing file is marked invalid and skipped rather than aborting the batch, so the
            // other files still upload.
            if (!file.exists()) {
                // TODO notify the user this specific file could not be transferred

                logger.warning("skipping file at path: " + media.getPathToMedia() + " because file.exists() == false");

                fileTransfer.setTransferStatus(TransferStatus.UPLOAD_FILE_PATH_INVALID);
                // Unlike the other FileTransfer writes in this class, this update goes through the
                // plain URI_FILE_TRANSFERS.
                fileTransfer.updateSync(getContentResolver(), AccountProvider.URI_FILE_TRANSFERS);

                continue;
            }

            // convert file name string to utf-8
            String uft8FileName = null;
            try {
                uft8FileName = new String(file.getName().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // TODO notify the user there are files we cannot transfer
                logger.warning("skipping file with name: " + file.getName() + " because UnsupportedEncodingException: " + e.toString());

                fileTransfer.setTransferStatus(TransferStatus.UPLOAD_FILE_PATH_INVALID);
                fileTransfer.updateSync(getContentResolver(), AccountProvider.URI_FILE_TRANSFERS);

                continue;
            }

            // create MFFileUpload
            MFFileUpload.Builder mfFileUploadBuilder = new MFFileUpload.Builder(file, uft8FileName, folderKey);
            // upload only if the file is not already in the folder
            mfFileUploadBuilder.setActionOnInAccount(MediaFireFileUpload.ActionOnInAccount.UPLOAD_IF_NOT_IN_FOLDER);
            // Resumable uploads let the uploader continue a partially sent file.
            mfFileUploadBuilder.setResumable(true);
            // sets the file size of the file being uploaded.
            mfFileUploadBuilder.setFileSize(file.length());
            // sets the sha256 hash of the file being uploaded.
            mfFileUploadBuilder.setSha256Hash(PoolApplication.getMediaFireClient().getHasher().sha256(file));

            // TODO possibly set upload notification values through MFFileUpload.Builder

            MFFileUpload mfFileUpload = mfFileUploadBuilder.build();
            // The upload carries its FileTransfer row's id, which links the scheduled upload back
            // to that row.
            mfFileUpload.setId(fileTransfer.getId());
            mfFileUploadList.add(mfFileUpload);
        }

        return mfFileUploadList;
    }

    /**
     * Linear search that returns the first media whose id equals the transfer's media id, or null
     * when none matches.
     */
    private Media getMediaForFileTransfer(FileTransfer fileTransfer, List<Media> mediaList) {
        Media returnValue = null;

        for (Media media : mediaList) {
            if (fileTransfer.getMediaId() == media.getId()) {
                returnValue = media;
                break;
            }
        }

        return returnValue;
    }

    /**
     * Creates a new folder and stores its key on both records, or marks the transaction
     * FOLDER_CREATION_FAILED. A response with no folder key counts as a failure, the same as an
     * exception in createFolder.
     */
    private void getAndSetFolderKey(Transaction transaction, Cluster cluster) {
        logger.info("getAndSetFolderKey()");

        // create folder in mediafire
        FolderCreateResponse folderCreateResponse = createFolder(cluster);

        // validate the response
        if (folderCreateResponse != null && folderCreateResponse.getFolderKey() != null) {
            // we have a folder key
            String folderKey = folderCreateResponse.getFolderKey();

            // set the new folder key for cluster and transaction
            cluster.setFolderKey(folderKey);
            transaction.setFolderKey(folderKey);

            // update the records
            cluster.updateSync(getContentResolver(), AccountProvider.URI_CLUSTERS_SUPPRESSED);
            transaction.updateSync(getContentResolver(), AccountProvider.URI_TRANSACTIONS_SUPPRESSED);
        } else {
            // folder create result was null or key null
            transaction.setTransactionStatus(TransactionStatus.FOLDER_CREATION_FAILED);
            // Only the status changes here. The folder key stays empty, which is what sends a
            // later retry to handleRetryFolderCreationFailed.
            transaction.updateSync(getContentResolver(), AccountProvider.URI_TRANSACTIONS);
        }
    }

    /**
     * Retries a transaction depending on its status. Sent transactions are left alone.
     */
    private void retryTransaction(Transaction transaction) {
        logger.info("retryTransaction()");

        if (transaction == null) {
            logger.warning("Cannot retry transaction, transaction null");
        } else {

            // The cluster is reloaded from the database by the transaction's cluster id, because
            // the retry intent carries only the transaction.
            Cluster cluster = ClusterDBUtil.getClusterFromId(transaction.getClusterId(), getContentResolver());

            if (cluster == null) {
                logger.warning("Cannot retry transaction, cluster null");
            } else {

                switch (transaction.getTransactionStatus()) {
                    // A partial send does not reuse the old transaction. Its failed media are
                    // moved into a new transaction instead.
                    case PARTIAL_SEND:
                        sendNewTransactionForFailedMedia(transaction, cluster);
                        break;
                    case FOLDER_CREATION_FAILED:
                        // before we retry, try again to make the folder
                        handleRetryFolderCreationFailed(transaction, cluster);
                        break;
                    // A transaction that is already SENT is left untouched, so a duplicate retry
                    // request does nothing.
                    case SENT:
                        break;
                    default:
                        // Every other status, PROCESSING included, goes through
                        // handleRetryTransaction.
                        handleRetryTransaction(transaction, cluster);
                        break;
                }
            }
        }
    }

    private void handleRetryFolderCreationFailed(Transaction transaction, Cluster cluster) {
        logger.verbose("handleRetryFolderCreationFailed");

        // Loads the transaction's media from the database, because only the transaction travels in
        // the retry intent.
        List<Media> mediaList = MediaDBUtil.getMediaForTransactionId(transaction.getId(), getContentResolver());

        // 1. perform upload
        transaction.setTransactionStatus(TransactionStatus.PROCESSING);
        // The status is reset to PROCESSING before the upload, so if folder creation fails again,
        // getAndSetFolderKey sets it back to FOLDER_CREATION_FAILED.
        transaction.updateSync(getContentResolver(), AccountProvider.URI_TRANSACTIONS);

        // the upload should see that we do not have a folder key and try to create the folder
        uploadTransaction(transaction, cluster, mediaList);
    }

    /**
     * Chooses among three outcomes: with no folder key, upload again; with failed transfers,
     * upload again; with neither, skip uploading and go straight to sharing.
     */
    private void handleRetryTransaction(Transaction transaction, Cluster cluster) {
        logger.verbose("handleRetryTransaction");

        // 1. perform upload
        transaction.setTransactionStatus(TransactionStatus.PROCESSING);
        transaction.updateSync(getContentResolver(), AccountProvider.URI_TRANSACTIONS);

        // Copied into an ArrayList because ShareIntentService.startActionShareResources is given
        // this list below.
        ArrayList<Media> mediaList = new ArrayList<>(MediaDBUtil.getMediaForTransactionId(transaction.getId(), getContentResolver()));

        // If the transaction has no folder key, upload its media again (the upload creates the folder).
        if (transaction.getFolderKey() == null || transaction.getFolderKey().isEmpty()) {

            uploadTransaction(transaction, cluster, mediaList);

            return;

        }

        // Check if we had any transfers fail.
        List<FileTransfer> failedFileTransferList = FileTransferDBUtil.getFailedFileTransfersForTransactionId(transaction.getId(), getContentResolver());
        // Keeps only the media that have a failed transfer row for this transaction, in mediaList
        // order.
        List<Media> failedMedia = getFailedMediaInFileTransfers(mediaList, failedFileTransferList);

        // 2. if there are failed transfers, then upload again, else go to step 3
        if (failedMedia.size() > 0) {
            // The full media list is passed on purpose.
            // prepareFileTransfersForMediaAndTransactionId skips finished transfers, so only
            // unfinished media are queued again. For example, with five media and two failed, two
            // uploads are scheduled.
            uploadTransaction(transaction, cluster, mediaList);
        } else {
            // 3. attempt to share with the transaction's friends
            // get friends for transaction
            ArrayList<Friend> friendsList = new ArrayList<>(FriendDBUtil.getFriendsForTransactionId(transaction.getId(), getContentResolver()));

            // With every upload finished, the remaining step is sharing the folder's resources
            // with the transaction's friends.
            ShareIntentService.startActionShareResources(getApplicationContext(),
                    transaction,
                    mediaList,
                    friendsList,
                    transaction.getFolderKey());
        }
    }

    /**
     * The old transaction keeps its media that succeeded. The failed media leave it and go into a
     * fresh transaction for the same friends.
     */
    private void sendNewTransactionForFailedMedia(Transaction oldTransaction, Cluster cluster) {
        logger.verbose("sendNewTransactionForFailedMedia");

        ArrayList<Media> mediaList = new ArrayList<>(MediaDBUtil.getMediaForTransactionId(oldTransaction.getId(), getContentResolver()));

        // Get the file transfers for the failed transaction.
        List<FileTransfer> fileTransferList = FileTransferDBUtil.getFailedFileTransfersForTransactionId(oldTransaction.getId(), getContentResolver());

        // Get the media for the failed file transfers.
        List<Media> mediaListToShare = getFailedMediaInFileTransfers(mediaList, fileTransferList);

        // Get the old transaction's friends (if any).
        List<Friend> friendList = FriendDBUtil.getFriendsForTransactionId(oldTransaction.getId(), getContentResolver());

        // Only retry if the transaction has friends and some of its media failed.
        if (friendList.size() > 0 && mediaListToShare.size() > 0) {
            // The delete filters on media_id and the old transaction's id, so only the old
            // transaction's transaction_media and file_transfers rows for these media are removed.
            // It runs before createTransactionAndBeginUpload.
            removeMediaForTransaction(mediaListToShare, oldTransaction.getId());

            // This method takes care of new Transaction, TransactionMedia, TransactionFriend, and uploading for the media that failed to send earlier.
            createTransactionAndBeginUpload(cluster, mediaListToShare, friendList);
        }
    }

    /**
     * Returns each media that has at least one matching transfer, once only even if several
     * transfers match, keeping the order of mediaList. An empty transfer list gives an empty
     * result.
     */
    private List<Media> getFailedMediaInFileTransfers(List<Media> mediaList, List<FileTransfer> fileTransferList) {
        logger.info("getFailedMediaInFileTransfers()");

        List<Media> mediaListToShare = new ArrayList<>();

        for (Media media : mediaList) {
            for (FileTransfer fileTransfer : fileTransferList) {
                if (media.getId() == fileTransfer.getMediaId()) {
                    mediaListToShare.add(media);
                    break;
                }
            }
        }

        return mediaListToShare;
    }

    private void removeMediaForTransaction(List<Media> mediaList, long transactionId) {
        logger.info("removeMediaForTransaction()");

        // Builds one "?" per media id for the IN list. For three media the clause is "media_id IN
        // (?, ?, ?)" with three id strings, then the transaction id. The same argument array serves
        // both deletes. The only caller passes a non-empty list.
        String transactionMediaIdsToRemove[] = new String[mediaList.size() + 1];
        String placeholders = "";
        for (int i = 0; i < mediaList.size(); i++) {
            transactionMediaIdsToRemove[i] = String.valueOf(mediaList.get(i).getId());
            placeholders += "?";
            if (i < mediaList.size() - 1) {
                placeholders += ", ";
            }
        }
        transactionMediaIdsToRemove[mediaList.size()] = String.valueOf(transactionId);
        String whereStatementTransactionMedia = "media_id IN (" + placeholders + ") AND transaction_id = ?";
        String whereStatementFileTransfers = "media_id IN (" + placeholders + ") AND transaction_id = ?";

        // Both deletes go through the plain URIs rather than the _SUPPRESSED ones used for
        // inserts.
        getContentResolver().delete(AccountProvider.URI_TRANSACTION_MEDIA, whereStatementTransactionMedia, transactionMediaIdsToRemove);
        getContentResolver().delete(AccountProvider.URI_FILE_TRANSFERS, whereStatementFileTransfers, transactionMediaIdsToRemove);
    }

    /**
     * Sets attached to "0" on every cluster_friends row of the cluster, whatever its other columns
     * hold.
     */
    private void deselectFriendsForCluster(Cluster cluster) {
        logger.info("deselectFriendsForCluster()");

        ContentValues values = new ContentValues();
        values.put("attached", "0");

        String whereClause = "cluster_id = ?";
        String[] whereArgs = new String[]{String.valueOf(cluster.getId())};

        getContentResolver().update(
                AccountProvider.URI_CLUSTER_FRIENDS_SUPPRESSED,
                values,
                whereClause,
                whereArgs
        );
    }

    /**
     * Removes only the link rows in cluster_friends, leaving the friend records themselves in
     * place. It runs before deselectFriendsForCluster, so only the links that remain get cleared.
     */
    private void deleteNonSuggestedFriendsForCluster(Cluster cluster) {
        logger.info("deleteNonSuggestedFriendsForCluster()");

        String whereClause = "cluster_id = ? AND suggested = ?";

        String[] whereArgs = new String[]{
                String.valueOf(cluster.getId()),
                "1" // suggested = 1
        };

        // we only want to delete the relationships between cluster and friend
        getContentResolver().delete(
                AccountProvider.URI_CLUSTER_FRIENDS_SUPPRESSED,
                whereClause,
                whereArgs);

    }

    /**
     * Returns null when the request throws MediaFireException. A returned response may still lack
     * a folder key, which getAndSetFolderKey checks.
     */
    private FolderCreateResponse createFolder(Cluster cluster) {
        logger.info("createFolder()");

        FolderCreateResponse response = null;

        LinkedHashMap<String, Object> params = new LinkedHashMap<>();

        // do not allow a duplicate folder name
        params.put("allow_duplicate_name", "no");
        // set the foldername
        params.put("foldername", (cluster.getTitle() + "-" + cluster.getSubtitle() + "-" + System.currentTimeMillis() /* unique */));

        try {
            MediaFireApiRequest request = new MFApiRequest("/folder/create.php", params, null, null);
            // Sent as a session request through the application's shared MediaFire client, and
            // parsed into FolderCreateResponse.
            response = PoolApplication.getMediaFireClient().sessionRequest(request, FolderCreateResponse.class);
        } catch (MediaFireException e) {
            e.printStackTrace();
            logger.error("MediaFireException while calling FolderApi.create(): " + e.getMessage());
        }

        return response;
    }

    /**
     * Builds an UPLOAD transfer at progress 0 with status UPLOAD_QUEUED, without saving it. The
     * only caller inserts it right after.
     */
    private FileTransfer createFileTransfer(long mediaId, long transactionId) {
        logger.info("createFileTransfer()");

        FileTransfer.Builder fileTransferBuilder = new FileTransfer.Builder(TransferType.UPLOAD, mediaId, transactionId);
        fileTransferBuilder.transferProgress(0);
        fileTransferBuilder.transferStatus(TransferStatus.UPLOAD_QUEUED);

        return fileTransferBuilder.build();
    }
}
