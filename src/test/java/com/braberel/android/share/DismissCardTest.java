package com.braberel.android.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;

import com.braberel.android.Host;
import com.braberel.android.PhoneContent;
import com.braberel.android.R;
import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.ui.activity.CardViewActivity;
import com.braberel.android.util.AppSharedPreferencesUtil;
import com.braberel.android.ui.activity.RestorePhotosActivity;
import com.braberel.android.ui.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Dismiss a card by swipe, undo it, and restore a dismissed card from the settings. */
@RunWith(RobolectricTestRunner.class)
public class DismissCardTest {

    @Test
    public void swipedAwayCardComesBackByUndoAndFromSettings() throws Exception {
        Host host = new Host();
        PhoneContent.install();
        ContentResolver cr = host.app.getContentResolver();
        Host.signIn(Host.register(Host.newNumber()));
        AppSharedPreferencesUtil.putBoolean("pref_boolean_key_show_onboarding_tutorial", false);
        Phones.card(cr, "Picnic", System.currentTimeMillis() - 3600_000, 37.77, -122.42, 2);
        CardViewActivity cards = host.launch(CardViewActivity.class, new Intent(host.app, CardViewActivity.class));
        float width = cards.getResources().getDisplayMetrics().widthPixels;

        // The first swipe to the left asks once; then the card goes, with an Undo.
        Screens.swipe(Screens.cardView(cards, "tab_fragment_2", 0), -0.9f * width);
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run();
        Screens.layout(cards);
        assertEquals("1", Screens.column(cr, AccountProvider.URI_CLUSTERS, "dismissed"));
        assertTrue(Host.visibleText(cards).contains("No photos yet"));
        Host.tap(cards.getWindow().getDecorView(), "Undo");
        host.run();
        Screens.layout(cards);
        assertEquals("0", Screens.column(cr, AccountProvider.URI_CLUSTERS, "dismissed"));
        assertTrue(Host.visibleText(cards).contains("Picnic"));

        // Swiped away again (no question now), it is restored from Settings.
        Screens.swipe(Screens.cardView(cards, "tab_fragment_2", 0), -0.9f * width);
        host.run();
        assertEquals("1", Screens.column(cr, AccountProvider.URI_CLUSTERS, "dismissed"));
        shadowOf(cards).clickMenuItem(R.id.menu_settings);
        host.run();
        Activity settings = host.top();
        assertTrue(settings instanceof SettingsActivity);
        settings.findViewById(R.id.option_restore_dismissed_photos).performClick();
        host.run();
        Activity restore = host.top();
        assertTrue(restore instanceof RestorePhotosActivity);
        Screens.click(Screens.cardView(restore, "restore_photos_fragment", 0), R.id.card_footer_positive_button);
        host.run();
        assertEquals("0", Screens.column(cr, AccountProvider.URI_CLUSTERS, "dismissed"));
        restore.finish();
        settings.finish();
        host.run();
        Screens.layout(cards);
        assertTrue(Host.visibleText(cards).contains("Picnic"));
    }

    @Test
    @Config(instrumentedPackages = "com.braberel.android")
    public void anUntitledCardFromThisWednesdayIsNamedWednesdayOnSaturday() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            long saturday = 1_749_297_600_000L;    // 7 June 2025, 12:00
            SystemClock.setCurrentTimeMillis(saturday);
            Host host = new Host();
            PhoneContent.install();
            ContentResolver cr = host.app.getContentResolver();
            Host.signIn(Host.register(Host.newNumber()));
            AppSharedPreferencesUtil.putBoolean("pref_boolean_key_show_onboarding_tutorial", false);
            AppSharedPreferencesUtil.putBoolean("key_boolean_swipe_warning_negative_share_shown", true);
            Phones.card(cr, "", saturday - 3 * 86_400_000L, 37.77, -122.42, 2);
            ContentValues untitled = new ContentValues();
            untitled.put("subtitle", "");
            cr.update(AccountProvider.URI_CLUSTERS, untitled, null, null);
            CardViewActivity cards = host.launch(CardViewActivity.class, new Intent(host.app, CardViewActivity.class));

            Screens.swipe(Screens.cardView(cards, "tab_fragment_2", 0), -0.9f * cards.getResources().getDisplayMetrics().widthPixels);
            host.run();

            String text = Host.visibleText(cards);
            assertTrue(text, text.contains("Wednesday's photos dismissed"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
