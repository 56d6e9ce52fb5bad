package com.braberel.android.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.EditText;

import com.braberel.android.Host;
import com.braberel.android.PoolApplication;
import com.braberel.android.R;
import com.braberel.android.ui.activity.SettingsActivity;
import com.braberel.android.ui.activity.WelcomeTourActivity;
import com.braberel.android.util.AppSharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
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

    @Test
    public void unlinkingLogsOutAndReturnsToTheWelcomeTour() {
        AppSharedPreferencesUtil.putBoolean("key_boolean_user_preferences_set", true);
        tap("Unlink this phone");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run();

        assertTrue(host.top() instanceof WelcomeTourActivity);
        assertTrue(settings.isFinishing() || settings.isDestroyed());
        assertFalse(AppSharedPreferencesUtil.getAll().containsKey("key_boolean_user_preferences_set"));
        assertEquals(0, PoolApplication.getMediaFireClient().getCredentialStore().getTypeStored());
    }
}
