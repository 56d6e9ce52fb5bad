package com.braberel.android.background;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;

import com.braberel.android.Host;
import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.database.account.Announcement;
import com.braberel.android.database.account.Cluster;
import com.braberel.android.database.account.ShareType;
import com.braberel.android.notifications.announcements.AnnouncementController;
import com.braberel.android.services.LocationService;
import com.braberel.android.ui.ClusterActionHelper;
import com.braberel.android.util.database_query.AnnouncementDBUtil;
import com.braberel.android.util.database_query.ClusterDBUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A new outgoing card gets a "share this card?" announcement that waits through its states
 * on alarms, ends in a notification naming the suggested friend, and whose Send action uploads the
 * card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.braberel.android")
public class AnnouncementTest {

    private static final String TAG = "com.braberel.android.notifications.CreatedCardNotification";
    private final TimeZone zone = TimeZone.getDefault();
    private Host host;
    private ContentResolver resolver;

    @Before
    public void start() {
        host = new Host();
        resolver = host.app.getContentResolver();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void aNewCardIsAnnouncedAndItsSendActionUploadsIt() throws Exception {
        Phone.setClock(12);
        Host.signIn(Host.register("+15550001601"));
        Cluster card = Phone.card(host, Phone.now() - Duration.ofHours(1).toMillis());
        assertEquals(10, state(card));

        Phone.pass(host, Duration.ofHours(2).plusMinutes(1));   // clustering window over: day wait
        assertEquals(30, state(card));
        assertNull(notification(card));

        Phone.pass(host, Duration.ofMinutes(31));
        Notification notification = notification(card);
        assertNotNull(notification);
        assertEquals("Send", notification.actions[0].title.toString());

        notification.actions[0].actionIntent.send();
        host.run();

        assertNull(notification(card));
        Cluster sent = ClusterDBUtil.getClusterFromId(card.getId(), resolver);
        assertEquals(ShareType.SENT, sent.getShareType(ShareType.PENDING));
        assertEquals(2, count(AccountProvider.URI_TRANSACTION_MEDIA));
    }

    @Test
    public void atNightTheAnnouncementWaitsUntilTheUserUnlocksThePhone() throws Exception {
        Phone.setClock(23);
        Host.signIn(Host.register("+15550001602"));
        Cluster card = Phone.card(host, Phone.now() - Duration.ofHours(4).toMillis());
        assertEquals(40, state(card));

        host.app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        Phone.pass(host, Duration.ofMinutes(1));
        assertEquals(40, state(card));

        host.app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        host.run();
        assertEquals(50, state(card));
        assertNull(notification(card));

        Phone.pass(host, Duration.ofMinutes(6));
        assertNotNull(notification(card));
    }

    @Test
    public void unpluggingThePhoneEndsTheNightWaitToo() throws Exception {
        Phone.setClock(23);
        Cluster card = Phone.card(host, Phone.now() - Duration.ofHours(4).toMillis());

        host.app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        host.run();

        assertEquals(50, state(card));
    }

    @Test
    public void whenTheUserStaysPutTheCardIsAnnouncedBeforeTheDayWaitEnds() throws Exception {
        Phone.setClock(12);
        Host.signIn(Host.register("+15550001603"));
        LocationService.startService(host.app);
        host.run();
        Cluster card = Phone.card(host, Phone.now() - Duration.ofHours(4).toMillis());
        assertEquals(30, state(card));

        Phone.fix(host, LocationManager.NETWORK_PROVIDER, 48.8584, 2.2945, 30);
        Phone.pass(host, Duration.ofMinutes(6));    // the app asks for another fix 5 min later
        Phone.fix(host, LocationManager.NETWORK_PROVIDER, 48.8585, 2.2946, 30);

        assertNotNull(notification(card));
    }

    @Test
    public void aCardSentMeanwhileIsNotAnnounced() throws Exception {
        Phone.setClock(12);
        Host.signIn(Host.register("+15550001604"));
        Cluster card = Phone.card(host, Phone.now() - Duration.ofHours(4).toMillis());
        host.runService(new ClusterActionHelper(host.app, resolver).handlePositiveAction(card,
                ClusterActionHelper.ACTION_TYPE_TAP));

        Phone.pass(host, Duration.ofMinutes(31));

        assertEquals(60, state(card));
        assertNull(notification(card));
    }

    @Test
    public void aCardIsAnnouncedOnlyOnce() throws Exception {
        Phone.setClock(12);
        Host.signIn(Host.register("+15550001605"));
        Cluster card = Phone.card(host, Phone.now() - Duration.ofHours(4).toMillis());
        Phone.pass(host, Duration.ofMinutes(31));
        assertNotNull(notification(card));
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(TAG, (int) card.getId());    // the user swipes it away

        // a new photo joins the card: AddCardsIntentService sets it up again
        new AnnouncementController(host.app).setupAnnouncementsForCluster(card);
        host.run();

        assertNull(notification(card));
    }

    @Test
    public void photosFromJustAfterMidnightReadAsLastNightAtNoon() throws Exception {
        Phone.setClock(12);
        Host.signIn(Host.register(Host.newNumber()));
        Cluster card = Phone.card(host, Phone.now() - Duration.ofMinutes(11 * 60 + 30).toMillis());   // 00:30

        Phone.pass(host, Duration.ofMinutes(31));

        String text = notification(card).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(text, text.contains("last night"));
    }

    private int state(Cluster card) {
        List<Announcement> announcements = AnnouncementDBUtil.getAnnouncementsFromClusterId(card.getId(), resolver);
        assertEquals(1, announcements.size());
        return announcements.get(0).getState();
    }

    private Notification notification(Cluster card) {
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(TAG, (int) card.getId());
    }

    private int count(android.net.Uri uri) {
        Cursor cursor = resolver.query(uri, null, null, null, null);
        int n = cursor.getCount();
        cursor.close();
        return n;
    }
}
