package com.braberel.android.background;

import android.content.ContentResolver;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.braberel.android.Host;
import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.database.account.Cluster;
import com.braberel.android.database.account.ClusterFriend;
import com.braberel.android.database.account.Friend;
import com.braberel.android.database.account.Media;
import com.braberel.android.database.account.MediaType;
import com.braberel.android.database.account.Metadata;
import com.braberel.android.database.account.ShareDirection;
import com.braberel.android.database.account.ShareType;
import com.braberel.android.grouping.ClusterContainer;
import com.braberel.android.grouping.MediaContainer;
import com.braberel.android.notifications.announcements.AnnouncementController;

import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's side of the background tests: its clock (the tests run with
 * {@code @Config(instrumentedPackages = "com.braberel.android")}, so the app's
 * System.currentTimeMillis() reads Robolectric's clock), its location providers and a card as the
 * card pipeline leaves it.
 */
final class Phone {

    private Phone() {
    }

    /** Midnight UTC, 2 June 2025. */
    private static final long DAY = 1_748_822_400_000L;

    /** Sets the clock to {@code hour}:00 UTC of one day, in zone UTC; alarms fire as the clock passes them. */
    static void setClock(int hour) {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        SystemClock.setCurrentTimeMillis(DAY + hour * 3_600_000L);
        ShadowAlarmManager.setAutoSchedule(true);
    }

    /** The phone's clock, which the app reads. */
    static long now() {
        return ShadowSystem.currentTimeMillis();
    }

    /** Lets time pass: due alarms fire, and what they start runs. */
    static void pass(Host host, Duration duration) {
        ShadowSystemClock.advanceBy(duration);
        host.run();
    }

    /** A fix taken now by {@code provider}, delivered to the app, which then runs until idle. */
    static void fix(Host host, String provider, double latitude, double longitude, float accuracy) {
        LocationManager locationManager = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(provider, true);
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(now());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        host.run();
    }

    /**
     * An outgoing card of two photos with Ann attached and suggested, saved as the card pipeline
     * and the juncture fetch leave it, then set up for announcements as AddCardsIntentService does.
     */
    static Cluster card(Host host, long averageDate) {
        ContentResolver resolver = host.app.getContentResolver();
        Cluster cluster = new Cluster.Builder(ShareDirection.OUTGOING, ShareType.SUGGESTED)
                .title("Eiffel Tower").subtitle("Paris").startDate(averageDate - 60_000)
                .averageDate(averageDate).endDate(averageDate + 60_000).build();
        ClusterContainer container = new ClusterContainer(cluster, null);
        List<MediaContainer> photos = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            photos.add(new MediaContainer(
                    new Media.Builder("/sdcard/DCIM/Camera/IMG_" + i + ".jpg", MediaType.IMAGE, true, averageDate).build(),
                    null, new Metadata.Builder(i).width(4000).height(3000).build()));
        }
        container.setMediaCreationList(photos);
        container.save(resolver);

        Friend ann = new Friend.Builder("Ann", "Lee", "Ann Lee", "+15550002001", 1)
                .sanitizedPhoneNumber("+15550002001").contactKey("ck-ann").poolUser(true).build();
        ann.insertSync(resolver, AccountProvider.URI_FRIENDS);
        new ClusterFriend.Builder(cluster.getId(), ann.getId()).attached(true).suggested(true).build()
                .insertSync(resolver, AccountProvider.URI_CLUSTER_FRIENDS_SUPPRESSED);

        new AnnouncementController(host.app).setupAnnouncementsForCluster(cluster);
        host.run();
        return cluster;
    }
}
