/*
 * Turns MediaFire files shared in a cluster into Android DownloadManager downloads and records
 * each step in the account content provider. For a new cluster, handleDownloadCluster inserts an
 * incoming Transaction, its TransactionFriend link, and one TransactionMedia plus one FileTransfer
 * row per Media, then runs downloadMedia on each pair. A retry reloads the transaction's failed
 * FileTransfer rows and runs the same downloadMedia on them. downloadMedia asks the get_links API
 * for a direct link by quick key and enqueues it, and once every item is handled the transaction
 * becomes SAVED, or SAVE_FAILURE if any transfer failed.
 */
package com.braberel.android.services.intent_service;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.braberel.android.PoolApplication;
import com.braberel.android.broadcast_receivers.SendClusterReceiver;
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
import com.braberel.android.util.database_query.FileTransferDBUtil;
import com.braberel.android.util.database_query.MediaDBUtil;
import com.mediafire.sdk.MFApiRequest;
import com.mediafire.sdk.MediaFireApiRequest;
import com.mediafire.sdk.MediaFireException;
import com.mediafire.sdk.response_models.data_models.LinkModel;
import com.mediafire.sdk.response_models.file.FileGetLinksResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class DownloadIntentService extends IntentService {
    private static final String TAG = DownloadIntentService.class.getSimpleName();

    /**
     * The action strings select the handler in onHandleIntent; both builders set this class as the
     * component, so these intents are routed here by class.
     */
    private static final String ACTION_DOWNLOAD_CLUSTER = "com.braberel.android.services.intent_service.action.DOWNLOAD_CLUSTER";
    private static final String ACTION_RETRY = "com.braberel.android.services.intent_service.action.ACTION_RETRY";

    /**
     * Extra keys for the parcelled arguments; getDownloadIntent and startActionRetryTransaction
     * write them and onHandleIntent reads them back under the same keys.
     */
    private static final String EXTRA_PARCELABLE_LIST_MEDIA = "com.braberel.android.services.intent_service.extras.LIST_MEDIA";
    private static final String EXTRA_PARCELABLE_CLUSTER = "com.braberel.android.services.intent_service.extras.CLUSTER";
    private static final String EXTRA_PARCELABLE_FRIEND = "com.braberel.android.services.intent_service.extras.FRIEND";
    private static final String EXTRA_PARCELABLE_TRANSACTION = "com.braberel.android.services.intent_service.extras.TRANSACTION";

    public static final String DOWNLOAD_DIRECTORY = Environment.DIRECTORY_PICTURES + "/Pool";
    public static final String OLD_DOWNLOAD_DIRECTORY = Environment.DIRECTORY_DCIM + "/Pool";

    private final AppLogger logger = new AppLogger(TAG);

    /**
     * The name given to super is the name of the IntentService worker thread, which handles queued
     * intents one at a time.
     */
    public DownloadIntentService() {
        super("DownloadCardIntentService");
    }

    /**
     * Builds an intent for this service that downloads the given media of a
     * cluster shared by the given friend.
     */
    public static Intent getDownloadIntent(Context context, Cluster cluster, ArrayList<Media> media, Friend friend) {
        // Unlike startActionRetryTransaction, this only returns the intent and leaves starting the
        // service to the caller.
        Intent intent = new Intent(context, DownloadIntentService.class);
        intent.setAction(ACTION_DOWNLOAD_CLUSTER);
        intent.putExtra(EXTRA_PARCELABLE_CLUSTER, cluster);
        intent.putParcelableArrayListExtra(EXTRA_PARCELABLE_LIST_MEDIA, media);
        intent.putExtra(EXTRA_PARCELABLE_FRIEND, friend);

        return intent;
    }

    /**
     * Queues a retry of the transaction's failed transfers; IntentService runs it after any intent
     * it is already handling.
     */
    public static void startActionRetryTransaction(Context context, Transaction transaction) {
        Intent intent = new Intent(context, DownloadIntentService.class);
        intent.setAction(ACTION_RETRY);
        intent.putExtra(EXTRA_PARCELABLE_TRANSACTION, transaction);
        context.startService(intent);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        logger.debug("onHandleIntent()");
        // A null intent, a null action or an unknown action is ignored.
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case ACTION_DOWNLOAD_CLUSTER:
                    Cluster cluster = intent.getParcelableExtra(EXTRA_PARCELABLE_CLUSTER);
                    ArrayList<Media> media = intent.getParcelableArrayListExtra(EXTRA_PARCELABLE_LIST_MEDIA);
                    Friend friend = intent.getParcelableExtra(EXTRA_PARCELABLE_FRIEND);
                    // The cluster and friend extras must be present, because handleDownloadCluster
                    // reads their ids without a null check.
                    handleDownloadCluster(cluster, media, friend);

                    // This is called only after every item has been queued or has failed, so any
                    // wake lock taken for this intent through SendClusterReceiver lasts for the
                    // whole pass; the retry branch makes no such call.
                    SendClusterReceiver.completeWakefulIntent(intent);
                    break;
                case ACTION_RETRY:
                    Transaction transaction = intent.getParcelableExtra(EXTRA_PARCELABLE_TRANSACTION);
                    handleRetryTransaction(transaction);
                    break;
            }
        }
    }

    /**
     * Re-runs only the transfers the database reports as failed for this transaction, and leaves
     * successful ones alone. The final status therefore reflects only the retried items, and with
     * no failed transfers both loops do nothing and the transaction ends SAVED.
     */
    private void handleRetryTransaction(Transaction transaction) {
        // Get all the failed file transfers
        List<FileTransfer> failedFileTransfers = FileTransferDBUtil.getFailedFileTransfersForTransactionId(transaction.getId(), getContentResolver());

        // The transaction shows PROCESSING before any transfer is touched; the outcome overwrites
        // it at the end.
        transaction.setTransactionStatus(TransactionStatus.PROCESSING);
        transaction.updateSync(getContentResolver(), AccountProvider.URI_TRANSACTIONS);

        // Mark them as retrying
        for (FileTransfer fileTransfer : failedFileTransfers) {
            // Every retried transfer moves to DOWNLOAD_PENDING before the first one starts, so the
            // later ones read as queued while earlier ones run.
            fileTransfer.setTransferStatus(TransferStatus.DOWNLOAD_PENDING);
            fileTransfer.updateSync(getContentResolver(), AccountProvider.URI_FILE_TRANSFERS_SUPPRESSED);
        }

        // Download the media
        boolean hasFailure = false;
        for(FileTransfer fileTransfer : failedFileTransfers) {
            // The quick key comes from the TransactionMedia row for this transfer's media id, and
            // downloadMedia also stores the DownloadManager id on that row.
            TransactionMedia transactionMedia = MediaDBUtil.getTransactionMediaFromId(fileTransfer.getMediaId(), getContentResolver());
            downloadMedia(transactionMedia, fileTransfer);

            // downloadMedia sets the status on this same FileTransfer object, so it can be read
            // back here. For example, three retries with one failing leave hasFailure true and the
            // transaction at SAVE_FAILURE.
            if (fileTransfer.getTransferStatus().equals(TransferStatus.DOWNLOAD_FAILURE)) {
                hasFailure = true;
            }
        }

        // Update the transaction status
        if (hasFailure) {
            transaction.setTransactionStatus(TransactionStatus.SAVE_FAILURE);
        } else {
            transaction.setTransactionStatus(TransactionStatus.SAVED);
        }

        transaction.updateSync(getContentResolver(), AccountProvider.URI_TRANSACTIONS);
    }

    /**
     * Records a new incoming share of type SAVED, stamped with the current time and starting as
     * NEW, then downloads each of its media items. Rows are written in dependency order: the
     * transaction first, then the friend link and the per-media rows, which use the transaction id
     * read after that insert.
     */
    private void handleDownloadCluster(final Cluster cluster, final ArrayList<Media> mediaList, final Friend sendingFriend) {
        Transaction.Builder transactionBuilder = new Transaction.Builder(cluster.getId(), System.currentTimeMillis(), ShareDirection.INCOMING, ShareType.SAVED);
        transactionBuilder.transactionStatus(TransactionStatus.NEW);
        Transaction transaction = transactionBuilder.build();
        transaction.insertSync(getContentResolver(), AccountProvider.URI_TRANSACTIONS_SUPPRESSED);

        TransactionFriend transactionFriend = new TransactionFriend(transaction.getId(), sendingFriend.getId());
        transactionFriend.insertSync(getContentResolver(), AccountProvider.URI_TRANSACTION_FRIENDS_SUPPRESSED);

        // Each Media yields one TransactionMedia and one FileTransfer, all inserted before any
        // download begins; an empty list gives no containers, and the transaction ends SAVED.
        List<DownloadContainer> downloadContainerList = prepareDownloadsForMediaList(mediaList, transaction.getId());

        // Once all child rows exist, the transaction is written again through URI_TRANSACTIONS,
        // not the suppressed URI used for its insert.
        transaction.updateSync(getContentResolver(), AccountProvider.URI_TRANSACTIONS);

        // Download the items
        boolean hasFailure = false;
        for(DownloadContainer downloadContainer : downloadContainerList) {
            downloadMedia(downloadContainer.transactionMedia, downloadContainer.fileTransfer);

            // One failed item is enough to mark the whole transaction SAVE_FAILURE; items that
            // succeeded keep their own successful status.
            if (downloadContainer.fileTransfer.getTransferStatus().equals(TransferStatus.DOWNLOAD_FAILURE)) {
                hasFailure = true;
            }
        }

        // Transaction item status update
        if (hasFailure) {
            transaction.setTransactionStatus(TransactionStatus.SAVE_FAILURE);
        } else {
            transaction.setTransactionStatus(TransactionStatus.SAVED);
        }
        transaction.updateSync(getContentResolver(), AccountProvider.URI_TRANSACTIONS);
    }

    /**
     * Media are handled in list order, and each container pairs the FileTransfer and the
     * TransactionMedia made for the same media, so the download loop works on the objects it later
     * checks. Both rows copy the media's quick key, and downloadMedia later reads it from the
     * TransactionMedia for the link lookup.
     */
    private List<DownloadContainer> prepareDownloadsForMediaList(final List<Media> mediaList, final long transactionId) {
        List<DownloadContainer> downloadContainerList = new ArrayList<>();
        // Insert all the transaction media and file transfers
        for (Media media : mediaList) {
            // Create a transaction media item
            TransactionMedia transactionMedia = new TransactionMedia(transactionId, media.getId());
            transactionMedia.setQuickKey(media.getQuickKey());
            transactionMedia.insertSync(getContentResolver(), AccountProvider.URI_TRANSACTION_MEDIA_SUPPRESSED);

            // Create a file transfer item
            FileTransfer fileTransfer = new FileTransfer.Builder(TransferType.DOWNLOAD, media.getId(), transactionId).transferStatus(TransferStatus.DOWNLOAD_PENDING).quickKey(media.getQuickKey()).build();
            fileTransfer.insertSync(getContentResolver(), AccountProvider.URI_FILE_TRANSFERS);

            // Save it to the list
            downloadContainerList.add(new DownloadContainer(fileTransfer, transactionMedia));
        }

        return downloadContainerList;
    }

    /**
     * Moves one item through the FileTransfer states: RUNNING while the link is fetched, then
     * FAILURE if no link comes back or the request cannot be built, and otherwise SUCCESSFUL.
     * SUCCESSFUL here means DownloadManager accepted the request, not that the file has finished
     * downloading.
     */
    private void downloadMedia(TransactionMedia transactionMedia, FileTransfer fileTransfer) {
        fileTransfer.setTransferStatus(TransferStatus.DOWNLOAD_RUNNING);
        // RUNNING is stored before the network call, so the row reads as running for as long as
        // the link lookup takes.
        fileTransfer.updateSync(getContentResolver(), AccountProvider.URI_FILE_TRANSFERS);

        String downloadLink = getDownloadUriForQuickKey(transactionMedia.getQuickKey());

        if (downloadLink == null) {
            fileTransfer.setTransferStatus(TransferStatus.DOWNLOAD_FAILURE);
            fileTransfer.updateSync(getContentResolver(), AccountProvider.URI_FILE_TRANSFERS);
        } else {
            long downloadId = enqueueDownloadWithDownloadManager(Uri.parse(downloadLink));
            // -1 is the value enqueueDownloadWithDownloadManager returns when building the request
            // threw.
            if (downloadId == -1) {
                fileTransfer.setTransferStatus(TransferStatus.DOWNLOAD_FAILURE);
                fileTransfer.updateSync(getContentResolver(), AccountProvider.URI_FILE_TRANSFERS);
            } else {
                // The DownloadManager id is kept on the TransactionMedia row before the transfer
                // is marked successful.
                transactionMedia.setDownloadManagerId(downloadId);
                transactionMedia.updateSync(getContentResolver(), AccountProvider.URI_TRANSACTION_MEDIA_SUPPRESSED);

                fileTransfer.setTransferStatus(TransferStatus.DOWNLOAD_SUCCESSFUL);
                fileTransfer.updateSync(getContentResolver(), AccountProvider.URI_FILE_TRANSFERS);
            }
        }
    }

    /**
     * Calls the MediaFire file/get_links endpoint through the application's session client to get
     * a direct download link. Returns null when the API reports an error, when no links come back,
     * or when a MediaFireException is thrown; otherwise it returns the direct link of the first
     * LinkModel only.
     */
    private String getDownloadUriForQuickKey(final String quickKey) {
        String downloadUri = null;

        // LinkedHashMap keeps the parameters in insertion order, link_type then quick_key.
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("link_type", "direct_download");
        params.put("quick_key", quickKey);
        try {
            MediaFireApiRequest request = new MFApiRequest("/file/get_links.php", params, null, null);
            // Any exception other than MediaFireException is not caught here and passes up to
            // downloadMedia's caller.
            FileGetLinksResponse response = PoolApplication.getMediaFireClient().sessionRequest(request, FileGetLinksResponse.class);

            if (response.hasError()) {
                logger.warning("api error: "+ response.getMessage()+" ("+response.getError()+")");
            } else {
                LinkModel[] links = response.getLinks();
                if (links != null && links.length != 0) {
                    LinkModel link = links[0];
                    downloadUri = link.getDirectDownloadLink();
                }
            }
        } catch (MediaFireException e) {
            e.printStackTrace();
            logger.error("MediaFireException while trying to get links for quick keys: "+e+", "+e.getMessage());
        }

        return downloadUri;
    }

    /**
     * Queues a public download into Pictures/Pool, named after the URI's last path segment, and
     * returns DownloadManager's id, or -1 if IllegalArgumentException is thrown. For example, a
     * link whose path ends in photo.jpg is saved as Pictures/Pool/photo.jpg with the title
     * photo.jpg, and its description holds the link's host.
     */
    private long enqueueDownloadWithDownloadManager(final Uri uri) {
        logger.debug("enqueueDownloadWithDownloadManager()");
        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        long downloadId;
        try {
            // The Request constructor throws IllegalArgumentException for URIs that are not http
            // or https, and the catch turns that into -1.
            DownloadManager.Request request = new DownloadManager.Request(uri);
            String filename = uri.getLastPathSegment();
            // The directory type must be a standard one (Android 10+), so "Pool" goes in the sub path.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "Pool/" + filename);
            request.setTitle(filename);
            request.setDescription("from: "+uri.getAuthority());
            // Lets the media scanner index the finished file so it appears in media collections.
            request.allowScanningByMediaScanner();

            downloadId = dm.enqueue(request);
        } catch (IllegalArgumentException e) {
            logger.error("Invalid uri ("+uri+") - IllegalArgumentException: "+e.getMessage());
            downloadId = -1;
        }
        return downloadId;
    }

    /**
     * Plain holder. Its fields are references to the same row objects, so status changes that
     * downloadMedia makes are visible through the container.
     */
    private static class DownloadContainer {

        FileTransfer fileTransfer;
        TransactionMedia transactionMedia;

        DownloadContainer(FileTransfer fileTransfer, TransactionMedia transactionMedia) {
            this.fileTransfer = fileTransfer;
            this.transactionMedia = transactionMedia;
        }

    }
}
