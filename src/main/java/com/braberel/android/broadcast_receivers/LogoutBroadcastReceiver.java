/*
 * Carries a logout event inside the process. sendLogoutBroadcast posts an intent with
 * ACTION_LOGOUT through LocalBroadcastManager, and a receiver holding a LogoutBroadcastListener
 * forwards it to onLogoutBroadcastReceived. This class offers no register helper, so the caller
 * registers the receiver itself with a filter for ACTION_LOGOUT.
 */
package com.braberel.android.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.braberel.android.logging.AppLogger;

public class LogoutBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = LogoutBroadcastReceiver.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    /**
     * Public, so callers can put it in the IntentFilter they register with.
     */
    public static final String ACTION_LOGOUT = "com.braberel.android.ui.settings.action.ACTION_LOGOUT";

    /**
     * listener
     */
    private LogoutBroadcastListener mListener;

    /**
     * interface
     */
    public interface LogoutBroadcastListener {
        public void onLogoutBroadcastReceived();
    }

    /**
     * Default constructor.
     */
    public LogoutBroadcastReceiver() {
        super();
    }

    /**
     * Constructor to set listener.
     *
     * @param listener
     */
    public LogoutBroadcastReceiver(LogoutBroadcastListener listener) {
        super();
        mListener = listener;
    }

    /**
     * Function that sends a logout broadcast.
     *
     * @param context
     */
    public static void sendLogoutBroadcast(Context context) {

        // create the intent
        Intent intent = new Intent();
        intent.setAction(LogoutBroadcastReceiver.ACTION_LOGOUT);

        // send the intent
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Sets the listener.
     *
     * @param listener
     */
    public void setLogoutBroadcastListener(LogoutBroadcastListener listener) {
        // Can replace or clear the listener after construction; while it is null, logout
        // broadcasts are received but dropped.
        mListener = listener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        logger.debug("onReceive()");

        if (intent != null) {

            final String action = intent.getAction();

            // Only ACTION_LOGOUT triggers the callback; other actions and a null intent do nothing
            // beyond the debug log.
            if (ACTION_LOGOUT.equals(action)) {
                if (mListener != null) {
                    mListener.onLogoutBroadcastReceived();
                }
            }
        }
    }
}
