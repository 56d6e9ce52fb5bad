package com.braberel.android.invite;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.braberel.android.Host;
import com.braberel.android.PhoneContent;
import com.braberel.android.R;
import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.services.intent_service.ContactSyncIntentService;
import com.braberel.android.ui.activity.CardViewActivity;
import com.braberel.android.ui.activity.InviteContactsActivity;
import com.braberel.android.util.AppSharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest {

    private static final long DAY = AlarmManager.INTERVAL_DAY;

    private Host host;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        host = new Host();
        Host.signIn(Host.register(Host.newNumber()));
        AppSharedPreferencesUtil.putBoolean("pref_boolean_key_show_onboarding_tutorial", false);
        alarms = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
    }

    private void syncContacts(String... firstLastMobile) {
        PhoneContent.install();
        for (int i = 0; i < firstLastMobile.length; i += 3) {
            PhoneContent.addContact(host.app.getContentResolver(), firstLastMobile[i], firstLastMobile[i + 1],
                    firstLastMobile[i + 2]);
        }
        ContactSyncIntentService.startActionSyncContacts(host.app);
        host.run();
    }

    private int invited(String first) {
        try (Cursor c = host.app.getContentResolver().query(AccountProvider.URI_FRIENDS, null,
                "first_name = ?", new String[]{first}, null)) {
            c.moveToFirst();
            return c.getInt(c.getColumnIndex("invited"));
        }
    }

    private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a;
            }
        }
        return null;
    }

    @Test
    public void searchTheListAndInviteAFriendBySms() {
        syncContacts("Ann", "Lee", "(212) 555-0101", "Gus", "Hale", "212 555 0103", "bob", "Stone", "212-555-0102");
        Activity screen = host.launch(InviteContactsActivity.class, InviteContactsActivity.newIntent(host.app));
        String list = Host.visibleText(screen);
        assertTrue(list, list.indexOf("Ann Lee") < list.indexOf("Gus Hale") && list.indexOf("Gus Hale") < list.indexOf("bob Stone"));

        Host.tap(screen.getWindow().getDecorView(), "Search");
        Host.shown(screen.getWindow().getDecorView(), SearchView.class).setQuery("g", false);
        host.run();
        String shown = Host.visibleText(screen);
        assertTrue(shown, shown.contains("Gus Hale") && !shown.contains("Ann Lee") && !shown.contains("bob Stone"));

        Host.tap(screen.getWindow().getDecorView(), "Invite");
        host.run();
        Intent sms = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+12125550103", sms.getDataString());
        assertEquals(screen.getString(R.string.invite_friends_settings_default_message), sms.getStringExtra("sms_body"));
        assertEquals(1, invited("Gus"));
        assertEquals(0, invited("Ann"));
    }

    /** A section header starts wherever the first letter changes, whatever the letters' codes are. */
    @Test
    public void eachFirstLetterStartsItsOwnSection() {
        syncContacts("Gus", "Hale", "212 555 0103", "amy", "Ray", "212 555 0104");
        Activity screen = host.launch(InviteContactsActivity.class, InviteContactsActivity.newIntent(host.app));
        View gus = rowOf(screen, "Gus Hale");
        View amy = rowOf(screen, "amy Ray");
        assertTrue("a header above the first row", gus.getTop() > 0);
        assertTrue("'a' gets its own header below 'G'", amy.getTop() - gus.getBottom() >= gus.getTop());
    }

    private static View rowOf(Activity screen, String name) {
        View view = Host.shown(screen.getWindow().getDecorView(), name);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void theInviteCardComesToSuggestedAWeekAfterFirstUse() {
        long start = System.currentTimeMillis();
        host.launch(CardViewActivity.class, CardViewActivity.newIntent(host.app));
        ShadowAlarmManager.ScheduledAlarm week = alarm("com.braberel.android.invite_friends_receiver.action.ACTION_CARD");
        assertTrue(week.triggerAtTime >= start + 7 * DAY && week.triggerAtTime <= System.currentTimeMillis() + 7 * DAY);
        assertNull(inviteCardInSuggested());

        alarms.fireAlarm(week);
        host.run();
        assertNotNull(inviteCardInSuggested());
    }

    /** Opens the card screen anew, waits for the card to slide in and returns it from the Suggested tab. */
    private View inviteCardInSuggested() {
        Activity screen = host.launch(CardViewActivity.class, CardViewActivity.newIntent(host.app));
        Host.tap(screen.getWindow().getDecorView(), "Suggested");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        View title = Host.shown(screen.getWindow().getDecorView(), screen.getString(R.string.invite_friends_title));
        return title;
    }

    @Test
    public void aReminderToInviteComesAWeekAfterLeavingTheApp() {
        host.launch(InviteContactsActivity.class, InviteContactsActivity.newIntent(host.app));
        String action = "com.braberel.android.invite_friends_receiver.action.ACTION_NOTIFICATION";
        assertNull(alarm(action));

        long left = System.currentTimeMillis();
        host.activities.get(0).pause().stop();
        ShadowAlarmManager.ScheduledAlarm reminder = alarm(action);
        assertTrue(reminder.triggerAtTime >= left + 7 * DAY && reminder.triggerAtTime <= System.currentTimeMillis() + 7 * DAY);
        assertEquals(14 * DAY, reminder.interval);

        alarms.fireAlarm(reminder);
        host.run();
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(host.app.getString(R.string.invite_friends_title), shadowOf(shown).getContentTitle().toString());
        assertEquals(InviteContactsActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        host.activities.get(0).start();
        assertNull("no reminder while the app is in use", alarm(action));
    }
}
