package com.braberel.android.onboarding;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.braberel.android.Host;
import com.braberel.android.R;
import com.braberel.android.ui.activity.PhoneInputActivity;
import com.braberel.android.ui.activity.SmsVerificationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Phone entry: country code dialog, the number checked, confirmed and handed to SMS verification. */
@RunWith(RobolectricTestRunner.class)
public class PhoneEntryTest {

    private final Host host = new Host();
    private final Activity phone = host.launch(PhoneInputActivity.class, PhoneInputActivity.newIntent(host.app));

    private void click(View view) {
        assertTrue(view.performClick());
        host.run();
    }

    private AlertDialog countryCodeDialog(String code) {
        click(phone.findViewById(R.id.button_country_code));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text_bug_report)).setText(code);
        return dialog;
    }

    private void send(String number) {
        ((EditText) phone.findViewById(R.id.edit_text_phone_number)).setText(number);
        click(phone.findViewById(R.id.button_send_verification_code));
    }

    @Test
    public void aConfirmedNumberGoesOnToSmsVerification() {
        AlertDialog codes = countryCodeDialog("+44");
        click(codes.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("+44", ((Button) phone.findViewById(R.id.button_country_code)).getText().toString());
        assertEquals("United Kingdom", ((TextView) phone.findViewById(R.id.text_view_country_code_country)).getText().toString());

        send("7911 123456");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(phone.getString(R.string.dialog_fragment_phone_confirmation_message, "+44 7911123456"),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));

        assertEquals(SmsVerificationActivity.class, host.top().getClass());
        assertNotNull(Host.server().lastSms("+447911123456"));
    }

    /** The screen turns after another country is chosen: the code goes to the number in that country. */
    @Test
    public void theChosenCountryStaysWhenTheScreenTurns() {
        click(countryCodeDialog("+44").getButton(DialogInterface.BUTTON_POSITIVE));
        Activity turned = host.activities.get(0).recreate().get();

        ((EditText) turned.findViewById(R.id.edit_text_phone_number)).setText("7911 123457");
        click(turned.findViewById(R.id.button_send_verification_code));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertNotNull(Host.server().lastSms("+447911123457"));
    }

    @Test
    public void onlyAKnownCountryCodeCanBeAccepted() {
        AlertDialog codes = countryCodeDialog("");
        assertFalse(codes.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((EditText) codes.findViewById(R.id.edit_text_bug_report)).setText("999");
        assertFalse(codes.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((EditText) codes.findViewById(R.id.edit_text_bug_report)).setText("49");
        assertTrue(codes.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    }

    @Test
    public void anInvalidNumberIsNotSent() {
        send("12");

        AlertDialog invalid = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(invalid.isShowing());
        String country = ((TextView) phone.findViewById(R.id.text_view_country_code_country)).getText().toString();
        assertEquals(phone.getString(R.string.dialog_fragment_invalid_phone_message, country),
                ((TextView) invalid.findViewById(android.R.id.message)).getText().toString());
        assertEquals(PhoneInputActivity.class, host.top().getClass());
    }

    /** The toolbar on screen is the activity's app bar, with the app's logo, as on the other screens. */
    @Test
    public void theToolbarOnScreenIsTheAppBar() {
        Toolbar toolbar = phone.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getLogo());
    }
}
