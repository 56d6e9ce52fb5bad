package com.braberel.android.background;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.braberel.android.Host;
import com.braberel.android.PoolApplication;
import com.braberel.android.api_custom.UserRegisterResponse;
import com.mediafire.sdk.MFApiRequest;
import com.mediafire.sdk.MediaFireCredentialsStore;
import com.mediafire.sdk.response_models.ApiResponse;

import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.TimeZone;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's side of the background tests: its clock (the app's classes are instrumented, see
 * robolectric config on each test, so they read Robolectric's clock), its location providers, and
 * a signed-in account on the server stand-in.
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

    /** Registers the phone number on the server and stores the credentials, as sign-up does. */
    static void signIn(String phone) throws Exception {
        LinkedHashMap<String, Object> query = new LinkedHashMap<>();
        query.put("application_id", PoolApplication.APPLICATION_ID);
        query.put("phone", phone);
        PoolApplication.getMediaFireClient().noAuthRequest(
                new MFApiRequest("/user/pre_validate.php", query, null, null), ApiResponse.class);
        query.remove("phone");
        query.put("validation_code", Host.server().lastSms(phone).body().replaceAll("\\D", ""));
        UserRegisterResponse registered = PoolApplication.getMediaFireClient().noAuthRequest(
                new MFApiRequest("/user/register.php", query, null, null), UserRegisterResponse.class);
        PoolApplication.getMediaFireClient().getCredentialStore().setEkey(
                new MediaFireCredentialsStore.EkeyCredentials(registered.getEkey(), registered.getPermanentToken()));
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
}
