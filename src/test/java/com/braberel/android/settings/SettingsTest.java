package com.braberel.android.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.view.View;
import android.widget.EditText;

import com.braberel.android.Host;
import com.braberel.android.PhoneContent;
import com.braberel.android.PoolApplication;
import com.braberel.android.R;
import com.braberel.android.async_tasks.RetryAsyncTask;
import com.braberel.android.async_tasks.UserSetSettingsTask;
import com.braberel.android.database.session.SessionProvider;
import com.braberel.android.share.Phones;
import com.braberel.android.share.Screens;
import com.braberel.android.ui.activity.CardViewActivity;
import com.braberel.android.ui.activity.PhoneInputActivity;
import com.braberel.android.ui.activity.SettingsActivity;
import com.braberel.android.ui.activity.WelcomeTourActivity;
import com.braberel.android.util.AppSharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
// Native graphics decodes as a phone does: the test card's stand-in photo bytes give no bitmap
// instead of an exception when the new account's card maker reads them.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    private Host host;
    private Activity settings;

    @Before
    public void setUp() {
        host = new Host();
        Host.signIn(Host.register(Host.newNumber()));
        settings = host.launch(SettingsActivity.class, new Intent(host.app, SettingsActivity.class));
    }

    private void tap(String text) {
        Host.tap(settings.getWindow().getDecorView(), text);
        host.run();
    }

    private Intent lastOutside() {
        return host.outside.get(host.outside.size() - 1);
    }

    @Test
    public void helpRateAndMailRowsOpenTheOtherApps() {
        tap("Help center");
        assertEquals(Intent.ACTION_VIEW, lastOutside().getAction());
        assertEquals(settings.getString(R.string.fragment_settings_help_center_url), lastOutside().getDataString());

        tap("Rate this app");
        assertEquals("market://details?id=com.braberel.android", lastOutside().getDataString());

        int before = host.outside.size();
        tap("Email support");
        assertEquals("no mail app: nothing opens", before, host.outside.size());

        host.installMailApp();
        tap("Email support");
        Intent mail = lastOutside();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\nApp version: 1.2.2(64)"));

        tap("Send feedback");
        assertArrayEquals(new String[]{"feedback@example.com"}, lastOutside().getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(lastOutside().getStringExtra(Intent.EXTRA_TEXT).startsWith("Your feedback:"));
    }

    @Test
    public void replayTutorialSetsTheTutorialToShowAndLeaves() {
        AppSharedPreferencesUtil.putBoolean("pref_boolean_key_show_onboarding_tutorial", false);
        tap("Replay tutorial");
        assertTrue(AppSharedPreferencesUtil.getBoolean("pref_boolean_key_show_onboarding_tutorial", false));
        assertTrue(settings.isFinishing() || settings.isDestroyed());
    }

    @Test
    public void aBugReportGoesToTheServerAndItsIncidentShowsInSettings() {
        tap("Send bug report ");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_text_bug_report)).setText("cards never load");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run();

        List<Map<String, String>> tracked = Host.server().trackedErrors();
        Map<String, String> report = tracked.get(tracked.size() - 1);
        assertEquals("[USER SUBMITTED] cards never load", report.get("short"));
        assertTrue(report.get("full").contains("cards never load"));
        assertNotNull(Host.shown(settings.getWindow().getDecorView(),
                settings.getString(R.string.snackbar_bug_report_success)));

        Activity again = host.launch(SettingsActivity.class, new Intent(host.app, SettingsActivity.class));
        assertNotNull("the last incident is named", Host.shown(again.getWindow().getDecorView(),
                "Send bug report (" + report.get("incident_id") + ")"));
    }

    /** The session tokens on the phone, as the client's session store keeps them. */
    private List<String> sessionTokens() {
        List<String> tokens = new ArrayList<>();
        try (Cursor c = host.app.getContentResolver().query(SessionProvider.URI_SESSION_TOKENS,
                new String[]{"session_token"}, null, null, null)) {
            while (c.moveToNext()) {
                tokens.add(c.getString(0));
            }
        }
        return tokens;
    }

    @Test
    public void unlinkingLogsOutAndReturnsToTheWelcomeTour() throws Exception {
        // The first account has set its settings (a session on the phone) and has a card.
        PhoneContent.install();
        new UserSetSettingsTask(PoolApplication.getMediaFireClient(), 3)
                .execute(new RetryAsyncTask.QueryParameter("default_share_link_status", "disabled"));
        Phones.card(host.app.getContentResolver(), "Picnic", System.currentTimeMillis() - 3600_000, 37.77, -122.42, 2);
        List<String> firstSessions = sessionTokens();
        assertFalse(firstSessions.isEmpty());

        tap("Unlink this phone");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run();

        assertTrue(host.top() instanceof WelcomeTourActivity);
        assertTrue(settings.isFinishing() || settings.isDestroyed());
        assertFalse(AppSharedPreferencesUtil.getAll().containsKey("key_boolean_user_preferences_set"));
        assertEquals(0, PoolApplication.getMediaFireClient().getCredentialStore().getTypeStored());

        // A second number signs up through the app.
        String second = Host.newNumber();
        Activity phone = host.launch(PhoneInputActivity.class, PhoneInputActivity.newIntent(host.app));
        ((EditText) phone.findViewById(R.id.edit_text_phone_number)).setText(second.substring(2));
        phone.findViewById(R.id.button_send_verification_code).performClick();
        host.run();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run();
        Activity sms = host.top();
        ((EditText) sms.findViewById(R.id.edit_text_code_entry))
                .setText(Host.server().lastSms(second).body().replaceAll("\\D", ""));
        sms.findViewById(R.id.frame_layout_verify).performClick();
        host.run();

        assertEquals("disabled", Host.server().settings(second).get("default_share_link_status"));
        List<String> sessions = sessionTokens();
        assertFalse(sessions.isEmpty());
        assertTrue("no session of the first account is left", Collections.disjoint(firstSessions, sessions));
        Activity cards = host.activities.stream().map(c -> c.get()).filter(a -> a instanceof CardViewActivity)
                .findFirst().get();
        Screens.layout(cards);
        assertFalse(Host.visibleText(cards).contains("Picnic"));
    }
}
