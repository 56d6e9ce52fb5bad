/*
 * Reports share progress inside the process: a failed transaction, upload start and upload finish.
 * These are sent as LocalBroadcastManager broadcasts and handed to a FailedToShareListener. Only
 * the failure broadcast carries data, the Transaction stored as an extra. A consumer constructs
 * the receiver with its listener and registers it with registerBroadcastReceiver, whose filter
 * holds the three actions. It later passes the same instance to unregisterBroadcastReceiver, and
 * onReceive calls the listener method matching each action.
 */
package com.braberel.android.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.braberel.android.database.account.Transaction;

public class ShareStatusBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = ShareStatusBroadcastReceiver.class.getSimpleName();

    // actions
    private static final String ACTION_TRANSACTION_FAILED = "com.braberel.android.broadcast_receivers.actions.ACTION_TRANSACTION_FAILED";
    private static final String ACTION_UPLOAD_STARTED = "com.braberel.android.broadcast_receivers.actions.UPLOAD_STARTED";
    private static final String ACTION_UPLOAD_FINISHED = "com.braberel.android.broadcast_receivers.actions.UPLOAD_FINISHED";

    // extras
    private static final String EXTRA_LONG_MEDIA_ID = "com.braberel.android.broadcast_receivers.extras.LONG_MEDIA_ID";
    private static final String EXTRA_LONG_CLUSTER_ID = "com.braberel.android.broadcast_receivers.extras.LONG_CLUSTER_ID";
    private static final String EXTRA_LONG_TRANSACTION_ID = "com.braberel.android.broadcast_receivers.extras.EXTRA_LONG_TRANSACTION_ID";
    /**
     * The only extra any sender here writes; transactionFailed receives whatever was stored under
     * it.
     */
    private static final String EXTRA_PARCELABLE_TRANSACTION = "com.braberel.android.broadcast_receivers.extras.PARCELABLE_TRANSACTION";

    // listener
    private FailedToShareListener listener;

    public static void sendBroadcastTransactionFailed(Context context, Transaction transaction) {

        // create the intent
        Intent intent = new Intent();
        intent.setAction(ShareStatusBroadcastReceiver.ACTION_TRANSACTION_FAILED);
        // Delivered in-process, so only receivers registered through LocalBroadcastManager in this
        // app see the transaction.
        intent.putExtra(ShareStatusBroadcastReceiver.EXTRA_PARCELABLE_TRANSACTION, transaction);

        // send the intent
        LocalBroadcastManager.getInstance(context.getApplicationContext())
                .sendBroadcast(intent);

    }

    public static void sendBroadcastUploadStarted(Context context) {

        // create the intent
        Intent intent = new Intent();
        intent.setAction(ShareStatusBroadcastReceiver.ACTION_UPLOAD_STARTED);

        // send the intent
        LocalBroadcastManager.getInstance(context.getApplicationContext())
                .sendBroadcast(intent);

    }

    public static void sendBroadcastUploadFinished(Context context) {

        // create the intent
        Intent intent = new Intent();
        intent.setAction(ShareStatusBroadcastReceiver.ACTION_UPLOAD_FINISHED);

        // send the intent
        LocalBroadcastManager.getInstance(context.getApplicationContext())
                .sendBroadcast(intent);

    }

    /**
     * The filter must list every action onReceive dispatches on; a broadcast whose action is
     * missing here never reaches the receiver.
     */
    public static void registerBroadcastReceiver(Context context, ShareStatusBroadcastReceiver receiver) {

        // create the intent filter
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ShareStatusBroadcastReceiver.ACTION_TRANSACTION_FAILED);
        intentFilter.addAction(ShareStatusBroadcastReceiver.ACTION_UPLOAD_STARTED);
        intentFilter.addAction(ShareStatusBroadcastReceiver.ACTION_UPLOAD_FINISHED);

        // register the receiver
        LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(receiver, intentFilter);

    }

    /**
     * Must receive the same instance that was registered; passing a different instance leaves the
     * registered one active.
     */
    public static void unregisterBroadcastReceiver(Context context, ShareStatusBroadcastReceiver receiver) {
        // unregister the receiver
        LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(receiver);
    }

    /**
     * One method per action; each matching broadcast produces exactly one call.
     */
    public static interface FailedToShareListener {
        void transactionFailed(Transaction transaction);
        void uploadStarted();
        void uploadFinished();
    }

    /**
     * Default constructor.
     */
    public ShareStatusBroadcastReceiver() {
        // Without a listener onReceive returns at once, so a receiver built this way ignores every
        // broadcast.
        super();
    }

    public ShareStatusBroadcastReceiver(FailedToShareListener listener) {
        super();
        this.listener = listener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // Checked before logging, so a receiver with no listener produces no log output.
        if (listener == null || intent == null) {
            return;
        }

        Log.v(TAG, "onReceive intent: " + intent + ", action: " + intent.getAction() + ", extras: " + intent.getExtras());

        final String action = intent.getAction();
        // Read for every action, but only the failure broadcast sets it; for the two upload
        // actions it is null and unused.
        final Transaction transaction = intent.getParcelableExtra(ShareStatusBroadcastReceiver.EXTRA_PARCELABLE_TRANSACTION);

        // Any action besides the three is logged and then ignored.
        if (ShareStatusBroadcastReceiver.ACTION_TRANSACTION_FAILED.equals(action)) {
            listener.transactionFailed(transaction);
        } else if (ShareStatusBroadcastReceiver.ACTION_UPLOAD_STARTED.equals(action)) {
            listener.uploadStarted();
        } else if (ShareStatusBroadcastReceiver.ACTION_UPLOAD_FINISHED.equals(action)) {
            listener.uploadFinished();
        }
    }
}
