/*
 * Relays bug-report progress (started, finished, failed) as in-process broadcasts through
 * LocalBroadcastManager. Producers call the three static send methods, and each posts an intent
 * with no extras whose action identifies the event. A consumer constructs the receiver with a
 * BugReportListener and registers it through registerBroadcastReceiver, whose filter accepts
 * exactly these three actions. It unregisters the same instance when done. onReceive turns each
 * matching action into one listener call.
 */
package com.braberel.android.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.braberel.android.logging.AppLogger;

public class BugReportBroadcastReceiver extends BroadcastReceiver {

    // ACTIONS
    private static final String ACTION_BUG_REPORT_STARTED =
            "com.braberel.android.broadcast_receivers.actions.ACTION_BUG_REPORT_STARTED";
    private static final String ACTION_BUG_REPORT_FINISHED =
            "com.braberel.android.broadcast_receivers.actions.ACTION_BUG_REPORT_FINISHED";
    private static final String ACTION_BUG_REPORT_FAILED =
            "com.braberel.android.broadcast_receivers.actions.ACTION_BUG_REPORT_FAILED";

    // logger
    private final AppLogger logger = new AppLogger(getClass().getSimpleName());


    // listener
    private BugReportListener listener;


    /**
     * Each method matches one action, and the receiver calls exactly one of them per matching
     * broadcast.
     */
    public static interface BugReportListener {
        void bugReportStarted();
        void bugReportFinished();
        void bugReportFailed();
    }

    /**
     * Leaves the listener null, which makes onReceive return at once for every intent; only the
     * listener constructor yields a receiver that reports anything.
     */
    public BugReportBroadcastReceiver() {}

    public BugReportBroadcastReceiver(BugReportListener listener) {
        this.listener = listener;
    }

    /**
     * Like the other senders, resolves LocalBroadcastManager from the application context so every
     * caller hits the same instance. The broadcast reaches only receivers registered through it.
     */
    public static void sendBugReportFailed(Context context) {

        // create the intent
        Intent intent = new Intent();
        intent.setAction(BugReportBroadcastReceiver.ACTION_BUG_REPORT_FAILED);

        // send the intent
        LocalBroadcastManager.getInstance(context.getApplicationContext())
                .sendBroadcast(intent);
    }

    public static void sendBugReportStarted(Context context) {

        // create the intent
        Intent intent = new Intent();
        intent.setAction(BugReportBroadcastReceiver.ACTION_BUG_REPORT_STARTED);

        // send the intent
        LocalBroadcastManager.getInstance(context.getApplicationContext())
                .sendBroadcast(intent);
    }

    public static void sendBugReportFinished(Context context) {

        // create the intent
        Intent intent = new Intent();
        intent.setAction(BugReportBroadcastReceiver.ACTION_BUG_REPORT_FINISHED);

        // send the intent
        LocalBroadcastManager.getInstance(context.getApplicationContext())
                .sendBroadcast(intent);
    }

    /**
     * The filter must list every action onReceive handles, or those broadcasts never reach the
     * receiver. The same instance must later be given to unregisterBroadcastReceiver.
     */
    public static void registerBroadcastReceiver(Context context, BugReportBroadcastReceiver receiver) {

        // create the intent filter
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BugReportBroadcastReceiver.ACTION_BUG_REPORT_FAILED);
        intentFilter.addAction(BugReportBroadcastReceiver.ACTION_BUG_REPORT_STARTED);
        intentFilter.addAction(BugReportBroadcastReceiver.ACTION_BUG_REPORT_FINISHED);

        // register the receiver
        LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(receiver, intentFilter);

    }

    public static void unregisterBroadcastReceiver(Context context, BugReportBroadcastReceiver receiver) {
        // unregister the receiver
        LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(receiver);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // Checked before logging, so with no listener nothing is logged either.
        if (listener == null || intent == null) {
            return;
        }

        logger.debug("onReceive intent: " + intent + ", action: " + intent.getAction() + ", extras: " + intent.getExtras());

        // The three actions are distinct, so the order of the checks does not change the outcome;
        // unknown actions are ignored.
        final String action = intent.getAction();
        if (BugReportBroadcastReceiver.ACTION_BUG_REPORT_FAILED.equals(action)) {
            listener.bugReportFailed();
        } else if (BugReportBroadcastReceiver.ACTION_BUG_REPORT_STARTED.equals(action)) {
            listener.bugReportStarted();
        } else if (BugReportBroadcastReceiver.ACTION_BUG_REPORT_FINISHED.equals(action)) {
            listener.bugReportFinished();
        }

    }
}
