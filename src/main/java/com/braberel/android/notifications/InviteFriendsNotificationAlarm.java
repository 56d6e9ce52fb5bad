package com.braberel.android.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.braberel.android.broadcast_receivers.InviteFriendsNotificationReceiver;
import com.braberel.android.util.AppSharedPreferencesUtil;

/**
 * This class should only be used to restart the Invite Friends
 * notification alarm. It will automatically set the timing for
 * the alarm based on user activity let it schedule interval alarms.
 *
 * By interval, it will be every two weeks with an initial offset of
 * one week after the start time has been recorded. When the user
 * leaves the app, the alarm schedule will be reset to this new
 * interval and scheduled.
 */
public class InviteFriendsNotificationAlarm {

    /**
     * Called when the app starts; cancels the alarm.
     */
    public static void onAppStart(Context context) {
        // No invite reminder is scheduled while the app is in use. onAppStop schedules it again.
        cancelAlarm(context);
    }

    /**
     * Called when the user has stopped the app and alarm timing
     * needs to be reset to the normal interval.
     */
    public static void onAppStop(Context context) {
        // Both times are cleared before the start time is recorded. This way the next alarm is one
        // full week away (7 days minus about 0 elapsed), not based on an old last show time.
        resetAlarmTimes();
        setAlarmStartTime(System.currentTimeMillis());
        restartAlarm(context);
    }

    public static void onSuggestionAdded(Context context) {
        // This only reschedules when a matching PendingIntent already exists, so it never
        // schedules anything while onAppStart has the alarm cancelled.
        if (isAlarmRunning(context)) {
            resetAlarmTimes();
            setAlarmStartTime(System.currentTimeMillis());
            restartAlarm(context);
        }
    }

    /**
     * Called when the user's device has been rebooted and alarms
     * need to be rescheduled.
     */
    public static void onDeviceReboot(Context context) {
        // This runs before the start time is fixed up. A missing start time (-1) then yields the
        // full first week, and the later write makes the next calculation count from now.
        restartAlarm(context);

        long value = AppSharedPreferencesUtil.getLong(
                "key_long_invite_friends_timer_start_time", -1);
        if (value < 0) {
            setAlarmStartTime(System.currentTimeMillis());
        }
    }

    /**
     * The stored time lets the next reschedule wait only for the rest of the 14-day interval.
     */
    public static void onNotificationShown(long time) {
        AppSharedPreferencesUtil.putLong(
                "key_long_invite_friends_timer_last_show_time", time);
    }

    private static void setAlarmStartTime(long time) {
        AppSharedPreferencesUtil.putLong(
                "key_long_invite_friends_timer_start_time", time);
    }

    private static void restartAlarm(Context context) {
        Intent intent = InviteFriendsNotificationReceiver.newIntentForNotification(context);

        // Request code 0 and this receiver intent must match cancelAlarm and isAlarmRunning, or
        // those would not find this alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, InviteFriendsNotificationReceiver.BROADCAST_REQUEST_CODE_NOTIFICATION,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // For example, a start time recorded 3 days ago gives a first alarm in 4 days. A last show
        // 10 days ago gives 4 days.
        long startTime = System.currentTimeMillis() + getStartTimeForAlarm();
        long intervalTime = TIME_BETWEEN_INTERVALS;
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                startTime, intervalTime, pendingIntent);
    }

    /**
     * Calculates the start time for the alarm based on several important
     * conditions.
     *
     * If the notification timer hasn't started (based on the start timer),
     * pass back one week. If less than one week has elapsed since the start
     * time, pass back the rest of that week.
     *
     * Otherwise, check to see if the last show time should be used.
     *
     * If an invalid last show time is present, pass back the full interval
     * duration.
     *
     * If a valid last show time is present, we need to first get the amount
     * of time elapsed since the last show time. If the amount of time elapsed
     * is greater than the interval time, pass back the interval time. Otherwise,
     * pass back the remaining times between the last show time and interval time.
     */
    private static long getStartTimeForAlarm() {
        long value = AppSharedPreferencesUtil.getLong(
                "key_long_invite_friends_timer_start_time", -1);

        long elapsedTime = System.currentTimeMillis() - value;

        long startTime = TIME_BETWEEN_INTERVALS;
        // A start time of -1 would make elapsedTime huge, so the unset case must be checked first.
        if (value < 0) {
            startTime = TIME_BEFORE_FIRST_SHOW;
        } else if (elapsedTime < TIME_BEFORE_FIRST_SHOW) {
            startTime = TIME_BEFORE_FIRST_SHOW - elapsedTime;
        } else {
            value = AppSharedPreferencesUtil.getLong(
                    "key_long_invite_friends_timer_last_show_time", -1);
            elapsedTime = System.currentTimeMillis() - value;
            // An unset last show time (-1) makes elapsedTime larger than the interval. A last show
            // time in the future makes it negative. Both fall back to the full 14 days.
            if (elapsedTime < 0 || elapsedTime > TIME_BETWEEN_INTERVALS) {
                startTime = TIME_BETWEEN_INTERVALS;
            } else {
                startTime = TIME_BETWEEN_INTERVALS - elapsedTime;
            }
        }

        return startTime;
    }

    private static void resetAlarmTimes() {
        AppSharedPreferencesUtil.putLong("key_long_invite_friends_timer_start_time", -1);
        AppSharedPreferencesUtil.putLong("key_long_invite_friends_timer_last_show_time", -1);
    }

    /**
     * FLAG_CANCEL_CURRENT yields a PendingIntent that matches the one the alarm was set with,
     * which is what alarmManager.cancel compares against.
     */
    private static void cancelAlarm(Context context) {
        Intent intent = InviteFriendsNotificationReceiver.newIntentForNotification(context);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, InviteFriendsNotificationReceiver.BROADCAST_REQUEST_CODE_NOTIFICATION,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    private static boolean isAlarmRunning(Context context) {
        Intent intent = InviteFriendsNotificationReceiver.newIntentForNotification(context);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, InviteFriendsNotificationReceiver.BROADCAST_REQUEST_CODE_NOTIFICATION, intent,
                PendingIntent.FLAG_NO_CREATE);
        // A non-null result means a matching PendingIntent exists. This is taken to mean the alarm
        // is scheduled.
        return pendingIntent != null;
    }

    private InviteFriendsNotificationAlarm() {
    }

    /**
     * These are in milliseconds: 7 days before the first show, then 14 days between shows.
     */
    public static final long TIME_BEFORE_FIRST_SHOW = AlarmManager.INTERVAL_DAY * 7;
    public static final long TIME_BETWEEN_INTERVALS = AlarmManager.INTERVAL_DAY * 14;
}
