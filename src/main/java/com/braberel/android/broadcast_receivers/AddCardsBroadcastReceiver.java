/*
 * Carries add-cards progress events between components of one process through
 * LocalBroadcastManager. A worker calls sendBroadcastStarted and sendBroadcastFinished, and each
 * posts an intent with no extras whose action alone names the event. A screen builds a receiver
 * with a Listener, passes it to registerBroadcastReceiver, and later passes the same instance to
 * unregisterBroadcastReceiver. onReceive maps the action back to the matching Listener callback,
 * so only these two action strings have any effect.
 */
package com.braberel.android.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public class AddCardsBroadcastReceiver extends BroadcastReceiver {

    // logging
    private static final String TAG = AddCardsBroadcastReceiver.class.getSimpleName();

    // actions
    private static final String ACTION_ADD_CARDS_STARTED =
            "com.braberel.android.broadcast_receivers.actions.ACTION_ADD_CARDS_STARTED";
    /**
     * The senders, the intent filter and onReceive all compare against these two constants, so
     * renaming one must keep all three places in step.
     */
    private static final String ACTION_ADD_CARDS_FINISHED =
            "com.braberel.android.broadcast_receivers.actions.ACTION_ADD_CARDS_FINISHED";

    // listener
    private Listener listener;

    /**
     * Uses the application context, so callers reach the same LocalBroadcastManager instance
     * whatever context they hold. The broadcast goes only to receivers registered through that
     * manager in this process.
     */
    public static void sendBroadcastStarted(Context context) {

        // create the intent
        Intent intent = new Intent();
        intent.setAction(AddCardsBroadcastReceiver.ACTION_ADD_CARDS_STARTED);

        // send the intent
        LocalBroadcastManager.getInstance(context.getApplicationContext())
                .sendBroadcast(intent);
    }

    public static void sendBroadcastFinished(Context context) {

        // create the intent
        Intent intent = new Intent();
        intent.setAction(AddCardsBroadcastReceiver.ACTION_ADD_CARDS_FINISHED);

        // send the intent
        LocalBroadcastManager.getInstance(context.getApplicationContext())
                .sendBroadcast(intent);
    }

    public static void registerBroadcastReceiver(Context context, AddCardsBroadcastReceiver receiver) {

        // create the intent filter
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AddCardsBroadcastReceiver.ACTION_ADD_CARDS_STARTED);
        intentFilter.addAction(AddCardsBroadcastReceiver.ACTION_ADD_CARDS_FINISHED);

        // register the receiver
        LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(receiver, intentFilter);

    }

    public static void unregisterBroadcastReceiver(Context context, AddCardsBroadcastReceiver receiver) {
        // unregister the receiver
        LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(receiver);
    }

    /**
     * Default constructor.
     */
    public AddCardsBroadcastReceiver() {
        // A receiver built this way has no listener, so onReceive ignores every broadcast it gets.
        super();
    }

    public AddCardsBroadcastReceiver(Listener listener) {
        super();
        this.listener = listener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        if (listener == null || intent == null) {
            return;
        }

        Log.v(TAG, "onReceive intent: " + intent + ", action: " + intent.getAction() + ", extras: " + intent.getExtras());

        // Any action other than the two constants falls through both branches and is dropped.
        final String action = intent.getAction();
        if (AddCardsBroadcastReceiver.ACTION_ADD_CARDS_STARTED.equals(action)) {
            listener.onAddCardsStarted();
        } else if (AddCardsBroadcastReceiver.ACTION_ADD_CARDS_FINISHED.equals(action)) {
            listener.onAddCardsFinished();
        }

    }

    public static interface Listener {
        void onAddCardsStarted();
        void onAddCardsFinished();
    }


}
