package com.braberel.android.background;

import android.database.Cursor;
import android.location.LocationManager;

import com.braberel.android.Host;
import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.database.account.LocationInformation;
import com.braberel.android.services.LocationService;
import com.braberel.android.services.intent_service.ReportLocationIntentService;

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
import static org.junit.Assert.assertTrue;

/**
 * Fixes from the phone's location providers reach LocationService, are filtered and stored
 * by TrackingLocationListener, and ReportLocationIntentService reports them to the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.braberel.android")
public class LocationReportTest {

    private static final String NETWORK = LocationManager.NETWORK_PROVIDER;
    private final TimeZone zone = TimeZone.getDefault();
    private Host host;

    @Before
    public void start() {
        host = new Host();
        Phone.setClock(12);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void aFixIsStoredAndReportedToTheServer() throws Exception {
        Host.signIn(Host.register("+15550001501"));
        LocationService.startService(host.app);
        host.run();

        Phone.fix(host, NETWORK, 48.8584, 2.2945, 30);

        List<LocationInformation> stored = storedFixes();
        assertEquals(1, stored.size());
        assertTrue(stored.get(0).isReportSent());
        List<double[]> reported = Host.server().reportedLocations("+15550001501");
        assertEquals(1, reported.size());
        assertEquals(48.8584, reported.get(0)[0], 1e-6);
        assertEquals(2.2945, reported.get(0)[1], 1e-6);
    }

    @Test
    public void anInaccurateFixCountsOnlyWhenItIsFarAndPlausible() throws Exception {
        Host.signIn(Host.register("+15550001502"));
        LocationService.startService(host.app);
        host.run();
        Phone.fix(host, NETWORK, 48.8584, 2.2945, 30);

        Phone.pass(host, Duration.ofMinutes(2));
        Phone.fix(host, NETWORK, 48.9484, 2.2945, 1500);   // 10 km off, accuracy over 1200 m
        Phone.pass(host, Duration.ofMinutes(2));
        Phone.fix(host, NETWORK, 49.1284, 2.2945, 800);    // 30 km in 4 min: over 200 mph
        Phone.pass(host, Duration.ofMinutes(2));
        Phone.fix(host, NETWORK, 48.8629, 2.2945, 600);    // 500 m, inside twice the accuracy
        Phone.pass(host, Duration.ofMinutes(2));
        Phone.fix(host, NETWORK, 48.9034, 2.2945, 500);    // 5 km: accepted

        List<LocationInformation> stored = storedFixes();
        assertEquals(2, stored.size());
        assertEquals(48.9034, stored.get(1).getLatitude(), 1e-6);
    }

    @Test
    public void aFixNearTheLastReportIsReportedWhenTheReportAlarmFires() throws Exception {
        Host.signIn(Host.register("+15550001503"));
        LocationService.startService(host.app);
        host.run();
        Phone.fix(host, NETWORK, 48.8584, 2.2945, 30);

        Phone.pass(host, Duration.ofMinutes(20));
        Phone.fix(host, NETWORK, 48.8600, 2.2945, 30);     // 180 m, 20 min later: waits
        assertEquals(1, Host.server().reportedLocations("+15550001503").size());

        Phone.pass(host, Duration.ofMinutes(56));           // 75 min after the first report
        assertEquals(2, Host.server().reportedLocations("+15550001503").size());
        assertTrue(storedFixes().get(1).isReportSent());
    }

    @Test
    public void aFailedReportKeepsTheFixForTheNextReport() throws Exception {
        LocationService.startService(host.app);
        host.run();
        Phone.fix(host, NETWORK, 48.8584, 2.2945, 30);     // not signed in: the report fails
        assertEquals(1, storedFixes().size());
        assertTrue(!storedFixes().get(0).isReportSent());

        Host.signIn(Host.register("+15550001504"));
        host.runService(ReportLocationIntentService.newIntentForReportStoredLocations(host.app));

        assertTrue(storedFixes().get(0).isReportSent());
        assertEquals(1, Host.server().reportedLocations("+15550001504").size());
    }

    @Test
    public void aReportPurgesFixesOlderThanAWeek() throws Exception {
        Host.signIn(Host.register("+15550001505"));
        LocationService.startService(host.app);
        host.run();
        Phone.fix(host, NETWORK, 48.8584, 2.2945, 30);

        Phone.pass(host, Duration.ofDays(8));
        Phone.fix(host, NETWORK, 45.7640, 4.8357, 30);

        List<LocationInformation> stored = storedFixes();
        assertEquals(1, stored.size());
        assertEquals(45.7640, stored.get(0).getLatitude(), 1e-6);
    }

    private List<LocationInformation> storedFixes() {
        Cursor cursor = host.app.getContentResolver().query(AccountProvider.URI_LOCATIONS, null, null, null,
                "epoch_time ASC");
        List<LocationInformation> list = LocationInformation.listFromCursor(cursor);
        cursor.close();
        return list;
    }
}
