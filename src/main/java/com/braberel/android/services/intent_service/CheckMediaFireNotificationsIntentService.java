/*
 * Fetches share notifications from the MediaFire notifications API and turns those sent by known
 * friends into pending incoming cards (clusters) with their image media. A peek-cache intent first
 * calls peek_cache to learn the unread and total counts. It then calls get_cache for either all
 * notifications (the first time) or only the unread ones, and stores each as a notifications row.
 * Next it reads back every row whose incoming_card_created column is 0 and builds a cluster and
 * its media from the row's JSON message template. The "secure_key_received_initial_cache"
 * preference and that column are the state shared between runs.
 */
package com.braberel.android.services.intent_service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.braberel.android.PoolApplication;
import com.braberel.android.api_custom.NotificationsGetCacheResponse;
import com.braberel.android.api_custom.data_models.Attachment;
import com.braberel.android.api_custom.data_models.MediaFireNotification;
import com.braberel.android.api_custom.data_models.MessageTemplate;
import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.database.account.BroadcastType;
import com.braberel.android.database.account.Cluster;
import com.braberel.android.database.account.GetCacheResult;
import com.braberel.android.database.account.Media;
import com.braberel.android.database.account.MediaType;
import com.braberel.android.database.account.ShareDirection;
import com.braberel.android.database.account.ShareType;
import com.braberel.android.database.account.TemplateType;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.util.AnalyticsUtil;
import com.braberel.android.util.AppSharedPreferencesUtil;
import com.braberel.android.util.CursorUtil;
import com.braberel.android.util.database_query.FriendDBUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mediafire.sdk.MFApiRequest;
import com.mediafire.sdk.MediaFireApiRequest;
import com.mediafire.sdk.MediaFireException;
import com.mediafire.sdk.response_models.notifications.NotificationsPeekCacheResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * IntentService handles one intent at a time on its worker thread, so the blocking network
 * requests and content resolver calls below run in sequence.
 */
public class CheckMediaFireNotificationsIntentService extends IntentService {

    private static final String TAG = CheckMediaFireNotificationsIntentService.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    /**
     * onHandleIntent acts only on this action; a null intent or any other action just logs and
     * returns.
     */
    private static final String ACTION_PEEK_CACHE = "com.braberel.android.services.action.PEEK_CACHE";

    public CheckMediaFireNotificationsIntentService() {
        super("CheckMediaFireNotificationsIntentService");
    }

    /**
     * Starts this service to peek the notification cache. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startServiceActionPeekCache(Context context) {
        Intent intent = new Intent(context, CheckMediaFireNotificationsIntentService.class);
        intent.setAction(ACTION_PEEK_CACHE);
        context.startService(intent);
    }

    /**
     * Builds the same intent as startServiceActionPeekCache but returns it without starting the
     * service, so the caller decides how it is delivered.
     */
    public static Intent getIntentActionPeekCache(Context context) {
        Intent intent = new Intent(context, CheckMediaFireNotificationsIntentService.class);
        intent.setAction(ACTION_PEEK_CACHE);
        return intent;
    }

    @Override
    public void onHandleIntent(Intent intent) {
        logger.debug("onHandleIntent intent: " + intent);
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_PEEK_CACHE.equals(action)) {
                // peekCache runs first so that rows it inserts, which start with the flag false,
                // are already in the table when createIncomingCards queries for unprocessed rows.
                peekCache();
                createIncomingCards();
            }
        }
        logger.debug("service finished work");
    }

    private void peekCache() {
        NotificationsPeekCacheResponse peekCacheResponse = getPeekCacheResponse();

        // Null when the request threw a MediaFireException in getPeekCacheResponse; in that case
        // nothing is fetched and the initial-cache flag is left as it was.
        if (peekCacheResponse != null) {
            if (peekCacheResponse.hasError()) {
                logger.warning("api error: "+peekCacheResponse.getMessage()+" ("+peekCacheResponse.getError()+")");
            } else {
                // We have a valid response!
                boolean receivedInitialCache = AppSharedPreferencesUtil.getBoolean("secure_key_received_initial_cache", false);

                // These counts size the get_cache window. For example, with 3 unread of 40 total,
                // the first run calls getCache(0, 40) and later runs call getCache(0, 3).
                int numUnread = peekCacheResponse.getNumUnread();
                int numTotal = peekCacheResponse.getNumTotal();

                if (!receivedInitialCache) {
                    // first peek cache response
                    logger.verbose("handlePeekCacheResponse() - first peek, fetching all notifications ("+numTotal+" total notifications)");
                    // The flag is stored before fetching, so a successful full fetch of numTotal
                    // happens at most once, even if it returns nothing. A request error clears it.
                    AppSharedPreferencesUtil.putBoolean("secure_key_received_initial_cache", true);
                    if (!getCache(0, numTotal)) { // read all notifications
                        AppSharedPreferencesUtil.putBoolean("secure_key_received_initial_cache", false);
                    }
                } else {
                    // received initial cache
                    if (numUnread != 0) {
                        logger.verbose("handlePeekCacheResponse() - fetching "+numUnread+" incomingCardCreated notifications ("+numTotal+" total notifications)");

                        // The boolean result is not checked here; only the initial full fetch
                        // clears the flag on failure.
                        getCache(0, numUnread);
                    } else {
                        logger.verbose("handlePeekCacheResponse() - no incomingCardCreated notifications ("+numTotal+" total notifications)");
                    }
                }
            }
        }
    }

    private NotificationsPeekCacheResponse getPeekCacheResponse() {
        NotificationsPeekCacheResponse response = null;
        LinkedHashMap<String, Object> postData = new LinkedHashMap<String, Object>();
        // Only the SHARE broadcast class is requested, both here and in
        // getNotificationsGetCacheResponse.
        postData.put("broadcast_class", BroadcastType.SHARE.getType());

        try {
            MediaFireApiRequest request = new MFApiRequest("/notifications/peek_cache.php", postData, null, null);
            response = PoolApplication.getMediaFireClient().sessionRequest(request, NotificationsPeekCacheResponse.class);
        } catch (MediaFireException e) {
            // The exception is only printed, and the method returns null.
            e.printStackTrace();
        }

        return response;
    }

    /**
     * False when the request failed and nothing was read.
     */
    private boolean getCache(int start, int limit) {
        logger.verbose("getCache start: " + start + ", limit: " + limit);
        final NotificationsGetCacheResponse notificationsGetCacheResponse = getNotificationsGetCacheResponse(start, limit);
        if (notificationsGetCacheResponse != null) {
            final int numOlder = notificationsGetCacheResponse.getNumOlder();
            final List<MediaFireNotification> mediaFireNotificationList = notificationsGetCacheResponse.getNotifications();

            // Each notification is inserted as its own row. An empty list inserts nothing, and
            // getCache still returns true because a response arrived.
            for (MediaFireNotification mediaFireNotification : mediaFireNotificationList) {
                // Only the first entry of the notification's resource list is kept, so that list
                // must hold at least one element, since get(0) is called on it.
                final GetCacheResult getCacheResult = createGetCacheResultFromMediaFireNotification(mediaFireNotification);
                getCacheResult.insertSync(getContentResolver(), AccountProvider.URI_NOTIFICATIONS);
            }
        }
        return notificationsGetCacheResponse != null;
    }

    private NotificationsGetCacheResponse getNotificationsGetCacheResponse(int start, int limit) {
        logger.verbose("getNotificationsGetCacheResponse start: " + start + ", limit: " + limit);
        NotificationsGetCacheResponse response = null;
        LinkedHashMap<String, Object> postData = new LinkedHashMap<String, Object>();
        postData.put("limit", limit);
        postData.put("start", start);
        postData.put("broadcast_class", BroadcastType.SHARE.getType());

        try {
            MediaFireApiRequest request = new MFApiRequest("/notifications/get_cache.php", postData, null, null);
            response = PoolApplication.getMediaFireClient().sessionRequest(request, NotificationsGetCacheResponse.class);
        } catch (MediaFireException e) {
            logger.error("get_cache request failed: " + e.getMessage());
        }

        return response;
    }

    private void createIncomingCards() {
        logger.verbose("createIncomingCards");

        StringBuilder selection = new StringBuilder();
        // Matches rows still at incoming_card_created = 0. These are the rows inserted by getCache
        // and not yet turned into cards.
        selection.append("incoming_card_created").append(" = ?");
        String[] selectionArgs = {"0"};

        Cursor cursor = getContentResolver().query(AccountProvider.URI_NOTIFICATIONS, null, selection.toString(), selectionArgs, null);
        List<GetCacheResult> getCacheResultList = GetCacheResult.listFromCursor(cursor);

        // listFromCursor has already copied the rows into the list, so the cursor is closed before
        // the loop writes to the same table.
        CursorUtil.closeCursor(cursor);

        boolean newCardsCreated = false;

        for (GetCacheResult notification : getCacheResultList) {
            final String contactKey = notification.getActor();

            // Rows from actors not in the friends table keep their flag at 0. Every later run
            // reconsiders them, so a card can still be created once the friend is known.
            if (isContactKeyInDatabase(contactKey)) {
                try {
                    boolean result = createCardFromNotification(notification);

                    // Acts as a logical OR: once any card is stored, newCardsCreated stays true
                    // for the rest of the loop.
                    if (result || newCardsCreated) {
                        newCardsCreated = true;
                    } else {
                        newCardsCreated = false;
                    }
                    // The flag is set even when no card was stored for lack of usable media, so
                    // that notification is not retried. Only a MediaFireException skips this
                    // update and leaves the row for the next run.
                    notification.setIncomingCardCreated(true);
                    notification.updateSync(getContentResolver(), AccountProvider.URI_NOTIFICATIONS);
                } catch (MediaFireException e) {
                }
            } else {
                logger.verbose("contact key " + contactKey + " not in db");
            }
        }

        // A single change notification is sent after the loop, and only if at least one cluster
        // was inserted.
        if (newCardsCreated) {
            getContentResolver().notifyChange(AccountProvider.URI_CLUSTERS, null);
        }
    }

    private GetCacheResult createGetCacheResultFromMediaFireNotification(MediaFireNotification mediaFireNotification) {
        logger.verbose("createGetCacheResultFromMediaFireNotification");
        final String actor = mediaFireNotification.getActor();
        final String broadcastClass = mediaFireNotification.getBroadcastClass();
        final String message = mediaFireNotification.getMessage();
        final String messageTemplate = mediaFireNotification.getMessageTemplate();
        final List<String> resources = mediaFireNotification.getResource();
        final long timestamp = mediaFireNotification.getTimestamp();

        GetCacheResult.Builder getCacheBuilder = new GetCacheResult.Builder();
        getCacheBuilder.actor(actor);
        getCacheBuilder.broadcastClass(BroadcastType.fromString(broadcastClass, BroadcastType.SHARE));
        // The message is stored as raw JSON text; createCardFromNotification parses it later into
        // a MessageTemplate.
        getCacheBuilder.jsonMessage(message);
        getCacheBuilder.messageTemplate(TemplateType.fromString(messageTemplate, TemplateType.DEFAULT));
        getCacheBuilder.resource(resources.get(0));
        getCacheBuilder.timestamp(timestamp);
        // New rows start as false, which is the value createIncomingCards selects on.
        getCacheBuilder.incomingCardCreated(false);

        return getCacheBuilder.build();
    }

    private boolean createCardFromNotification(GetCacheResult getCacheResult) throws MediaFireException {
        logger.verbose("createCardFromNotification");
        final Gson gson = new Gson();
        final JsonParser jsonParser = new JsonParser();

        boolean result;
        final String contactKey = getCacheResult.getActor();
        final String message = getCacheResult.getJsonMessage();
        // The stored JSON is parsed into a MessageTemplate. Its title, subtitle and date build the
        // card, and its attachments supply the media.
        final JsonElement jsonElement = jsonParser.parse(message);
        final MessageTemplate messageTemplate = gson.fromJson(jsonElement, MessageTemplate.class);

        final String messageTemplateTitle = messageTemplate.getTitle();
        final String messageTemplateSubTitle = messageTemplate.getSubtitle();
        final long messageTemplateDate = messageTemplate.getDateAsLong();

        // makeCard logs the analytics event as soon as the Cluster object is built, before it is
        // known whether the cluster will be stored.
        final Cluster cluster = makeCard(messageTemplateTitle, messageTemplateSubTitle, messageTemplateDate, contactKey);
        logger.verbose("created card: " + cluster);

        final String folderKey = messageTemplate.getFolderKey();
        final List<Attachment> attachmentsArray = messageTemplate.getAttachments();
        final List<Media> imageList = getMediaForAttachments(attachmentsArray);
        // Null means the template had no attachments; empty means every attachment lacked a quick
        // key or hash. In both cases nothing is inserted and false is returned.
        if (imageList == null || imageList.isEmpty()) {
            logger.warning("missing media for attachments");
            result = false;
        } else {
            // This replaces the template date that makeCard set as the average date with the
            // running mean of the media created dates.
            final long mediaAverageDate = getAverageDateOfMedia(imageList);
            cluster.setAverageDate(mediaAverageDate);
            // The cluster is inserted before its media, which then read cluster.getId() to link to
            // it.
            cluster.insertSync(getContentResolver(), AccountProvider.URI_CLUSTERS_SUPPRESSED);

            for (Media image : imageList) {
                image.setClusterId(cluster.getId());
                image.insertSync(getContentResolver(), AccountProvider.URI_MEDIA_SUPPRESSED);
            }

            result = true;
        }

        return result;
    }

    /**
     * Computes an incremental mean, adding (next - mean) / count at each step instead of summing
     * all the longs. For dates 100, 200 and 600: start at 100, then 100 + (200-100)/2 = 150, then
     * 150 + (600-150)/3 = 300. Integer division truncates at each step, so the result can differ
     * slightly from the exact mean. A null or empty list gives 0.
     */
    private long getAverageDateOfMedia(List<Media> imageList) {
        long averageDate = 0;
        if (imageList != null && !imageList.isEmpty()) {
            averageDate = imageList.get(0).getCreatedDate();
            for (int i = 1; i < imageList.size(); i++) {
                final long imageDate = imageList.get(i).getCreatedDate();
                final int numberOfValues = i + 1;
                final long addingFactor = (imageDate - averageDate) / numberOfValues;

                averageDate += addingFactor;
            }
        }
        return averageDate;
    }

    /**
     * Returns null when the attachment list is null or empty. Otherwise it returns Media built
     * only from attachments that have both a quick key and a hash; the skipped ones are counted
     * and logged once.
     */
    private List<Media> getMediaForAttachments(List<Attachment> attachmentsArray) {
        List<Media> imageList = null;

        if (attachmentsArray != null && !attachmentsArray.isEmpty()) {
            imageList = new ArrayList<>();
            int numberMissingHashAndQuickKey = 0;
            for (Attachment attachment : attachmentsArray) {
                final String imageQuickKey = attachment.getQuickKey();
                final String imageHash = attachment.getHash();
                final long imageDate = attachment.getDate();

                if (TextUtils.isEmpty(imageQuickKey) || TextUtils.isEmpty(imageHash)) {
                    logger.error("missing quick keys or hash");
                    numberMissingHashAndQuickKey++;
                } else {
                    // Each kept attachment becomes an IMAGE media carrying its attachment date,
                    // with the hash set as its sha256 value.
                    final Media.Builder mediaBuilder = new Media.Builder(imageQuickKey, MediaType.IMAGE, false, imageDate);
                    mediaBuilder.sha256Hash(imageHash);
                    imageList.add(mediaBuilder.build());
                }
            }
            if (numberMissingHashAndQuickKey > 0) {
                logger.warning("missing quickkey or hash for " + numberMissingHashAndQuickKey + " of " + attachmentsArray.size() + " attachements");
            }
        } else {
            logger.error("notification attachment info: no attachments!");
        }

        return imageList;
    }

    private boolean isContactKeyInDatabase(String from) {
        // A contact key counts as known when FriendDBUtil returns a friend for it from the content
        // resolver.
        return (FriendDBUtil.getFriendFromContactKey(from, getContentResolver()) != null);
    }

    private Cluster makeCard(String title, String subtitle, long messageTemplateDate, String contactKey) {
        logger.verbose("makeCard");
        // Cards made here are always INCOMING and PENDING. The start, end and average dates all
        // begin at the template date, and the cluster starts unread.
        final Cluster.Builder builder = new Cluster.Builder(ShareDirection.INCOMING, ShareType.PENDING);
        builder.title(title);
        builder.subtitle(subtitle);
        builder.averageDate(messageTemplateDate);
        builder.startDate(messageTemplateDate);
        builder.endDate(messageTemplateDate);
        builder.contactKey(contactKey);
        // The share date is the device clock at the moment the card is built, not a time taken
        // from the notification.
        builder.shareDate(System.currentTimeMillis());
        builder.read(false);

        AnalyticsUtil.logIncomingCardCreated();

        return builder.build();
    }
}
