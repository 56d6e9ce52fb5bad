package com.braberel.android.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.braberel.android.R;
import com.braberel.android.ui.Country;
import com.braberel.android.util.PhoneUtil;

/**
 * Asks the user to confirm the phone number before the verification code is sent to it. The
 * negative button only dismisses, so the number can be edited.
 */
public class PhoneConfirmationDialogFragment extends DebugDialogFragment implements DialogInterface.OnClickListener {
	private static final String EXTRA_SERIALIZABLE_COUNTRY = "extra_serializable_country";
	private static final String EXTRA_STRING_PHONE_NUMBER = "extra_string_phone_number";

	public interface Interaction {
		void onPhoneNumberConfirmed(Country country, String phoneNumber);
	}

	private Interaction mListener;

	public static PhoneConfirmationDialogFragment newInstance(Country country, String phoneNumber) {
		PhoneConfirmationDialogFragment dialogFragment = new PhoneConfirmationDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXTRA_SERIALIZABLE_COUNTRY, country);
		bundle.putString(EXTRA_STRING_PHONE_NUMBER, phoneNumber);
		dialogFragment.setArguments(bundle);
		return dialogFragment;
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
		Country country = (Country) getArguments().getSerializable(EXTRA_SERIALIZABLE_COUNTRY);
		String phoneNumber = getArguments().getString(EXTRA_STRING_PHONE_NUMBER);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.dialog_fragment_phone_confirmation_title);
		builder.setMessage(getString(R.string.dialog_fragment_phone_confirmation_message,
				PhoneUtil.getLocalFormattedPhone(country, phoneNumber)));
		builder.setPositiveButton(R.string.dialog_fragment_phone_confirmation_positive_button, this);
		builder.setNegativeButton(R.string.dialog_fragment_phone_confirmation_negative_button, this);
		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE && mListener != null) {
			mListener.onPhoneNumberConfirmed((Country) getArguments().getSerializable(EXTRA_SERIALIZABLE_COUNTRY),
					getArguments().getString(EXTRA_STRING_PHONE_NUMBER));
		}
	}
}
