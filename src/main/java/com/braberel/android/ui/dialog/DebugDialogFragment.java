/*
 * Base dialog fragment that writes a debug log line from each of eight lifecycle callbacks, from
 * attach through detach. Each override calls the superclass first and only then logs. Subclasses
 * that override these methods must still call super to keep both the framework work and the log
 * line.
 */
package com.braberel.android.ui.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.braberel.android.logging.AppLogger;

public abstract class DebugDialogFragment extends DialogFragment {
	/**
	 * Built from the runtime class, so each subclass instance logs under its own simple name and
	 * not under this base class name.
	 */
	public final String TAG = getClass().getSimpleName();
	private final AppLogger logger = new AppLogger(TAG);

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		logger.debug("onAttach()");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		logger.debug("onDetach()");
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logger.debug("onCreate()");
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		super.onCancel(dialog);
		logger.debug("onCancel()");
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		super.onDismiss(dialog);
		logger.debug("onDismiss()");
	}

	@Override
	public void onStart() {
		super.onStart();
		logger.debug("onStart()");
	}

	@Override
	public void onStop() {
		super.onStop();
		logger.debug("onStop()");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		logger.debug("onDestroyView()");
	}
}
