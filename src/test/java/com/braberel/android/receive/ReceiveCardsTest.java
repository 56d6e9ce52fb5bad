package com.braberel.android.receive;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;

import com.braberel.android.Host;
import com.braberel.android.R;
import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.notifications.ReceiveCardNotification;
import com.braberel.android.services.intent_service.CheckMediaFireNotificationsIntentService;
import com.braberel.android.ui.activity.CardViewActivity;
import com.braberel.android.ui.activity.LaunchActivity;
import com.braberel.android.ui.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A friend's shared folder becomes a card in the Received tab. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveCardsTest {

    @Test
    public void peekAlarmBringsAFriendsSharedPhotosIntoTheReceivedTab() throws Exception {
        Host host = new Host();
        Friends friends = new Friends(host);
        friends.share("Picnic", 640, 800);

        CardViewActivity cards = friends.openReceivedTab();

        assertTrue(Host.visibleText(cards), Host.visibleText(cards).contains("Ann Lee shared these photos with you"));
        assertEquals(friends.quickKeys, incomingQuickKeys(host));

        // Settings opens over the cards and closes, then the user leaves the app: the checks stop.
        SettingsActivity.startActivity(cards);
        host.run();
        host.top().finish();
        host.run();
        host.activities.get(0).pause().stop();
        Intent peek = CheckMediaFireNotificationsIntentService.getIntentActionPeekCache(host.app);
        assertTrue("the peek alarm is cancelled", shadowOf(host.app.getSystemService(AlarmManager.class)).getScheduledAlarms().stream()
                .noneMatch(a -> peek.filterEquals(shadowOf(a.operation).getSavedIntent())));
    }

    @Test
    public void pushWhileTheAppIsAwayNotifiesAndTheNotificationOpensTheReceivedTab() throws Exception {
        Host host = new Host();
        Friends friends = new Friends(host);
        host.launch(CardViewActivity.class, CardViewActivity.newIntent(host.app));
        host.activities.get(0).pause().stop();
        friends.share("Beach", 640);

        push(host, "default", "Ann Lee shared 1 photo with you");

        Notification n = notification(host);
        assertEquals("Ann Lee shared 1 photo with you", shadowOf(n).getContentText().toString());
        assertEquals(friends.quickKeys, incomingQuickKeys(host));
        host.launch(LaunchActivity.class, shadowOf(n.contentIntent).getSavedIntent());
        TabLayout tabs = (TabLayout) host.top().findViewById(R.id.tab_layout);
        assertEquals(0, tabs.getSelectedTabPosition());
    }

    @Test
    public void pushWhileTheAppIsShowingMakesTheCardWithoutANotification() throws Exception {
        Host host = new Host();
        Friends friends = new Friends(host);
        host.launch(CardViewActivity.class, CardViewActivity.newIntent(host.app));
        friends.share("Beach", 640);

        push(host, "default", "Ann Lee shared 1 photo with you");

        assertNull(notification(host));
        assertEquals(friends.quickKeys, incomingQuickKeys(host));
    }

    /** GcmIntentService: a push without a "default" text still says what happened (the code's fallback). */
    @Test
    public void pushWithoutTextGetsTheFallbackText() throws Exception {
        Host host = new Host();
        Friends friends = new Friends(host);

        push(host, "collapse_key", "do_not_collapse");

        assertEquals("You just had photos shared with you.", shadowOf(notification(host)).getContentText().toString());
    }

    /**
     * A share from someone who is not a friend makes no card; once they are in the contacts, their
     * next share (fetched as unread on a later check) does.
     */
    @Test
    public void aShareFromAStrangerMakesNoCardButOnceAFriendTheNextShareDoes() throws Exception {
        Host host = new Host();
        Friends friends = new Friends(host, false);
        friends.share("Picnic", 640);
        host.launch(CardViewActivity.class, CardViewActivity.newIntent(host.app));
        fireAlarm(host);
        assertEquals(0, incomingQuickKeys(host).size());
        friends.quickKeys.clear();

        friends.addToContacts();
        friends.share("Beach", 800);
        host.activities.get(0).pause().stop();
        host.activities.get(0).restart().resume();
        host.run();
        fireAlarm(host);

        assertEquals(friends.quickKeys, incomingQuickKeys(host));
    }

    /** CardViewActivity: on a phone that has been up a while, the first check waits 15 s unless asked to check at once. */
    @Test
    public void firstPeekIsFifteenSecondsAfterLaunchOrAtOnceFromTheNotification() throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        Host host = new Host();
        Friends friends = new Friends(host);
        long launched = SystemClock.elapsedRealtime();
        host.launch(CardViewActivity.class, CardViewActivity.newIntent(host.app));
        assertTrue(nextAlarm(host).triggerAtTime >= launched + 15_000);

        host.activities.get(0).pause().stop().destroy();
        launched = SystemClock.elapsedRealtime();
        host.launch(LaunchActivity.class, LaunchActivity.newIntentForReceivedNotification(host.app));
        long trigger = nextAlarm(host).triggerAtTime;
        assertTrue(trigger >= launched && trigger <= SystemClock.elapsedRealtime());
    }

    private static ShadowAlarmManager.ScheduledAlarm nextAlarm(Host host) {
        return shadowOf(host.app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
    }

    static void fireAlarm(Host host) {
        host.runService(shadowOf(nextAlarm(host).operation).getSavedIntent());
        host.run();
    }

    /** A GCM message as Play services delivers it to the app. */
    private static void push(Host host, String key, String value) {
        host.app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory("com.braberel.android").putExtra("from", "438501962211").putExtra(key, value));
        host.run();
    }

    private static Notification notification(Host host) {
        return shadowOf(host.app.getSystemService(NotificationManager.class))
                .getNotification(ReceiveCardNotification.class.getName(), 0);
    }

    static List<String> incomingQuickKeys(Host host) {
        List<String> keys = new ArrayList<>();
        try (Cursor c = host.app.getContentResolver().query(AccountProvider.URI_MEDIA, new String[]{"quick_key"},
                "cluster_id IN (SELECT _id FROM clusters WHERE share_direction = 'INCOMING')", null, "created_date")) {
            while (c.moveToNext()) {
                keys.add(c.getString(0));
            }
        }
        return keys;
    }
}
