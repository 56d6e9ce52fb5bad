/*
 * Shows an input dialog where the user types a country code. The positive button is enabled only
 * while Country.findCountryForCountryCode returns a match for the current text. The fragment
 * watches its own EditText and re-checks the text after every edit and again in onResume. On a
 * positive click it passes the matched Country to the host activity through Interaction, which is
 * set in onAttach and cleared in onDetach.
 */
package com.braberel.android.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.braberel.android.R;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.ui.Country;

public class InsertCountryCodeDialogFragment extends DebugDialogFragment implements TextWatcher {
	public static InsertCountryCodeDialogFragment newInstance() {
		return new InsertCountryCodeDialogFragment();
	}
	
	/**
	 * The host activity implements this to receive the chosen country; it is called only with a
	 * non-null Country.
	 */
	public interface Interaction {
		void onCoutryCodeSet(Country country);
	}

	private final AppLogger logger = new AppLogger(TAG);

	private Interaction interaction;
	private EditText mEditText;

	/**
	 * Shared by both buttons: positive runs the lookup and the callback, and any other button just
	 * dismisses the dialog.
	 */
	private final DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialogInterface, int buttonId) {
			switch (buttonId) {
				case DialogInterface.BUTTON_POSITIVE:
					onPositiveButtonClicked();
					break;
				default:
					dialogInterface.dismiss();
					break;
			}
		}
	};

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_insert_country_code, null);
		mEditText = (EditText) view.findViewById(R.id.edit_text_bug_report);
		mEditText.addTextChangedListener(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view).setTitle(R.string.dialog_fragment_country_code_title);
		builder.setPositiveButton(R.string.dialog_fragment_country_code_positive_button, mOnClickListener);
		builder.setNegativeButton(R.string.dialog_fragment_country_code_negative_button, mOnClickListener);
		AlertDialog dialog = builder.create();
		// Asks for the soft keyboard to be shown when the dialog window opens, so typing can start
		// at once.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		return dialog;
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);

		// A host that does not implement Interaction fails at attach time with a
		// ClassCastException that names the activity.
		try {
			interaction = (Interaction) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement Interaction");
		}
		
	}

	@Override
	public void onDetach() {
		super.onDetach();
		interaction = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// AlertDialog buttons exist only after the dialog is shown in onStart. For that reason the
		// enabled state for the current text is applied here rather than in onCreateDialog.
		String countryCodeCandidate = null;
		if (mEditText != null) {
			countryCodeCandidate = mEditText.getText().toString();
		}
		Country country = Country.findCountryForCountryCode(countryCodeCandidate, null);
		if (country == null) {
			((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
		} else {
			((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
		}

	}

	private void onPositiveButtonClicked() {
		logger.debug("onPositiveButtonClicked()");
		// The text is looked up again instead of relying on the button state. A null result skips
		// the callback, and AlertDialog still closes itself after the click.
		Country country = Country.findCountryForCountryCode(mEditText.getText().toString(), null);
		if (country != null) {
			interaction.onCoutryCodeSet(country);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs after every edit, so typing or deleting toggles the positive button at once; a null
		// lookup disables it.
		Country country = Country.findCountryForCountryCode(s.toString(), null);
		if (country == null) {
			((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
		} else {
			((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
		}
	}
}
