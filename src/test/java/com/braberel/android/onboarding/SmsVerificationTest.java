package com.braberel.android.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braberel.android.Host;
import com.braberel.android.PoolApplication;
import com.braberel.android.R;
import com.braberel.android.sdk.PoolSessionStore;
import com.braberel.android.ui.Country;
import com.braberel.android.ui.activity.CardViewActivity;
import com.braberel.android.ui.activity.SmsVerificationActivity;
import com.braberel.android.util.AppSharedPreferencesUtil;
import com.mediafire.sdk.MediaFireClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * SMS verification: the server texts a code, the arriving SMS fills it in, the right code registers
 * and signs in; a wrong or empty code is refused with a notice; a new code can be sent.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsVerificationTest {

    private static final String PHONE = "+12025550147";

    private final Host host = new Host();
    private final Activity sms = host.launch(SmsVerificationActivity.class,
            SmsVerificationActivity.newIntent(host.app, Country.UNITED_STATES, "2025550147"));

    private String textedCode() {
        String body = Host.server().lastSms(PHONE).body();
        return body.substring(body.lastIndexOf(' ') + 1);
    }

    private EditText codeField() {
        return sms.findViewById(R.id.edit_text_code_entry);
    }

    private void click(int id) {
        assertTrue(sms.findViewById(id).performClick());
        host.run();
    }

    /** The phone's SMS_RECEIVED broadcast for a text from the sender, as a 3GPP SMS-DELIVER pdu (UCS-2 text). */
    private void receiveSms(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        String digits = from.substring(1);
        pdu.write(0x00);                              // no SMSC address
        pdu.write(0x04);                              // SMS-DELIVER, no more messages
        pdu.write(digits.length());
        pdu.write(0x91);                              // international number
        for (int i = 0; i < digits.length(); i += 2) {
            int low = digits.charAt(i) - '0';
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            pdu.write(high << 4 | low);
        }
        pdu.write(0x00);                              // protocol id
        pdu.write(0x08);                              // UCS-2
        pdu.writeBytes(new byte[]{0x42, 0x10, 0x51, 0x01, 0x00, 0x00, 0x00}); // 2024-01-15 10:00:00
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.writeBytes(body);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu.toByteArray()})
                .putExtra("format", "3gpp");
        host.app.sendBroadcast(intent);
        host.run();
    }

    @Test
    public void theTextedCodeFillsInAndSignsIn() {
        String text = Host.server().lastSms(PHONE).body();
        String code = textedCode();
        receiveSms("+15555550199", text);
        assertEquals("", codeField().getText().toString());

        receiveSms(Host.server().lastSms(PHONE).from(), text);

        assertEquals(code.substring(0, 3) + "-" + code.substring(3), codeField().getText().toString());

        MediaFireClient client = PoolApplication.getMediaFireClient();
        assertNotNull(client.getCredentialStore().getEkeyCredentials().getEkey());
        assertTrue(((PoolSessionStore) client.getSessionStore()).getSessionTokenV2Count() > 0);
        assertEquals("+1 202 555 0147", AppSharedPreferencesUtil.getString("key_string_phone_number", null));
        assertTrue(AppSharedPreferencesUtil.getLong("key_long_login_time", 0) > 0);
        assertTrue(host.activities.stream().anyMatch(c -> c.get() instanceof CardViewActivity));
    }

    @Test
    public void aWrongOrEmptyCodeIsRefusedWithANotice() {
        click(R.id.frame_layout_verify);
        assertEquals(sms.getString(R.string.fragment_register_phone_toast_empty_vcode), ShadowToast.getTextOfLatestToast());

        String right = textedCode();
        codeField().setText(right.equals("000000") ? "000001" : "000000");
        click(R.id.frame_layout_verify);
        assertEquals(sms.getString(R.string.fragment_register_phone_toast_register_failed_invalid_code),
                ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, sms.findViewById(R.id.frame_layout_verify).getVisibility());
        assertEquals(0, PoolApplication.getMediaFireClient().getCredentialStore().getTypeStored());
        assertEquals(SmsVerificationActivity.class, host.top().getClass());
    }

    @Test
    public void resendTextsANewCode() {
        String first = textedCode();

        click(R.id.frame_layout_resend_button);

        assertNotEquals(first, textedCode());
        assertEquals(sms.getString(R.string.fragment_register_phone_resent),
                ((TextView) sms.findViewById(R.id.text_view_resending)).getText().toString());
    }
}
