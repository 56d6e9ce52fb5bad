package com.braberel.android.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.braberel.android.R;

/**
 * Asks the user to confirm unlinking this phone (logging out). The negative button only
 * dismisses.
 */
public class UnlinkDialogFragment extends DebugDialogFragment implements DialogInterface.OnClickListener {

	public interface Interaction {
		void onUnlinkConfirm();
	}

	private Interaction mListener;

	public static UnlinkDialogFragment newInstance() {
		return new UnlinkDialogFragment();
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (Interaction) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement Interaction");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.dialog_fragment_unlink_title)
				.setMessage(R.string.dialog_fragment_unlink_message)
				.setPositiveButton(R.string.dialog_fragment_unlink_positive_button, this)
				.setNegativeButton(R.string.dialog_fragment_unlink_negative_button, this)
				.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE && mListener != null) {
			mListener.onUnlinkConfirm();
		}
	}
}
