package com.braberel.android.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.braberel.android.PoolApplication;
import com.braberel.android.R;
import com.braberel.android.api_custom.UserRegisterResponse;
import com.braberel.android.async_tasks.PreValidateTask;
import com.braberel.android.async_tasks.RegisterTask;
import com.braberel.android.async_tasks.RetryAsyncTask;
import com.braberel.android.async_tasks.ValidateCredentialsTask;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.ui.Country;
import com.braberel.android.ui.VerificationCodeTextWatcher;
import com.braberel.android.util.AnalyticsUtil;
import com.braberel.android.util.PhoneUtil;
import com.mediafire.sdk.MediaFireCredentialsStore;
import com.mediafire.sdk.MediaFireException;
import com.mediafire.sdk.response_models.ApiResponse;
import com.mediafire.sdk.response_models.user.UserGetSessionTokenResponse;

/**
 * Extends DebugFragment and is the fragment with which the user is presentend once they have their
 * phone number for the account sign-up. This fragment solicits the SMS token.
 */
public class RegisterPhoneFragment extends DebugFragment implements
        View.OnClickListener,
        RegisterTask.Callback,
        PreValidateTask.Callback,
        ValidateCredentialsTask.OnValidateCredentialsCallback {

    /**
     * Log tag comes from TAG, which DebugFragment is expected to provide; it is not declared in
     * this class.
     */
    private final AppLogger logger = new AppLogger(TAG);

    private static final String EXTRA_SERIALIZABLE_COUNTRY =
            "com.braberel.android.ui.sms_verification.extras.COUNTRY";

    private static final String EXTRA_STRING_PHONE_NUMBER =
            "com.braberel.android.ui.sms_verification.extras.PHONE_NUMBER";

    /**
     * Not referenced by any of the methods in this class.
     */
    private static final int API_REGISTER = 1;

    /**
     * Inflates and returns the fragment instance after the creation of necessary arguments. An
     * alternate constructor.
     *
     * @param phoneNumber User inputed phone number of the country country.
     * @param country Country of which the number belongs to.
     */
    public static RegisterPhoneFragment newInstance(Country country, String phoneNumber) {
        RegisterPhoneFragment fragment = new RegisterPhoneFragment();
        // The fragment is retained across activity re-creation. RegisterTask and
        // ValidateCredentialsTask hold this instance as their callback, so their results still
        // reach the same object. mListener is dropped in onDetach and set again in onAttach.
        fragment.setRetainInstance(true);
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_SERIALIZABLE_COUNTRY, country);
        args.putString(EXTRA_STRING_PHONE_NUMBER, phoneNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Activity callback interface.
     */
    public interface Interaction {

        public void onRegistrationFailure();

        public void onRegistrationFailureInvalidCode();

        public void onValidateCredentialsFailure();

        public void onValidateCredentialsSuccess();

        public void onEditPhoneNumberClicked();

        public void onResendCodeClicked();
    }

    /** Interaction Listener */
    private Interaction mListener;

    /** Formatted String of the user inputted phone number */
    private String mFormattedPhone;

    /** Verify verification code button */
    private View mVerifyCodeView;

    /** View displays the verifying/progress button */
    private View mVerifyingCodeView;

    private View mResendCodeView;

    private TextView mResendTextView;

    private TextView mResendingTextView;

    /** Edit Text box for the verifcation code */
    private EditText mEditTextCodeEntry;

    /**
     * OnCreate callback method inherited from the Fragment class, used for determining the user
     * inputed phone number and formatting it according to the passed country.
     *
     * @param savedInstanceState The last saved instance of the fragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These defaults apply only when there are no arguments at all. When arguments exist,
        // country is read from them as is, even if the key is absent.
        String phoneNumber = "";
        Country country = Country.UNITED_STATES;
        if (getArguments() != null) {
            phoneNumber = getArguments().getString(EXTRA_STRING_PHONE_NUMBER,
                    "");
            country = (Country) getArguments().getSerializable(EXTRA_SERIALIZABLE_COUNTRY);
        }

        mFormattedPhone = PhoneUtil.getLocalFormattedPhone(country, phoneNumber);

        // Keeps mFormattedPhone non-null, so the phone number label shows an empty string rather
        // than receiving null.
        if (mFormattedPhone == null) {
            mFormattedPhone = "";
        }
    }

    /**
     * Execute callback method for the fragment resuming.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Fragment View Method that defines the view of the fragment. Method sets listener interfaces as
     * well as adapting the views to their appropriate values.
     *
     * @param inflater The inflation tool for the fragment view
     * @param container The containing view with respect to the view
     * @param savedInstanceState The Fragment's instance state
     *
     * @return The view that will be infalted to the main container
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_phone_code_verification, container, false);

        // hide keyboard
        InputMethodManager imm = (InputMethodManager) getActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        mVerifyCodeView = view.findViewById(R.id.frame_layout_verify);
        mVerifyingCodeView = view.findViewById(R.id.layout_verifying);

        mResendCodeView = view.findViewById(R.id.frame_layout_resend_button);
        mResendTextView = (TextView) view.findViewById(R.id.text_view_resend);
        mResendingTextView = (TextView) view.findViewById(R.id.text_view_resending);

        // verification code edit text
        mEditTextCodeEntry = (EditText) view.findViewById(R.id.edit_text_code_entry);
        // Raw input type only changes the keyboard offered. It does not filter what is typed,
        // which is why verifyCode strips characters itself.
        mEditTextCodeEntry.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_CLASS_TEXT);
        mEditTextCodeEntry.addTextChangedListener(new VerificationCodeTextWatcher(mEditTextCodeEntry));
        // The text watcher is attached first, so it also sees this reset.
        mEditTextCodeEntry.setText("");
        setKeyboardDoneListener(mEditTextCodeEntry);

        // phone number
        TextView textViewPhoneNumber = (TextView) view.findViewById(R.id.text_view_phone_number);
        textViewPhoneNumber.setText(mFormattedPhone);
        View layoutPhoneNumber = view.findViewById(R.id.frame_layout_phone_number);

        // set listeners
        mResendCodeView.setOnClickListener(this);
        mVerifyCodeView.setOnClickListener(this);
        layoutPhoneNumber.setOnClickListener(this);

        return view;
    }

    /**
     * Required on-click method inherited from the View.OnClickListener interface. Method used for
     * providing interactions with the views in the layout, such as responding to the user
     * inputting interactions.
     *
     * @param v The view which was interacted with.
     */
    @Override
    public void onClick(View v) {
        // Three click targets are handled here: verify, the phone number (to go back and edit it)
        // and resend.
        switch (v.getId()) {
            case R.id.frame_layout_verify:
                logger.debug("verify button clicked");
                // An empty field gets a toast instead of a request. The same check is repeated for
                // the keyboard Done action.
                if (!TextUtils.isEmpty(mEditTextCodeEntry.getText())) {
                    verifyCode();
                } else {
                    Toast.makeText(
                            getActivity(),
                            R.string.fragment_register_phone_toast_empty_vcode,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.frame_layout_phone_number:
                if (mListener != null) {
                    mListener.onEditPhoneNumberClicked();
                }
                break;
            case R.id.frame_layout_resend_button:
                onResendClicked();
                break;
            default:
                break;
        }
    }

    /**
     * Hides the resend button and shows "resending" until onResendSuccessful or onResendFailed
     * arrives. The request itself is only handed to the listener. If there is no listener, the
     * view still switches to "resending".
     */
    private void onResendClicked() {
        logger.debug("resend clicked");

        if (mListener != null) {
            mListener.onResendCodeClicked();
        }

        mResendCodeView.setVisibility(View.INVISIBLE);
        mResendingTextView.setText(R.string.fragment_register_phone_resending);
        mResendingTextView.setVisibility(View.VISIBLE);
    }

    public void onResendSuccessful() {
        // On success the resend button stays hidden, so the code cannot be resent again from this
        // screen.
        mResendingTextView.setText(R.string.fragment_register_phone_resent);
    }

    public void onResendFailed() {
        // The resend label is changed to the failure text and the button comes back, so the user
        // can retry.
        mResendTextView.setText(R.string.fragment_register_phone_resend_failed);
        mResendingTextView.setVisibility(View.INVISIBLE);
        mResendCodeView.setVisibility(View.VISIBLE);
    }

    /**
     * On editor action listener for the verification edit text box. In which case the listener will
     * check for a done key input, which once pressed will validate the code.
     *
     * @param editText The respective EditText to add the on-done listener.
     */
    private void setKeyboardDoneListener(EditText editText) {
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    logger.debug("done button clicked");

                    if (!TextUtils.isEmpty(mEditTextCodeEntry.getText())) {
                        verifyCode();
                    } else {
                        Toast.makeText(
                                getActivity(),
                                R.string.fragment_register_phone_toast_empty_vcode,
                                Toast.LENGTH_SHORT).show();
                    }
                    // Done is consumed even when the field is empty. Any other action returns
                    // false and keeps its default handling.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Method provides the interaction instructions to the user inputed formatted verification code
     * once verify has been pressed. Method will attempt to verify the code against the callback.
     */
    private void verifyCode() {
        // When detached there is no listener, so nothing happens: no progress view and no request.
        if (mListener != null) {
            // Hides the verify button while the request runs, so it cannot be pressed again. Every
            // failure callback restores it; the success path does not.
            showVerifyingProgress();

            // keep only digits and underscores
            Editable editText = mEditTextCodeEntry.getText();
            // For example, "12-3 4_5" becomes "123_45". Input made only of other characters passes
            // the emptiness check but is sent as an empty validation_code.
            String validationCode = editText.toString().replaceAll("[^0-9_]", "");

            RegisterTask registerTask = new RegisterTask(
                    PoolApplication.getMediaFireClient(), 3, this);
            RetryAsyncTask.QueryParameter qpAppId =
                    new RetryAsyncTask.QueryParameter("application_id", "23");
            RetryAsyncTask.QueryParameter qpSmsToken =
                    new RetryAsyncTask.QueryParameter("validation_code", validationCode );
            // Runs on the thread pool rather than the serial default executor, so it does not
            // queue behind other AsyncTasks.
            registerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, qpAppId, qpSmsToken);
        }
    }

    /**
     * Switches the viewer to display the progress/verifying view.
     */
    private void showVerifyingProgress() {
        logger.debug("showVerifyingProgress()");
        mVerifyCodeView.setVisibility(View.INVISIBLE);
        mVerifyingCodeView.setVisibility(View.VISIBLE);
    }

    /**
     * Switches back to the original viewer from displaying the progress/verifying view.
     */
    private void hideVerifyingProgress() {
        logger.debug("hideVerifyingProgress()");
        mVerifyCodeView.setVisibility(View.VISIBLE);
        mVerifyingCodeView.setVisibility(View.INVISIBLE);
    }

    /**
     * Updates the EditText box in view to match the passed code.
     *
     * @param verificationCode The string of the code to autofill and verify with.
     */
    public void updateVerificationCodeEditText(String verificationCode) {
        logger.debug("updateVerificationCodeEditText()");

        // The text is set before verifyCode because verifyCode reads the code back from this
        // field.
        mEditTextCodeEntry.setText(verificationCode);
        // With no key listener the field no longer accepts typing, so the autofilled code cannot
        // be edited before or after it is sent.
        mEditTextCodeEntry.setKeyListener(null);
        verifyCode();
    }

    /**
     * Android lifecycle method called when the Fragment is attached to an activity. The containing
     * activity is registered as the interaction Interface. Will raise ClassCastException if the
     * activity does not implement the listener interface.
     *
     * @param activity The attaching activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement Interaction. Otherwise attaching fails with a
            // ClassCastException naming the activity.
            mListener = (Interaction) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity +
                    " must implement OnFragmentInteraction");
        }
    }

    /**
     * Android lifecycle method called once the fragment is detached from the activity. Once called,
     * the mListener will be nullified.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Callback method that is called when the verification code was found to be valid.
     * The ekey credentials are stored in the MediaFireCredentialStore and a task is started to
     * validate them.
     *
     * @param response The APIResponse of the register task.
     */
    @Override
    public void onUserRegisterSuccess(UserRegisterResponse response) {
        logger.verbose("onUserRegisterSuccess(): " + response);
        AnalyticsUtil.logRegisterSuccess();

        String ekey = response.getEkey();
        String password;

        // The temporary password is used when the response has a non-empty one; otherwise the
        // permanent token is used.
        if (!TextUtils.isEmpty(response.getTempPw())) {
            password = response.getTempPw();
        } else {
            password = response.getPermanentToken();
        }

        MediaFireCredentialsStore.EkeyCredentials credentials =
                new MediaFireCredentialsStore.EkeyCredentials(ekey, password);
        // The credentials are stored on the shared client before the validation task starts on
        // that same client. They are stored even when the fragment is detached.
        PoolApplication.getMediaFireClient().getCredentialStore().setEkey(credentials);

        // When detached, no validation runs and the verifying view stays shown.
        if (mListener != null) {
            ValidateCredentialsTask validateCredentialsTask = new ValidateCredentialsTask(
                    PoolApplication.getMediaFireClient(), this);
            validateCredentialsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Execute callback method when the register task returned in a MediaFire exception.
     * Registration failure will be reported to the listener.
     *
     * @param exception The inherited MediaFireException.
     */
    @Override
    public void onUserRegisterMediaFireException(MediaFireException exception) {
        hideVerifyingProgress();
        if (mListener != null) {
            mListener.onRegistrationFailure();
        }
    }

    /**
     * Execute callback method when the register task returned without a successful response. Error
     * 281 or an "Unknown or Invalid code" message is reported as an invalid code, anything else as
     * a registration failure.
     *
     * @param apiResponse The UserRegisterResponse of the register task.
     */
    @Override
    public void onUserRegisterApiError(UserRegisterResponse apiResponse) {
        hideVerifyingProgress();

        if (mListener != null) {
            // The message comparison is exact and case-sensitive. Either condition alone counts as
            // an invalid code.
            if (apiResponse.getError() == 281 ||
                    "Unknown or Invalid code".equals(apiResponse.getMessage())) {
                mListener.onRegistrationFailureInvalidCode();
            } else {
                mListener.onRegistrationFailure();
            }
        }
    }

    /**
     * These three callbacks only drive the resend views.
     */
    @Override
    public void onUserPreValidateSuccess() { onResendSuccessful(); }

    @Override
    public void onUserPreValidateMediaFireException(MediaFireException e) {
        onResendFailed();
    }

    @Override
    public void onUserPreValidateApiError(ApiResponse response) {
        onResendFailed();
    }

    /**
     * Execute callback method for the register task's secondary callback, validating the session
     * key's credential's token with a session token. Once successfully a session token is returned
     * in the UserGetTokenResponse, this method will callback to the fragment's validate credential
     * success register.
     *
     * @param response The UserGetSessionTokenResponse of the callback.
     */
    @Override
    public void onValidateCredentialsSuccess(UserGetSessionTokenResponse response) {
        // The verifying view is left shown on success; only the failure paths hide it.
        if (mListener != null) {
            mListener.onValidateCredentialsSuccess();
        }
    }

    /**
     * Execute callback method for the register task's secondary callback, that will get called when
     * the session token cannot be generate due to a failed credential used. Upon callback this
     * method will notify register task failure.
     *
     * @param exception The MediaFireException that was thrown.
     */
    @Override
    public void onValidateCredentialsException(MediaFireException exception) {
        // Both validation failure paths restore the verify button before the listener is told.
        hideVerifyingProgress();
        if (mListener != null) {
            mListener.onValidateCredentialsFailure();
        }
    }

    /**
     * Execute callback method for the register task's secondary callback, that will get called when
     * the session token cannot be generate due to a non-definite response. Upon callback this
     * method will notify register task failure.
     *
     * @param result The UserGetSessionTokenResponse of the callback.
     */
    @Override
    public void onValidateCredentialsApiError(UserGetSessionTokenResponse result) {
        hideVerifyingProgress();

        if (mListener != null) {
            mListener.onValidateCredentialsFailure();
        }
    }
}
