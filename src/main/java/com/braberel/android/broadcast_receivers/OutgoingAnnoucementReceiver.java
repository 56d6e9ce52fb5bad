/*
 * Schedules wake-up alarms for outgoing-cluster announcements and, when one fires, hands the
 * announcements that are due to AnnouncementIntentService. Each of four announcement states maps
 * to its own action string. startAlarmForAnnouncementState sets an alarm at the state timestamp of
 * the soonest announcement in that state, resetAlarmForAnnouncementState cancels and reschedules
 * it, and startAlarmsAfterReboot schedules all four. When an alarm broadcast arrives, onReceive
 * maps the action back to a state and queries for announcements ready at the current time.
 */
package com.braberel.android.broadcast_receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.braberel.android.database.account.Announcement;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.services.intent_service.AnnouncementIntentService;
import com.braberel.android.util.database_query.AnnouncementDBUtil;

import java.util.ArrayList;
import java.util.List;

public class OutgoingAnnoucementReceiver extends WakefulBroadcastReceiver {
    // logging
    private static final String TAG = OutgoingAnnoucementReceiver.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    // actions
    public static final String ACTION_NEW_CLUSTER = "com.braberel.android.broadcast_receivers.ACTION_NEW_CLUSTER";
    public static final String ACTION_WAITING_DAY = "com.braberel.android.broadcast_receivers.ACTION_WAITING_DAY";
    public static final String ACTION_WAITING_NIGHT = "com.braberel.android.broadcast_receivers.ACTION_WAITING_NIGHT";
    public static final String ACTION_WAITING_MORNING = "com.braberel.android.broadcast_receivers.ACTION_WAITING_MORNING";

    // request code
    public static final int BROADCAST_REQUEST_CODE = 0x01;

    public static void startAlarmForAnnouncementState(Context context, int state) {

        // get the action for the given state
        final String action = getActionFromAnnouncementState(state);
        // States other than the four mapped ones have no action and schedule nothing.
        if (action == null) {
            return;
        }

        // get the soonest announcement in this state (category 1)
        final Announcement soonestDBAnnouncement = AnnouncementDBUtil.getSoonestAnnouncementForStateAndCategory(
                Announcement.CATEGORY_OUTGOING_CLUSTER, state, context.getContentResolver());

        // With no announcement in this state no alarm is set, and any alarm already pending for
        // the state is left as it was.
        if (soonestDBAnnouncement != null) {
            startAlarm(context, soonestDBAnnouncement.getStateTimestamp(), action);
        }
    }

    public static void startAlarmsAfterReboot(Context context) {
        OutgoingAnnoucementReceiver.startAlarmForAnnouncementState(context, Announcement.STATE_TYPE_NEW_CLUSTER);
        OutgoingAnnoucementReceiver.startAlarmForAnnouncementState(context, Announcement.STATE_TYPE_WAITING_DAY);
        OutgoingAnnoucementReceiver.startAlarmForAnnouncementState(context, Announcement.STATE_TYPE_WAITING_NIGHT);
        OutgoingAnnoucementReceiver.startAlarmForAnnouncementState(context, Announcement.STATE_TYPE_WAITING_MORNING);
    }

    /**
     * Cancels first so that, if no announcement remains in the state, the old alarm does not fire.
     * startAlarmForAnnouncementState then sets a new alarm only when an announcement exists.
     */
    public static void resetAlarmForAnnouncementState(Context context, int state) {

        final String action = getActionFromAnnouncementState(state);
        if (action == null) {
            return;
        }

        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final Intent intent = new Intent(context, OutgoingAnnoucementReceiver.class);
        intent.setAction(action);

        // Must be built exactly as in startAlarm, with the same class, action and request code,
        // for cancel to match the scheduled alarm.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, BROADCAST_REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager.cancel(pendingIntent);

        startAlarmForAnnouncementState(context, state);
    }

    private static void startAlarm(Context context, long timeMillis, String action) {

        if (action == null || context == null) {
            return;
        }

        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final Intent intent = new Intent(context, OutgoingAnnoucementReceiver.class);
        intent.setAction(action);

        // All four states share BROADCAST_REQUEST_CODE, yet their pending intents stay distinct
        // because PendingIntent matching compares the intent action. Each state therefore keeps
        // its own alarm.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, BROADCAST_REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // RTC_WAKEUP uses wall-clock time and wakes the device. Setting the same PendingIntent
        // again replaces the earlier alarm for that state, so each state has at most one pending
        // alarm.
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeMillis, pendingIntent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // A null or unrecognised action maps to STATE_TYPE_NONE, so nothing is handled.
        final String action = intent.getAction();
        final int state = getStateFromAction(action);

        logger.debug("onReceive [action: " + action + "][state: " + state + "]");

        if (state != Announcement.STATE_TYPE_NONE) {
            handleReadyAnnouncementsForState(context, state);
        }
    }

    protected void handleReadyAnnouncementsForState(Context context, int state) {
        // current time
        final long timeMillis = System.currentTimeMillis();

        logger.debug("handleReadyAnnouncementsForState [announcementState: " + state + "][timestamp: "
                + timeMillis + "]");

        // Queried with the current time. The list is copied into an ArrayList for the service
        // intent, and the service is started even if the list is empty.
        final List<Announcement> readyAnnouncements = AnnouncementDBUtil.getReadyAnnouncementsForStateAndCategory(
                Announcement.CATEGORY_OUTGOING_CLUSTER, state, timeMillis, context.getContentResolver());

        // intent
        final Intent startService = AnnouncementIntentService.newIntentForAnnouncementList(context,
                new ArrayList<Announcement>(readyAnnouncements));
        // startWakefulService acquires a wake lock tied to the service intent, keeping the device
        // awake past the end of onReceive.
        startWakefulService(context, startService);
    }

    /**
     * Returns null for any other state, which callers treat as nothing to schedule. Together with
     * getStateFromAction it forms a round trip for the four states.
     */
    private static String getActionFromAnnouncementState(int announcementState) {
        String action = null;
        switch (announcementState) {
            case Announcement.STATE_TYPE_NEW_CLUSTER:
                action = ACTION_NEW_CLUSTER;
                break;
            case Announcement.STATE_TYPE_WAITING_DAY:
                action = ACTION_WAITING_DAY;
                break;
            case Announcement.STATE_TYPE_WAITING_NIGHT:
                action = ACTION_WAITING_NIGHT;
                break;
            case Announcement.STATE_TYPE_WAITING_MORNING:
                action = ACTION_WAITING_MORNING;
                break;
            default:
                break;
        }

        return action;
    }

    /**
     * Maps an alarm action back to its announcement state; 0 if unknown.
     */
    private static int getStateFromAction(String action) {
        int state = Announcement.STATE_TYPE_NONE;

        if (action == null) {
            return state;
        }

        switch (action) {
            case OutgoingAnnoucementReceiver.ACTION_NEW_CLUSTER:
                state = Announcement.STATE_TYPE_NEW_CLUSTER;
                break;
            case OutgoingAnnoucementReceiver.ACTION_WAITING_DAY:
                state = Announcement.STATE_TYPE_WAITING_DAY;
                break;
            case OutgoingAnnoucementReceiver.ACTION_WAITING_NIGHT:
                state = Announcement.STATE_TYPE_WAITING_NIGHT;
                break;
            case OutgoingAnnoucementReceiver.ACTION_WAITING_MORNING:
                state = Announcement.STATE_TYPE_WAITING_MORNING;
                break;
            default:
                break;
        }

        return state;
    }
}
