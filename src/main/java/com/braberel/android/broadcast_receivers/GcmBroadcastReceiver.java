package com.braberel.android.broadcast_receivers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.braberel.android.services.intent_service.GcmIntentService;

/**
 * Receives GCM messages and hands each one, extras included, to GcmIntentService while a wake
 * lock is held. GcmIntentService releases it with completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final Intent serviceIntent = new Intent(intent).setClass(context, GcmIntentService.class);
        startWakefulService(context, serviceIntent);
    }
}
