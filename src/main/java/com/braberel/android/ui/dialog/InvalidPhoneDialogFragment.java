/*
 * Builds an alert saying a phone number is invalid, with the Country passed to newInstance named
 * in the message. The Country is stored as a Serializable argument so it is still there when the
 * dialog is rebuilt. The single button has no listener, so it only closes the dialog.
 */
package com.braberel.android.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.braberel.android.R;
import com.braberel.android.ui.Country;

public class InvalidPhoneDialogFragment extends DebugDialogFragment {
	private static final String EXTRA_SERIALIZABLE_COUNTRY = "extra_searializable_country";

	public static InvalidPhoneDialogFragment newInstance(Country country) {
		InvalidPhoneDialogFragment dialogFragment = new InvalidPhoneDialogFragment();
		dialogFragment.setRetainInstance(true);
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXTRA_SERIALIZABLE_COUNTRY, country);
		dialogFragment.setArguments(bundle);
		return dialogFragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The country must be non-null, since its name is read below without a check.
		Country country = (Country) getArguments().getSerializable(EXTRA_SERIALIZABLE_COUNTRY);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setNegativeButton(R.string.dialog_fragment_invalid_phone_button, null);
		builder.setTitle(R.string.dialog_fragment_invalid_phone_title);
		builder.setMessage(getString(R.string.dialog_fragment_invalid_phone_message, country.getCountryName()));
		return builder.create();
	}
}
