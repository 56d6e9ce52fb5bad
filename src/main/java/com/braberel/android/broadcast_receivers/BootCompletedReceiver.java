package com.braberel.android.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.braberel.android.InviteFriendsCardAlarm;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.notifications.InviteFriendsNotificationAlarm;
import com.braberel.android.services.ClusterService;

/**
 * After a reboot, starts ClusterService again and re-arms the alarms that AlarmManager dropped.
 */
public class BootCompletedReceiver extends BroadcastReceiver {

    private static final String TAG = BootCompletedReceiver.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            logger.debug("onReceive() boot completed");
            ClusterService.startActionStartServiceFromReboot(context);
            OutgoingAnnoucementReceiver.startAlarmsAfterReboot(context);
            InviteFriendsCardAlarm.onDeviceReboot(context);
            InviteFriendsNotificationAlarm.onDeviceReboot(context);
        }
    }
}
