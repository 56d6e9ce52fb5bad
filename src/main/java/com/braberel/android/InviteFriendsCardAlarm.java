package com.braberel.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.braberel.android.broadcast_receivers.InviteFriendsNotificationReceiver;
import com.braberel.android.database.account.Cluster;
import com.braberel.android.util.AppSharedPreferencesUtil;
import com.braberel.android.util.database_query.ClusterDBUtil;

/**
 * A simple class that takes handles logic regarding when we want to start
 * showing the invite friends card.
 */
public class InviteFriendsCardAlarm {

    /**
     * Seven days in milliseconds: 7 * 86,400,000 = 604,800,000.
     */
    public static final long TIME_TO_SHOW_CARD = AlarmManager.INTERVAL_DAY * 7;

    private InviteFriendsCardAlarm() {
    }

    /**
     * When the device reboots, we need to set the alarm again. Uses the stored
     * time if there is one, otherwise recalculates it.
     *
     * @param context
     *            Any context
     */
    public static void onDeviceReboot(Context context) {
        // A stored value of 0 or less means no show time has been saved.
        long showCardTime = AppSharedPreferencesUtil.getLong("key_long_time_to_show_invite_friends_card", 0);
        if (showCardTime <= 0) {
            checkAndUpdateAlarm(context);
        } else {
            // The saved time is rescheduled as it stands; AlarmManager fires an alarm right away
            // when its time has already passed.
            startAlarm(context, showCardTime);
        }
    }

    /**
     * Looks at the last time we received a cluster and if it's been longer than
     * 7 days we want to start showing the card.
     * 
     * @param context
     *            Any context
     * @return true if card should be shown, false if otherwise
     */
    public static boolean shouldShowCard(Context context) {
        boolean shouldShow = false;
        Cluster last_cluster = ClusterDBUtil.getLastReceivedCluster(context.getContentResolver());
        // With no received Cluster the card is shown right away.
        if (last_cluster == null) {
            shouldShow = true;
        } else if (last_cluster.getShareDate() + TIME_TO_SHOW_CARD <= System.currentTimeMillis()) {
            shouldShow = true;
        }
        return shouldShow;
    }

    public static void startAlarmSyncIfNotValid(Context context) {
        long currentTimeToShowCard = AppSharedPreferencesUtil
                .getLong("key_long_time_to_show_invite_friends_card", 0);
        // if shared prefs has a time less than now we need to reset.
        if (currentTimeToShowCard < System.currentTimeMillis()) {
            long timeToShowCard = System.currentTimeMillis() + TIME_TO_SHOW_CARD;
            resetAlarm(context, timeToShowCard);
        }
    }

    /**
     * Determine when we should fire the invite friends card alarm. This goes by
     * when we should show the card which is based off the time the last cluster
     * has been received + 7 days. If they haven't received one yet and we
     * aren't already tracking a time, we'll just start counting down from now.
     *
     * @param context
     *            Any context
     */
    public static void checkAndUpdateAlarm(Context context) {
        Cluster last_cluster = ClusterDBUtil.getLastReceivedCluster(context.getContentResolver());
        boolean resetAlarm = false;
        long timeToShowCard = InviteFriendsCardAlarm.TIME_TO_SHOW_CARD;
        long currentTimeToShowCard = AppSharedPreferencesUtil
                .getLong("key_long_time_to_show_invite_friends_card", 0);
        // if they've received a cluster we want to start tracking 7 days after
        // received last cluster
        if (last_cluster != null) {
            // The target is the last Cluster's share date plus seven days.
            timeToShowCard += last_cluster.getShareDate();
            // if that time is already in the past, start counting the next
            // 7 days from now
            if (timeToShowCard < System.currentTimeMillis()) {
                // A target already in the past is moved to now plus seven days.
                timeToShowCard = InviteFriendsCardAlarm.TIME_TO_SHOW_CARD + System.currentTimeMillis();
                resetAlarm = true;
                // if the time isn't what we expect, reset it.
            } else if (timeToShowCard != currentTimeToShowCard) {
                resetAlarm = true;
            }
            // if we haven't found a cluster and we aren't already tracking a
            // time
        } else if (currentTimeToShowCard < System.currentTimeMillis()) {
            timeToShowCard += System.currentTimeMillis();
            resetAlarm = true;
        }

        if (resetAlarm) {
            resetAlarm(context, timeToShowCard);
        }
    }

    /**
     * Reset the alarm by canceling whatever alarm is existing then starting a
     * new one with the intent for showing the card.
     *
     * @param context
     *            Any context
     * @param newAlarmTime
     *            What time to fire the new alarm at
     */
    private static void resetAlarm(Context context, long newAlarmTime) {
        // Any existing alarm is cancelled first, and the new time is saved before scheduling so
        // that onDeviceReboot can restore it.
        cancelAlarm(context);
        AppSharedPreferencesUtil.putLong("key_long_time_to_show_invite_friends_card", newAlarmTime);
        startAlarm(context, newAlarmTime);
    }

    private static void startAlarm(Context context, long alarmTime) {
        Intent intent = InviteFriendsNotificationReceiver.newIntentForInviteFriendsCard(context);
        // Request code 1 and the same Intent as cancelAlarm, so both create matching
        // PendingIntents; FLAG_CANCEL_CURRENT replaces any earlier one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, InviteFriendsNotificationReceiver.BROADCAST_REQUEST_CODE_CARD, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A one-shot wall-clock alarm that wakes the device when it fires.
        am.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
    }

    private static void cancelAlarm(Context context) {
        Intent intent = InviteFriendsNotificationReceiver.newIntentForInviteFriendsCard(context);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, InviteFriendsNotificationReceiver.BROADCAST_REQUEST_CODE_CARD, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }
}
