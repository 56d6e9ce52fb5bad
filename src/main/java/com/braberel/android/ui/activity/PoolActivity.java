/*
 * Base for screens that react to logout. Each instance creates a LogoutBroadcastReceiver in
 * onCreate, registers it with the local broadcast manager in onStart and unregisters it in onStop.
 * Subclasses implement onLogoutBroadcastReceived to decide the reaction. The lifecycle callbacks
 * also log their names.
 */
package com.braberel.android.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;

import com.braberel.android.broadcast_receivers.LogoutBroadcastReceiver;
import com.braberel.android.logging.AppLogger;

public abstract class PoolActivity extends ActionBarActivity implements LogoutBroadcastReceiver.LogoutBroadcastListener {
	private LogoutBroadcastReceiver mLogoutBroadcastReceiver;
	private IntentFilter mIntentFilter;

    /**
     * Taken from getClass() per instance, so log lines carry the concrete subclass name.
     */
    private final String TAG = getClass().getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        logger.debug("onCreate()");

        // setup broadcast receivers
		mLogoutBroadcastReceiver = new LogoutBroadcastReceiver(this);
        // Only this action is matched, and it must be sent through LocalBroadcastManager to reach
        // the receiver.
        mIntentFilter = new IntentFilter("com.braberel.android.ui.settings.action.ACTION_LOGOUT");
	}

    @Override
    public void onStart() {
        super.onStart();
        logger.debug("onStart()");

        // Registered only between onStart and onStop, and each registration is paired with one
        // unregister in onStop.
        LocalBroadcastManager.getInstance(this).registerReceiver(mLogoutBroadcastReceiver,
                mIntentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        logger.debug("onStop()");

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLogoutBroadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        logger.debug("onResume()");
    }

    @Override
    public void onPause() {
        super.onPause();
        logger.debug("onPause()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.debug("onDestroy()");
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        logger.debug("onActivityResult()");
	}

	@Override
	public abstract void onLogoutBroadcastReceived();
}
