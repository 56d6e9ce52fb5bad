package com.braberel.android.grouping;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.braberel.android.Host;
import com.braberel.android.PhoneContent;
import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.services.ClusterService;
import com.braberel.android.services.intent_service.UpdateCardTitlesIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static com.braberel.android.grouping.Photos.MIN;
import static com.braberel.android.grouping.Photos.T0;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Cards made offline get their titles from their places once the phone is online. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PlacesGeocoder.class)
public class CardTitlesTest {

    @Test
    public void cardMadeOfflineIsTitledFromItsPlaceWhenOnline() throws Exception {
        Host host = new Host();
        PhoneContent.install();
        PlacesGeocoder.places.clear();
        PlacesGeocoder.place(39.78, -89.65, "12", "Main St", "Springfield", "Sangamon County");
        ConnectivityManager connectivity = host.app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();

        shadowOf(connectivity).setActiveNetworkInfo(null);
        Photos.take(host.app, "a", T0, 39.78, -89.65);
        Photos.take(host.app, "b", T0 + 10 * MIN, 39.78, -89.65);
        ClusterService.startActionStartService(host.app);
        host.run();
        assertEquals(List.of("|"), titles(host.app.getContentResolver()));

        // still offline: nothing changes
        UpdateCardTitlesIntentService.startActionUpdateCardTitles(host.app);
        host.run();
        assertEquals(List.of("|"), titles(host.app.getContentResolver()));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        UpdateCardTitlesIntentService.startActionUpdateCardTitles(host.app);
        host.run();
        assertEquals(List.of("12 Main St|Springfield, Illinois"), titles(host.app.getContentResolver()));
    }

    static List<String> titles(ContentResolver resolver) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = resolver.query(AccountProvider.URI_CLUSTERS, new String[] {"title", "subtitle"}, null, null, "_id")) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + "|" + c.getString(1));
            }
        }
        return rows;
    }
}
