package com.braberel.android.background;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;

import com.braberel.android.Host;
import com.braberel.android.InviteFriendsCardAlarm;
import com.braberel.android.PhoneContent;
import com.braberel.android.database.account.Cluster;
import com.braberel.android.notifications.InviteFriendsNotificationAlarm;
import com.braberel.android.services.intent_service.AddCardsIntentService;
import com.braberel.android.util.AppSharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * After a reboot BootCompletedReceiver re-arms the alarms AlarmManager dropped (announcements,
 * invite-friends card and notification) and starts ClusterService watching the photos again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.braberel.android")
public class BootCompletedTest {

    private static final String PREFIX = "com.braberel.android.";
    private final TimeZone zone = TimeZone.getDefault();
    private Host host;
    private AlarmManager alarmManager;

    @Before
    public void start() {
        host = new Host();
        alarmManager = (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
        Phone.setClock(12);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void aRebootRestoresTheAlarmsAndThePhotoWatch() throws Exception {
        Host.signIn(Host.register("+15550002501"));
        long start = Phone.now();
        InviteFriendsCardAlarm.startAlarmSyncIfNotValid(host.app);    // as the card screen does
        InviteFriendsNotificationAlarm.onAppStop(host.app);           // as leaving the app does
        Phone.pass(host, Duration.ofDays(3));
        Cluster card = Phone.card(host, Phone.now() - Duration.ofHours(4).toMillis());   // waits 30 min

        reboot();

        long week = Duration.ofDays(7).toMillis();
        Map<String, Long> alarms = alarms();
        assertEquals(start + week, (long) alarms.get(PREFIX + "invite_friends_receiver.action.ACTION_CARD"));
        assertEquals(start + week, (long) alarms.get(PREFIX + "invite_friends_receiver.action.ACTION_NOTIFICATION"));
        assertEquals(Phone.now() + Duration.ofMinutes(30).toMillis(),
                (long) alarms.get(PREFIX + "broadcast_receivers.ACTION_WAITING_DAY"));

        Phone.pass(host, Duration.ofMinutes(31));
        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(
                PREFIX + "notifications.CreatedCardNotification", (int) card.getId()));

        PhoneContent.install();
        ContentValues photo = new ContentValues();
        photo.put(MediaStore.Images.Media.DATA, "/sdcard/DCIM/Camera/IMG_9.jpg");
        host.app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AddCardsIntentService.class.getName(),
                shadowOf(host.app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void withNoInviteCardTimeARebootCountsAWeekFromNow() {
        reboot();

        long inAWeek = Phone.now() + Duration.ofDays(7).toMillis();
        assertEquals(inAWeek, AppSharedPreferencesUtil.getLong("key_long_time_to_show_invite_friends_card", 0));
        assertEquals(inAWeek, (long) alarms().get(PREFIX + "invite_friends_receiver.action.ACTION_CARD"));
    }

    /** AlarmManager forgets every alarm; then the system says the boot completed. */
    private void reboot() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            alarmManager.cancel(alarm.operation);
        }
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.run();
    }

    /** The pending alarms: action to trigger time. */
    private Map<String, Long> alarms() {
        Map<String, Long> alarms = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            alarms.put(shadowOf(alarm.operation).getSavedIntent().getAction(), alarm.triggerAtTime);
        }
        return alarms;
    }
}
