/*
 * Runs phone-number verification for the country and number passed as intent extras. On first
 * creation it adds the register-phone fragment and raises a flag so that the pre-validation task
 * starts in onResume. The task reports back through PreValidateTask.Callback. The activity logs
 * analytics, shows failure toasts and passes each result on to the fragment when it implements
 * that callback. While the activity is started, an SMS receiver pushes incoming verification codes
 * into the fragment. The fragment's registration callbacks either open the card view screen or
 * show a toast, and editing the number returns to phone input.
 */
package com.braberel.android.ui.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.braberel.android.PoolApplication;
import com.braberel.android.R;
import com.braberel.android.async_tasks.PreValidateTask;
import com.braberel.android.async_tasks.RetryAsyncTask;
import com.braberel.android.broadcast_receivers.SmsBroadcastReceiver;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.ui.Country;
import com.braberel.android.ui.fragment.RegisterPhoneFragment;
import com.braberel.android.util.AnalyticsUtil;
import com.braberel.android.util.AppSharedPreferencesUtil;
import com.braberel.android.util.PhoneUtil;
import com.mediafire.sdk.MediaFireException;
import com.mediafire.sdk.response_models.ApiResponse;

@SuppressWarnings("unused")
public class SmsVerificationActivity extends ToolbarActivity implements
        RegisterPhoneFragment.Interaction, SmsBroadcastReceiver.BroadcastCallback, PreValidateTask.Callback {

    private static final String TAG = SmsVerificationActivity.class.getSimpleName();

    /**
     * Action of the system broadcast delivered when an SMS arrives; used as the receiver's intent
     * filter.
     */
    private static final String INTENT_FILTER_ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    /**
     * Sender number handed to the SMS receiver in onStart.
     */
    private static final String TWILIO_PHONE_NUMBER = "+15555550100";

    private static final String EXTRA_SERIALIZABLE_COUNTRY =
            "com.braberel.android.ui.sms_verification.extras.COUNTRY";

    private static final String EXTRA_STRING_PHONE_NUMBER =
            "com.braberel.android.ui.sms_verification.extras.PHONE_NUMBER";

    private static final String REGISTER_PHONE_FRAGMENT_TAG = "fragment_register_phone";

    /**
     * NEW_TASK together with CLEAR_TASK makes this activity the only one in a fresh task, so Back
     * cannot return to the screens before it.
     */
    public static Intent newIntent(Context context, final Country country, final String phoneNumber) {
        final Intent intent = new Intent(context, SmsVerificationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(EXTRA_SERIALIZABLE_COUNTRY, country);
        intent.putExtra(EXTRA_STRING_PHONE_NUMBER, phoneNumber);

        return intent;
    }

    /**
     * Logger for this class
     */
    private final AppLogger logger = new AppLogger(TAG);

    /**
     * Broadcast receiver to intercept SMS verification codes
     */
    private SmsBroadcastReceiver mSmsBroadcastReceiver;

    /**
     * Flag to start the AsyncTask to pre-validate the phone number in onResume() instead of onCreate()
     */
    private boolean mStartPreValidateTask = false;

    @Override
    public void onLogoutBroadcastReceived() {
        logger.debug("onLogoutBroadcastReceived()");
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        logger.debug("onResume()");

        if (mStartPreValidateTask) {
            // Cleared before starting the task, so a failed attempt does not rerun on the next
            // resume.
            mStartPreValidateTask = false;

            final Country country =
                    (Country) getIntent().getSerializableExtra(EXTRA_SERIALIZABLE_COUNTRY);
            final String phoneNumber = getIntent().getStringExtra(EXTRA_STRING_PHONE_NUMBER);

            startPreRegisterPhoneTask(country, phoneNumber);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }

        // On recreation the fragment manager restores the fragment and no new pre-validation is
        // started.
        if (null == savedInstanceState) {
            mStartPreValidateTask = true;

            final Country country =
                    (Country) getIntent().getSerializableExtra(EXTRA_SERIALIZABLE_COUNTRY);
            final String phoneNumber = getIntent().getStringExtra(EXTRA_STRING_PHONE_NUMBER);

            loadRegisterPhoneFragment(country, phoneNumber);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new receiver is built on every start and unregistered in onStop; the two calls must
        // stay paired, since unregistering a receiver that was never registered throws.
        mSmsBroadcastReceiver = new SmsBroadcastReceiver();
        mSmsBroadcastReceiver.setPhoneNumber(TWILIO_PHONE_NUMBER);
        mSmsBroadcastReceiver.setBroadcastCallback(this);

        registerReceiver(mSmsBroadcastReceiver,
                         new IntentFilter(INTENT_FILTER_ACTION_SMS_RECEIVED));
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(mSmsBroadcastReceiver);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_sms_verification;
    }

    private void loadPhoneInputActivity() {
        final Intent intent = PhoneInputActivity.newIntent(this);
        startActivity(intent);
        // Closing this activity means Back from phone input does not return to verification.
        finish(); // Prevent the user from navigating back to this Activity
    }

    private void startPreRegisterPhoneTask(Country country, String phoneNumber) {
        // A null result marks a number or country that cannot be formatted; that case shows a
        // toast and returns to phone input.
        String e164Phone = PhoneUtil.getE164Number(country, phoneNumber);

        if (e164Phone != null) { // Sanity check
            // Uses the shared client from the application and this activity as the callback for
            // the results below.
            final PreValidateTask preValidateTask = new PreValidateTask(PoolApplication.getMediaFireClient(),
                                                                        3,
                                                                        this);

            final RetryAsyncTask.QueryParameter paramApplicationId = new RetryAsyncTask.QueryParameter(
                    "application_id", "YOUR_APPLICATION_ID");
            final RetryAsyncTask.QueryParameter paramPhone = new RetryAsyncTask.QueryParameter("phone", e164Phone);

            // Runs on the thread-pool executor, so it does not wait behind other tasks on the
            // default serial executor; the query parameters are passed in this order.
            preValidateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, paramApplicationId, paramPhone);
        } else {
            final String toastMessage = "Invalid Phone Number or Country Code"; // TODO: Localize this
            Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT)
                 .show();
            loadPhoneInputActivity();
        }
    }

    private void loadRegisterPhoneFragment(Country country, String phoneNumber) {
        final Fragment fragment = RegisterPhoneFragment.newInstance(country, phoneNumber);
        final FragmentManager fragmentManager = getFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Replace with a tag, so the later lookups in this class can find the fragment by that
        // tag.
        fragmentTransaction.replace(R.id.container, fragment, REGISTER_PHONE_FRAGMENT_TAG);
        fragmentTransaction.commit();
    }

    /**
     * Looks the fragment up by its tag and hands the received code to it unchanged.
     */
    private void updateRegisterPhoneFragmentEditText(String verificationCode) {
        final RegisterPhoneFragment fragment =
                (RegisterPhoneFragment) getFragmentManager().findFragmentByTag(REGISTER_PHONE_FRAGMENT_TAG);
        fragment.updateVerificationCodeEditText(verificationCode);
    }

    private void loadCardViewActivity() {
        if (getIntent() != null) {
            final Country country =
                    (Country) getIntent().getSerializableExtra(EXTRA_SERIALIZABLE_COUNTRY);
            final String phoneNumber = getIntent().getStringExtra(EXTRA_STRING_PHONE_NUMBER);

            // The local-formatted number is saved only when both extras are present; the card view
            // screen is opened either way, and this activity is not finished.
            if (country != null && !TextUtils.isEmpty(phoneNumber)) {
                final String formattedPhone = PhoneUtil.getLocalFormattedPhone(country, phoneNumber);
                AppSharedPreferencesUtil.putString("key_string_phone_number",
                                                   formattedPhone);
            }
        }

        final Intent intent = CardViewActivity.newIntent(this);
        startActivity(intent);
    }

    /**
     * Returns the tagged fragment only if it implements the callback, otherwise null; callers skip
     * forwarding on null.
     */
    private PreValidateTask.Callback getPreValidateCallback() {
        PreValidateTask.Callback callback = null;

        Fragment fragment = getFragmentManager().findFragmentByTag(REGISTER_PHONE_FRAGMENT_TAG);

        if (fragment != null && fragment instanceof PreValidateTask.Callback) {
            callback = (PreValidateTask.Callback) fragment;
        }

        return callback;
    }

    /**
     * RegisterPhoneFragment.Interaction
     */
    @Override
    public void onEditPhoneNumberClicked() {
        // Leaves verification for phone input and finishes this activity.
        loadPhoneInputActivity();
    }

    @Override
    public void onResendCodeClicked() {
        logger.debug("onResendCodeClicked()");

        final Country country =
                (Country) getIntent().getSerializableExtra(EXTRA_SERIALIZABLE_COUNTRY);
        final String phoneNumber = getIntent().getStringExtra(EXTRA_STRING_PHONE_NUMBER);

        // Resending reruns the same pre-validation request, built again from the intent extras.
        startPreRegisterPhoneTask(country, phoneNumber);
    }

    @Override
    public void onValidateCredentialsSuccess() {
        logger.debug("onValidateCredentialsSuccess()");

        // Records the login time in milliseconds before moving on to the card view screen.
        AppSharedPreferencesUtil.putLong("key_long_login_time",
                                         System.currentTimeMillis());

        loadCardViewActivity();
    }

    @Override
    public void onValidateCredentialsFailure() {
        logger.debug("onValidateCredentialsFailure");

        // Failure only shows a toast; the user stays on this screen and can try again.
        final String toastMessage = getString(R.string.fragment_register_phone_toast_register_failed);
        Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT)
             .show();
    }

    @Override
    public void onRegistrationFailureInvalidCode() {
        logger.debug("onRegistrationFailureInvalidCode");

        // Logs the invalid-code event before showing the toast.
        AnalyticsUtil.logRegisterApiCodeInvalid();

        final String toastMessage = getString(R.string.fragment_register_phone_toast_register_failed_invalid_code);
        Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT)
             .show();
    }

    @Override
    public void onRegistrationFailure() {
        logger.debug("onRegistrationFailure");

        AnalyticsUtil.logRegisterApiError();

        final String toastMessage = getString(R.string.fragment_register_phone_toast_register_failed);
        Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT)
             .show();
    }

    /**
     * SmsBroadcastReceiver.BroadcastCallback
     */
    @Override
    public void onReceivedVerificationCode(final String verificationCode) {
        logger.debug("onReceivedVerificationCode()");
        // Codes from the SMS receiver go straight into the fragment's input field.
        updateRegisterPhoneFragmentEditText(verificationCode);
    }

    /**
     * PreValidateTask.Callback
     */
    @Override
    public void onUserPreValidateSuccess() {
        // The success event is logged even when there is no fragment to forward to.
        AnalyticsUtil.logPreValidateSuccess();

        PreValidateTask.Callback callback = getPreValidateCallback();

        if (callback != null) {
            callback.onUserPreValidateSuccess();
        }
    }

    @Override
    public void onUserPreValidateMediaFireException(MediaFireException mediaFireException) {
        // The activity shows the toast itself and then forwards the exception, so the fragment
        // handles only its own state.
        final String toastMessage = getString(R.string.fragment_register_phone_toast_pre_validate_failed);

        AnalyticsUtil.logPreValidateApiError();

        Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT)
             .show();

        PreValidateTask.Callback callback = getPreValidateCallback();

        if (callback != null) {
            callback.onUserPreValidateMediaFireException(mediaFireException);
        }
    }

    @Override
    public void onUserPreValidateApiError(ApiResponse apiResponse) {
        // Same handling as the exception case: log the error, show the same toast, then forward
        // the response to the fragment.
        final String toastMessage = getString(R.string.fragment_register_phone_toast_pre_validate_failed);

        AnalyticsUtil.logPreValidateApiError();

        Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT)
             .show();

        PreValidateTask.Callback callback = getPreValidateCallback();

        if (callback != null) {
            callback.onUserPreValidateApiError(apiResponse);
        }
    }
}
