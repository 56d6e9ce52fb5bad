/*
 * Collects a phone number and the country it belongs to. When its view is created, it picks the
 * device's country, formats typed digits with a PhoneNumberTextWatcher using that country's format
 * and maximum length, and pre-fills the field from the device's line number with the country code
 * removed. Confirming by button or by the keyboard's Done key hands the country and the raw digits
 * to the host's Interaction. The country button asks the host to choose a country, and the host
 * applies the choice through changeCountry. The host must implement Interaction.
 */
package com.braberel.android.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.braberel.android.R;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.ui.Country;
import com.braberel.android.ui.PhoneNumberTextWatcher;
import com.braberel.android.util.PhoneUtil;

public class PhoneInputFragment extends DebugFragment {

  /**
   * The hosting activity, held only from onAttach to onDetach.
   */
  private Interaction mListener;

  private EditText mEditTextPhoneNumber;
  private PhoneNumberTextWatcher mPhoneNumberTextWatcher;
  /**
   * Filled from the telephony manager only the first time a view is created. changeCountry
   * replaces it, and instance retention keeps a chosen country when the view is rebuilt instead of
   * reverting to the device's.
   */
  private Country mDevicesCountry;

  /**
   * TAG comes from DebugFragment and holds this subclass's name, so both loggers write under the
   * same tag.
   */
  private final AppLogger logger = new AppLogger(TAG);

  /**
   * Fragments need a public no-argument constructor
   */
  public PhoneInputFragment() {
  }

  public static PhoneInputFragment newInstance() {
    PhoneInputFragment fragment = new PhoneInputFragment();
    fragment.setRetainInstance(true);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_phone_input, container, false);

    TelephonyManager manager = (TelephonyManager) rootView.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    if (mDevicesCountry == null) {
      mDevicesCountry = PhoneUtil.getCountryForPhone(manager);
    }

    mEditTextPhoneNumber = (EditText) rootView.findViewById(R.id.edit_text_phone_number);
    mEditTextPhoneNumber.setRawInputType(Configuration.KEYBOARD_12KEY);
    // Built after mDevicesCountry is resolved, because the format and maximum length come from it.
    mPhoneNumberTextWatcher = new PhoneNumberTextWatcher(mEditTextPhoneNumber, mDevicesCountry.getFormat(),
        mDevicesCountry.getLengthMax());
    mEditTextPhoneNumber.addTextChangedListener(mPhoneNumberTextWatcher);

    // Runs after the watcher is added, so the pre-filled text goes through the same formatting as
    // typed text.
    autoPopulatePhoneNumber(mEditTextPhoneNumber, manager, mDevicesCountry);

    Button buttonCountryCode = (Button) rootView.findViewById(R.id.button_country_code);
    TextView textViewCountry = (TextView) rootView.findViewById(R.id.text_view_country_code_country);
    // Passing true attaches the click listener only here; changeCountry passes false.
    setupCountryCodeView(rootView, mDevicesCountry, true);

    setKeyboardDoneListener((EditText) rootView.findViewById(R.id.edit_text_phone_number));

    View confirmButton = rootView.findViewById(R.id.button_send_verification_code);

    setConfirmClickListener(confirmButton);

    return rootView;
  }

  private void setupCountryCodeView(View rootView, Country devicesCountry, boolean shouldSetOnClick) {
    Button buttonCountryCode = (Button) rootView.findViewById(R.id.button_country_code);
    TextView textViewCountry = (TextView) rootView.findViewById(R.id.text_view_country_code_country);

    buttonCountryCode.setText("+" + devicesCountry.getCountryCode());
    textViewCountry.setText(devicesCountry.getCountryName());

    if (shouldSetOnClick) {
      buttonCountryCode.setOnClickListener(new Button.OnClickListener() {
        @Override
        public void onClick(View v) {
          mListener.onCountryCodeButtonClicked();
        }
      });
    }
  }

  /**
   * Clears the field when there is no telephony manager or no line number. Otherwise it converts
   * the number to E.164 for the country's ISO code and strips the country code. For example,
   * "6505551234" with US becomes "+16505551234" and then "6505551234". If the conversion returns
   * null, the field is cleared. Returns whether a number was found.
   */
  private boolean autoPopulatePhoneNumber(TextView phoneNumberEditText, TelephonyManager manager, Country devicesCountry) {
    boolean autoPopulated = false;

    if (manager == null) {
      phoneNumberEditText.setText("");
    } else {
      String rawPhoneNumber = manager.getLine1Number();
      if (rawPhoneNumber == null) {
        phoneNumberEditText.setText("");
      } else {
        String e164Phone = PhoneNumberUtils.formatNumberToE164(rawPhoneNumber, devicesCountry.getIsoCode());
        String withoutCountryCode = getNumberWithoutCountryCode(e164Phone, devicesCountry.getCountryCode());

        logger.verbose("autoPopulatePhoneNumber: countryTelephoneCode: " + devicesCountry.getCountryCode() + ", phoneNumber: " + withoutCountryCode);

        phoneNumberEditText.setText(withoutCountryCode != null ? withoutCountryCode : "");

        autoPopulated = true;
      }
    }

    return autoPopulated;
  }

  /**
   * Returns the input unchanged when either argument is null.
   */
  private String getNumberWithoutCountryCode(String fullNumberE164, String countryTelephoneCode) {
    String numberNoCountryCode = fullNumberE164;
    // nothing to modify
    if (fullNumberE164 == null || countryTelephoneCode == null) {
      return numberNoCountryCode;
    }
    // We strip away all characters except for numbers
    String strippedNumber = fullNumberE164.replaceAll("[^0-9]", "");
    String strippedCountryCode = countryTelephoneCode.replaceAll("[^0-9]", "");

    // Both strings are digits only here, so replaceFirst acts as a literal prefix removal:
    // "447700900123" with "44" gives "7700900123". If the number does not start with the code, the
    // original E.164 string, including "+", is returned.
    if (strippedNumber.startsWith(strippedCountryCode)) {
      numberNoCountryCode = strippedNumber.replaceFirst(strippedCountryCode, "");
    }
    return numberNoCountryCode;
  }

  /**
   * Needs the view and the watcher to exist, so it must be called after onCreateView.
   */
  public void changeCountry(Country country) {
    mDevicesCountry = country;
    setupCountryCodeView(getView(), country, false);
    mPhoneNumberTextWatcher.updateFormat(country.getFormat(), country.getLengthMax());
    // Setting the same text again makes the watcher reformat the existing digits for the new
    // country.
    mEditTextPhoneNumber.setText(mEditTextPhoneNumber.getText());
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      mListener = (Interaction) activity;
    } catch (ClassCastException e) {
      // Rethrown with a message that names the activity, so a host without Interaction fails at
      // attach time.
      throw new ClassCastException(activity.toString() + " must implement Interaction");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
  }

  private void setKeyboardDoneListener(EditText editText) {
    editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        logger.verbose("onEditorAction() TextView: " + textView.toString() + ", action id: " + actionId + ", KeyEvent: " + event);
        // Only the Done action confirms and is consumed. Other actions return false, so the
        // default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          onConfirm();
          return true;
        }
        return false;
      }
    });
  }

  private void setConfirmClickListener(View confirmButton) {
    confirmButton.setOnClickListener(new Button.OnClickListener() {
      @Override
      public void onClick(View view) {
        onConfirm();
      }
    });
  }

  private void onConfirm() {
    logger.debug("onConfirm()");
    // Sends the watcher's unformatted digits rather than the formatted text shown in the field.
    String rawPhoneNumber = mPhoneNumberTextWatcher.getRawPhoneNumber();
    mListener.onDoneClicked(mDevicesCountry, rawPhoneNumber);
  }

  public interface Interaction {
    public void onDoneClicked(Country country, String rawPhoneNumber);

    public void onCountryCodeButtonClicked();
  }

}
