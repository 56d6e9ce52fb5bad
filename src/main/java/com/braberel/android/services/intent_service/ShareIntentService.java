/*
 * Shares a card's uploaded media with a list of friends through the share_resources API call and
 * records the outcome on the card's transaction. A caller queues the work with
 * startActionShareResources, which packs the transaction, media, friends and folder key into an
 * intent, and onHandleIntent unpacks them on the worker thread. handleActionShareResource loads
 * the card's cluster, pairs the media with the transaction's finished file transfers, and builds a
 * Gson JSON message from the cluster's title, subtitle and average date plus one attachment per
 * pair. shareResources sends the request, then sets the transaction status, saves it with
 * updateSync and broadcasts failures; on success it also marks newly shared friends as invited.
 */
package com.braberel.android.services.intent_service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.braberel.android.PoolApplication;
import com.braberel.android.R;
import com.braberel.android.api_custom.data_models.Attachment;
import com.braberel.android.broadcast_receivers.ShareStatusBroadcastReceiver;
import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.database.account.BroadcastType;
import com.braberel.android.database.account.Cluster;
import com.braberel.android.database.account.FileTransfer;
import com.braberel.android.database.account.Friend;
import com.braberel.android.database.account.Media;
import com.braberel.android.database.account.TemplateType;
import com.braberel.android.database.account.Transaction;
import com.braberel.android.database.account.TransactionStatus;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.util.AnalyticsUtil;
import com.braberel.android.util.FormattingUtil;
import com.braberel.android.util.database_query.ClusterDBUtil;
import com.braberel.android.util.database_query.FileTransferDBUtil;
import com.google.gson.Gson;
import com.mediafire.sdk.MFApiRequest;
import com.mediafire.sdk.MediaFireApiRequest;
import com.mediafire.sdk.MediaFireException;
import com.mediafire.sdk.response_models.ApiResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * This service organizes a card by that of {@link com.braberel.android.database.account.Cluster}, {@link Media}, {@link Friend}
 * and starts the process of sharing the card to friends.
 * See {@link #startActionShareResources(android.content.Context, com.braberel.android.database.account.Transaction, java.util.ArrayList, java.util.ArrayList,
 * String)} to start the service.
 */
public class ShareIntentService extends IntentService {
    private static final String TAG = ShareIntentService.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    /**
     * The action and extra keys tie startActionShareResources to onHandleIntent; an intent with
     * any other action is logged and otherwise ignored.
     */
    private static final String ACTION_SHARE_RESOURCE = "com.braberel.android.services.action.SHARE_RESOURCE";
    private static final String EXTRA_PARCELABLE_TRANSACTION = "com.braberel.android.services.extras.EXTRA_PARCELABLE_TRANSACTION";
    private static final String EXTRA_PARCELABLE_ARRAY_LIST_MEDIA = "com.braberel.android.services.extras.PARCELABLE_ARRAY_LIST_MEDIA";
    private static final String EXTRA_PARCELABLE_ARRAY_LIST_FRIEND = "com.braberel.android.services.extras.PARCELABLE_ARRAY_LIST_FRIEND";
    private static final String EXTRA_STRING_FOLDER_KEY = "com.braberel.android.services.extras.STRING_FOLDER_KEY";

    public ShareIntentService() {
        super("ShareIntentService");
    }

    /**
     * Starts this service to share the given media to the given friends. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionShareResources(Context context, Transaction transaction, ArrayList<Media> media, ArrayList<Friend> friendList, String folderKey) {
        Intent intent = new Intent(context.getApplicationContext(), ShareIntentService.class);
        intent.setAction(ACTION_SHARE_RESOURCE);
        intent.putExtra(EXTRA_PARCELABLE_TRANSACTION, transaction);
        intent.putParcelableArrayListExtra(EXTRA_PARCELABLE_ARRAY_LIST_MEDIA, media);
        intent.putParcelableArrayListExtra(EXTRA_PARCELABLE_ARRAY_LIST_FRIEND, friendList);
        intent.putExtra(EXTRA_STRING_FOLDER_KEY, folderKey);
        // IntentService queues requests and handles them one at a time on its worker thread, in
        // the order they were started.
        context.getApplicationContext().startService(intent);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        logger.debug("onHandleIntent()");
        if (intent != null) {
            final String action = intent.getAction();
            logger.debug("onHandleIntent() received action: " + action);

            // handleActionShareResource reads the transaction and iterates both lists, so each of
            // these extras must be present in the intent.
            if (ACTION_SHARE_RESOURCE.equals(action)) {
                Transaction transaction = intent.getParcelableExtra(EXTRA_PARCELABLE_TRANSACTION);
                ArrayList<Friend> friends = intent.getParcelableArrayListExtra(EXTRA_PARCELABLE_ARRAY_LIST_FRIEND);
                ArrayList<Media> media = intent.getParcelableArrayListExtra(EXTRA_PARCELABLE_ARRAY_LIST_MEDIA);
                String folderKey = intent.getStringExtra(EXTRA_STRING_FOLDER_KEY);
                handleActionShareResource(transaction, media, friends, folderKey);
            }
        }
        logger.debug("service finished task");
    }

    /**
     * Every failure path sets a status, saves the transaction with updateSync and sends the
     * failure broadcast, whether the share stops here or later in shareResources.
     */
    private void handleActionShareResource(Transaction transaction, ArrayList<Media> mediaList, ArrayList<Friend> friendList, String folderKey) {

        // A cluster id with no matching row ends the share before any network call, with status
        // SHARE_RESOURCES_FAILED.
        Cluster cluster = ClusterDBUtil.getClusterFromId(transaction.getClusterId(), getContentResolver());
        if (cluster == null) {
            logger.verbose("handleActionShareResource cluster == null");
            transaction.setTransactionStatus(TransactionStatus.SHARE_RESOURCES_FAILED);
            transaction.updateSync(getContentResolver(), AccountProvider.URI_TRANSACTIONS);
            ShareStatusBroadcastReceiver.sendBroadcastTransactionFailed(ShareIntentService.this, transaction);

        } else {
            // Contact keys are collected in friend order and later joined into the comma-separated
            // contacts parameter.
            List<String> contactKeys = new ArrayList<>();
            for (Friend friend : friendList) {
                contactKeys.add(friend.getContactKey());
            }

            // Only media whose upload finished for this transaction can be attached; if there are
            // none, the status becomes UNSUCCESSFUL_MEDIA and no request is sent.
            List<FileTransferMedia> fileTransferMediaList = getFinishedFileTransferMediaForTransactionId(transaction.getId(), mediaList);
            if (fileTransferMediaList.isEmpty()) {
                logger.verbose("handleActionShareResource successfulMedia.isEmpty()");
                transaction.setTransactionStatus(TransactionStatus.UNSUCCESSFUL_MEDIA);
                transaction.updateSync(getContentResolver(), AccountProvider.URI_TRANSACTIONS);
                ShareStatusBroadcastReceiver.sendBroadcastTransactionFailed(ShareIntentService.this, transaction);

            } else {
                String commaSeparatedListOfContactKeys = FormattingUtil.getCommaSeparatedList(contactKeys);
                List<Attachment> attachmentList = makeAttachmentListFromFileTransfersAndMedia(fileTransferMediaList);
                String title = cluster.getTitle();
                String subtitle = cluster.getSubtitle();
                long date = cluster.getAverageDate();
                String jsonMessage = makeJsonStringMessageTemplate(title, subtitle, date, folderKey, attachmentList);

                // LinkedHashMap keeps the parameters in the order they are put here; the folder
                // key is sent as the resources value and also appears inside the message JSON.
                LinkedHashMap<String, Object> query = new LinkedHashMap<>();
                query.put("resources", folderKey);
                query.put("contacts", commaSeparatedListOfContactKeys);
                query.put("send_notification", "yes");
                query.put("broadcast_class", BroadcastType.SHARE.getType());
                query.put("message", jsonMessage);
                query.put("message_template", "composite");

                // The last argument is true only when every given media got a pair; for example,
                // three media with two matching finished transfers gives 3 == 2, which is false,
                // so a successful call then ends as PARTIAL_SEND.
                shareResources(query, transaction, friendList, mediaList.size() == fileTransferMediaList.size());
            }

        }
    }

    /**
     * The request blocks on the service's worker thread; both an API error response and a
     * MediaFireException lead to SHARE_RESOURCES_FAILED with a failure broadcast.
     */
    private void shareResources(LinkedHashMap<String, Object> query, Transaction transaction, List<Friend> friendList, boolean allMediaSuccessful) {
        try {
            MediaFireApiRequest request = new MFApiRequest("/device/share_resources.php", query, null, null);

            ApiResponse response = PoolApplication.getMediaFireClient().sessionRequest(request, ApiResponse.class);
            if (response.hasError()) {
                logger.error("api error while trying to share resource: " + response.getMessage());
                transaction.setTransactionStatus(TransactionStatus.SHARE_RESOURCES_FAILED);
                transaction.updateSync(getContentResolver(), AccountProvider.URI_TRANSACTIONS);
                ShareStatusBroadcastReceiver.sendBroadcastTransactionFailed(ShareIntentService.this, transaction);

            } else {
                // Friends are marked invited only after the server accepts the share, so a failed
                // request leaves their invited flag unchanged.
                logger.verbose("handleActionShareResource success");
                // if friend is first time invited to pool through sharing through card tap
                updateSharedToFriends(friendList);
                // Full success saves SENT with no broadcast, while a partial send saves
                // PARTIAL_SEND and still goes out through the failure broadcast.
                if (allMediaSuccessful) {
                    transaction.setTransactionStatus(TransactionStatus.SENT);
                    transaction.updateSync(getContentResolver(), AccountProvider.URI_TRANSACTIONS);
                } else {
                    // not all media was sent successfully, set transaction status to partial_sent
                    transaction.setTransactionStatus(TransactionStatus.PARTIAL_SEND);
                    transaction.updateSync(getContentResolver(), AccountProvider.URI_TRANSACTIONS);
                    ShareStatusBroadcastReceiver.sendBroadcastTransactionFailed(ShareIntentService.this, transaction);
                }
            }
        } catch (MediaFireException e) {
            logger.error("exception while trying to share resource: " + e.getMessage());
            transaction.setTransactionStatus(TransactionStatus.SHARE_RESOURCES_FAILED);
            transaction.updateSync(getContentResolver(), AccountProvider.URI_TRANSACTIONS);
            ShareStatusBroadcastReceiver.sendBroadcastTransactionFailed(ShareIntentService.this, transaction);
        }
    }

    private void updateSharedToFriends(List<Friend> friendList) {
        for (Friend friend : friendList) {
            // Only friends who are neither already invited nor pool users qualify; each one logs
            // an analytics event and gets its own row update.
            if (!friend.isInvited() && !friend.isPoolUser()) {
                // user has shared photo by way of card tab; mark the friend as invited
                AnalyticsUtil.logInvitedFriendFirstTimeByCardShareAutomatically();
                setFriendAsInvited(friend.getId());
            }
        }
    }

    /**
     * Sets the invited column to "1" for the single row whose _id matches, passing the id as a
     * bound selection argument rather than inside the clause string.
     */
    private void setFriendAsInvited(long friendId) {
        ContentValues values = new ContentValues();
        values.put("invited", "1");

        final String selectionClause = "_id = ?";
        final String selectionArg = String.valueOf(friendId);

        getContentResolver().update(AccountProvider.URI_FRIENDS, values, selectionClause, new String[]{selectionArg});
    }

    /**
     * Pairs come from comparing each finished transfer's media id with every media id: a transfer
     * whose media is not in the list is dropped, and a media matched by two transfers yields two
     * pairs. The result follows the order of the transfer list.
     */
    private List<FileTransferMedia> getFinishedFileTransferMediaForTransactionId(long transactionId, List<Media> mediaList) {
        List<FileTransferMedia> fileTransferMediaList = new ArrayList<>();
        List<FileTransfer> fileTransferList = FileTransferDBUtil.getFinishedFileTransfersForTransactionId(transactionId, getContentResolver());

        for (FileTransfer fileTransfer : fileTransferList) {
            for (Media media : mediaList) {
                if (fileTransfer.getMediaId() == media.getId()) {
                    fileTransferMediaList.add(new FileTransferMedia(fileTransfer, media));
                }
            }
        }

        return fileTransferMediaList;
    }

    /**
     * Each pair becomes one attachment carrying the transfer's quick key and the media's creation
     * date, SHA-256 hash and media type enum name.
     */
    private List<Attachment> makeAttachmentListFromFileTransfersAndMedia(List<FileTransferMedia> fileTransferMediaList) {
        logger.debug("makeAttachmentListFromFileTransfersAndMedia()");
        List<Attachment> attachments = new ArrayList<>();
        for (FileTransferMedia fileTransferMedia : fileTransferMediaList) {
            String quickKey = fileTransferMedia.fileTransfer.getQuickKey();
            long date = fileTransferMedia.media.getCreatedDate();
            String hash = fileTransferMedia.media.getSha256Hash();
            String type = fileTransferMedia.media.getMediaType().name();
            Attachment attachment = new Attachment(quickKey, "1", date, hash, type);
            attachments.add(attachment);
        }

        return attachments;
    }

    private String makeJsonStringMessageTemplate(String title, String subtitle, long date, String folderKey, List<Attachment> attachmentList) {
        MessageTemplate messageTemplate = new MessageTemplate(title, subtitle, date, folderKey, attachmentList);
        String json = messageTemplate.toJson();
        logger.debug("makeJsonStringMessageTemplate() - made json: " + json);
        return json;
    }

    /**
     * Holds a finished transfer together with its media, so the attachment builder can read the
     * quick key from one and the metadata from the other.
     */
    private class FileTransferMedia {
        private FileTransfer fileTransfer;
        private Media media;

        FileTransferMedia(FileTransfer fileTransfer, Media media) {
            this.fileTransfer = fileTransfer;
            this.media = media;
        }
    }

    /**
     * Gson serializes the whole object, so its fields and values make up the message JSON; the
     * unused-warning suppression covers fields that are read only through serialization.
     */
    @SuppressWarnings("unused")
    private class MessageTemplate {
        private String template;
        private String title;
        private String subtitle;
        private String date;
        private String folderkey;
        private List<Attachment> attachments;
        private PushNotification pushNotification;

        /**
         * A null title or subtitle becomes an empty string, the date is stored as its decimal
         * string, and the notification text is built from the attachment count.
         */
        public MessageTemplate(String title, String subtitle, long date, String folderkey, List<Attachment> attachments) {
            this.template = TemplateType.DEFAULT.getType();
            // empty strings instead of null values
            this.title = title == null ? "" : title;
            this.subtitle = subtitle == null ? "" : subtitle;
            this.date = String.valueOf(date);
            this.folderkey = folderkey;
            this.attachments = attachments;
            // The attachment list must not be null, because its size is read here.
            this.pushNotification = new PushNotification(attachments.size());
        }

        public String toJson() {
            return new Gson().toJson(this);
        }
    }

    /**
     * As an inner class it reads the service's resources and formats push_notification_body with
     * the attachment count as its argument; for example, two attachments pass "2".
     */
    private class PushNotification {
        public String body;

        public PushNotification(String what) {
            body = getResources().getString(R.string.push_notification_body, what);
        }

        public PushNotification(int size) {
            this(String.valueOf(size));
        }

        public String toJson() {
            return new Gson().toJson(this);
        }
    }
}
