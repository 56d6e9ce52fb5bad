package com.braberel.android.services.intent_service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.braberel.android.PoolApplication;
import com.braberel.android.broadcast_receivers.GcmBroadcastReceiver;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.notifications.ReceiveCardNotification;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {


    /**
     * Last resort when the bundle has neither a "message" nor a "default" value.
     */
    private static final String STRING_FALLBACK_MESSAGE = "You just had photos shared with you.";

    private static final String EXTRA_SETING_MESSAGE = "message";
    private static final String EXTRA_STRING_DEFAULT = "default";

    private final AppLogger logger = new AppLogger(getClass().getSimpleName());

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        //assuming the gcm message is correctly finding it's way into this
        //IntentService
        String messageType = gcm.getMessageType(intent);


        // Empty extras skip all work, but the wake lock is still released below.
        if (!extras.isEmpty()) {
            String from = extras.getString("from");

            // Only data messages are handled. Messages from "google.com/iid" are skipped.
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType) && from != null && !from.equals("google.com/iid")) {
                logger.debug("received intent message from gcm: "+intent.getExtras());
                //only notify if the app is not showing
                if (!PoolApplication.isApplicationShowing()) {
                    // "message", else "default", else the fallback text.
                    notify(extras);
                } else {
                    logger.debug("App is showing: not notifying");
                }

                // Runs whether or not a notification was shown.
                CheckMediaFireNotificationsIntentService.startServiceActionPeekCache(this);
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * constructs a notification from the extra in the bundle, falling back to a
     * set message
     *
     * @param extras arriving from if intent.getExtras() in onHandleIntent()
     */
    private void notify(final Bundle extras) {

        // "message" takes precedence over "default".
        String message = extras.getString(EXTRA_SETING_MESSAGE, null);

        if (message == null) {
            message = extras.getString(EXTRA_STRING_DEFAULT, STRING_FALLBACK_MESSAGE);
        }

        ReceiveCardNotification.notify(getApplicationContext(), message);

    }
}
