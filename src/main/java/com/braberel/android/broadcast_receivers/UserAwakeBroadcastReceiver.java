/*
 * Reacts to power and unlock broadcasts. Unplugging the device or the user unlocking it starts
 * AnnouncementIntentService with the matching intent, while plugging in is only logged, and other
 * or missing actions are ignored.
 */
package com.braberel.android.broadcast_receivers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.braberel.android.logging.AppLogger;
import com.braberel.android.services.intent_service.AnnouncementIntentService;

public class UserAwakeBroadcastReceiver extends WakefulBroadcastReceiver {

    private final AppLogger logger = new AppLogger(getClass().getSimpleName());

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case Intent.ACTION_POWER_CONNECTED:
                    handlePowerConnected();
                    break;
                case Intent.ACTION_POWER_DISCONNECTED:
                    handlePowerDisconnected(context);
                    break;
                case Intent.ACTION_USER_PRESENT:
                    handleUserPresent(context);
                    break;
            }
        }
    }

    private void handlePowerConnected() {
        logger.debug("handlePowerConnected");
    }

    private void handlePowerDisconnected(Context context) {
        logger.debug("handlePowerDisconnected");

        final Intent startServiceIntent
                = AnnouncementIntentService.newIntentForDeviceUnplugged(context);
        // startWakefulService holds a wake lock until
        // WakefulBroadcastReceiver.completeWakefulIntent is called with this intent, so the device
        // stays awake while the service picks up the work.
        startWakefulService(context, startServiceIntent);
    }

    private void handleUserPresent(Context context) {
        logger.debug("handleUserPresent");

        final Intent startServiceIntent
                = AnnouncementIntentService.newIntentForDeviceUnlocked(context);
        // This uses the same wake-lock handoff as the unplug case, but with the unlock intent.
        startWakefulService(context, startServiceIntent);
    }


}
