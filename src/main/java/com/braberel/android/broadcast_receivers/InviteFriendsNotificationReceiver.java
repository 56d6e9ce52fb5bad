/*
 * Handles two explicit broadcasts aimed at this receiver: one posts the invite-friends
 * notification, the other may turn on the invite-friends card through shared preferences. The two
 * intent factories produce these intents, each targeting this class by component and tagged with
 * one of two private actions. onReceive routes on that action.
 */
package com.braberel.android.broadcast_receivers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.braberel.android.InviteFriendsCardAlarm;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.notifications.InviteFriendsNotification;
import com.braberel.android.notifications.InviteFriendsNotificationAlarm;
import com.braberel.android.util.AppSharedPreferencesUtil;

public class InviteFriendsNotificationReceiver extends WakefulBroadcastReceiver {

    // logging
    private static final String TAG = InviteFriendsNotificationReceiver.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    // request codes
    public static final int BROADCAST_REQUEST_CODE_NOTIFICATION = 0;
    public static final int BROADCAST_REQUEST_CODE_CARD = 1;

    private static final String ACTION_NOTIFICATION =
            "com.braberel.android.invite_friends_receiver.action.ACTION_NOTIFICATION";
    private static final String ACTION_CARD =
            "com.braberel.android.invite_friends_receiver.action.ACTION_CARD";

    /**
     * Setting both the component and the action means the intent is delivered to this class even
     * though the action string is private to it.
     */
    public static final Intent newIntentForNotification(Context context) {

        // create the intent
        Intent i = new Intent(context, InviteFriendsNotificationReceiver.class);
        i.setAction(ACTION_NOTIFICATION);

        return i;
    }

    public static final Intent newIntentForInviteFriendsCard(Context context) {

        // create the intent
        Intent i = new Intent(context, InviteFriendsNotificationReceiver.class);
        i.setAction(ACTION_CARD);

        return i;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        logger.debug("onReceive");

        // Switching on a null String would throw NullPointerException, so a missing action must
        // return here first.
        if (intent == null || intent.getAction() == null) {
            return;
        }

        switch (intent.getAction()) {
            case ACTION_NOTIFICATION:
                // Records the current time as the show time before the notification is posted.
                InviteFriendsNotificationAlarm.onNotificationShown(System.currentTimeMillis());
                InviteFriendsNotification.notify(context);
                break;
            case ACTION_CARD:
                handleActionCard(context);
                break;
        }

    }

    /**
     * Sets both preference flags only when InviteFriendsCardAlarm.shouldShowCard agrees: the card
     * is marked to show and its animated flag is cleared, so it counts as not yet animated. The
     * alarm is rechecked on every call, whether or not the card was enabled.
     */
    private void handleActionCard(Context context) {

        // enable the card if we should
        if (InviteFriendsCardAlarm.shouldShowCard(context)) {
            AppSharedPreferencesUtil.putBoolean("key_boolean_should_show_invite_friends_card",
                    true);
            AppSharedPreferencesUtil.putBoolean("key_boolean_has_invite_friends_card_animated",
                                false);
        }

        // update the alarm
        InviteFriendsCardAlarm.checkAndUpdateAlarm(context);
    }
}
