/*
 * Runs phone-number entry before verification. The input fragment reports taps, and PhoneUtil
 * checks the number locally. A valid number opens a confirmation dialog, while an invalid one
 * opens an error dialog and logs an analytics event. Confirming starts SMS verification with the
 * country and number. A country picked in the country-code dialog is pushed back into the input
 * fragment, which is found by its tag.
 */
package com.braberel.android.ui.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.braberel.android.R;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.ui.Country;
import com.braberel.android.ui.dialog.InsertCountryCodeDialogFragment;
import com.braberel.android.ui.dialog.InvalidPhoneDialogFragment;
import com.braberel.android.ui.dialog.PhoneConfirmationDialogFragment;
import com.braberel.android.ui.fragment.PhoneInputFragment;
import com.braberel.android.util.AnalyticsUtil;
import com.braberel.android.util.PhoneUtil;

public class PhoneInputActivity extends ToolbarActivity implements PhoneInputFragment.Interaction,
		PhoneConfirmationDialogFragment.Interaction, InsertCountryCodeDialogFragment.Interaction {
	private static final String TAG = PhoneInputActivity.class.getSimpleName();
	private final AppLogger logger = new AppLogger(TAG);

	private static final String PHONE_INPUT_FRAGMENT_TAG = "phone_confirmation_fragment_tag";

	public static Intent newIntent(Context context) {
		Intent intent = new Intent(context, PhoneInputActivity.class);

		// CLEAR_TOP closes any activities above an existing instance of this screen in the task
		// instead of stacking a new copy, and NEW_TASK lets the intent be started from a context
		// that is not an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TOP);

		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle("");
		}

		// Skipped on recreation, since the restored fragment is already in the container under its
		// tag.
		if (savedInstanceState == null) {
			loadPhoneInputFragment();
		}
	}

	@Override
	public void onLogoutBroadcastReceived() {
		// exit this activity on logout
		finish();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_phone_input;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no options menu on the toolbar.
		return false;
	}

	private void loadPhoneInputFragment() {
		FragmentManager fragmentManager = getFragmentManager();

		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// The tag given here is the one onCoutryCodeSet uses to find the fragment, so the two must
		// stay the same.
		fragmentTransaction.replace(R.id.container,
				PhoneInputFragment.newInstance(), PHONE_INPUT_FRAGMENT_TAG);
		fragmentTransaction.commit();
	}

	private void loadPhoneConfirmationDialog(Country country, String phoneNumber) {
		PhoneConfirmationDialogFragment fragment = PhoneConfirmationDialogFragment.newInstance(
				country, phoneNumber);
		// Shown without a tag; the dialog's answer comes back through the Interaction callbacks
		// this activity implements.
		fragment.show(getFragmentManager(), null);
	}

	private void loadInvalidPhoneDialog(Country country) {
		InvalidPhoneDialogFragment fragment = InvalidPhoneDialogFragment.newInstance(country);
		fragment.show(getFragmentManager(), null);
	}

	@Override
	public void onCountryCodeButtonClicked() {
		InsertCountryCodeDialogFragment dialogFragment = InsertCountryCodeDialogFragment.newInstance();
        dialogFragment.show(getFragmentManager(), null);
	}

	@Override
	public void onDoneClicked(Country country, String phoneNumber) {
        logger.debug("onDoneClicked()");
		// Only a number that passes the local check reaches the confirmation dialog, and only
		// confirmation leads to SMS verification.
		if (PhoneUtil.isValid(country, phoneNumber)) {
			loadPhoneConfirmationDialog(country, phoneNumber);
		} else {
			AnalyticsUtil.logPreValidatePhoneNumberInvalid();
			loadInvalidPhoneDialog(country);
		}
	}

	@Override
	public void onPhoneNumberConfirmed(Country country, String phoneNumber) {
        logger.debug("onPhoneNumberConfirmed()");
		Intent intent = SmsVerificationActivity.newIntent(this, country, phoneNumber);
		startActivity(intent);
	}

	@Override
	public void onCoutryCodeSet(Country country) {
		Fragment fragment = getFragmentManager().findFragmentByTag(
				PHONE_INPUT_FRAGMENT_TAG);
		// A missing fragment or a null country is ignored. The cast assumes that whatever holds
		// the tag is a PhoneInputFragment.
		if (fragment != null && country != null) {
			((PhoneInputFragment) fragment).changeCountry(country);
		}
	}
}
