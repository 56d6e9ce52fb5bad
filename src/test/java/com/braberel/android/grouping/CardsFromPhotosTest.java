package com.braberel.android.grouping;

import android.content.ContentResolver;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.braberel.android.Host;
import com.braberel.android.PhoneContent;
import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.services.ClusterService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The photos on the phone grouped into cards by the app's own services. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PlacesGeocoder.class)
public class CardsFromPhotosTest {

    static final long T0 = Photos.T0, MIN = Photos.MIN, DAY = Photos.DAY;

    Host host;
    ContentResolver resolver;

    @Before
    public void setUp() {
        host = new Host();
        PhoneContent.install();
        resolver = host.app.getContentResolver();
        PlacesGeocoder.places.clear();
    }

    @Test
    public void photosBecomeCardsAndDeletedPhotosLeaveThem() throws Exception {
        PlacesGeocoder.place(39.78, -89.65, "12", "Main St", "Springfield", "Sangamon County");

        photo("a", T0, 39.78, -89.65);
        photo("b", T0 + 10 * MIN, 39.78, -89.65);
        photo("c", T0 + 2 * DAY, null, null);

        ClusterService.startActionStartService(host.app);
        host.run();

        // two days apart: two cards; the one with a place is titled from it
        assertEquals(List.of("||" + (T0 + 2 * DAY) + "|" + (T0 + 2 * DAY),
                "12 Main St|Springfield, Illinois|" + T0 + "|" + (T0 + 10 * MIN)), cards());
        // each photo is stored with its card and a small thumbnail
        assertEquals(List.of("c.jpg|1|PNG", "b.jpg|2|PNG", "a.jpg|2|PNG"), media());

        // the camera app deletes b and c: the observer adds cards at once
        resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data LIKE '%b.jpg' OR _data LIKE '%c.jpg'", null);
        host.run();

        assertEquals(List.of("12 Main St|Springfield, Illinois|" + T0 + "|" + (T0 + 10 * MIN)), cards());
        assertEquals(List.of("a.jpg|2|PNG"), media());
    }

    @Test
    public void photosAtOnePlaceStayTogetherAroundAPhotoTakenElsewhere() throws Exception {
        photo("home1", T0, 39.78, -89.65);
        photo("away", T0 + 5 * MIN, 39.798, -89.65); // 2 km away
        photo("home2", T0 + 10 * MIN, 39.78, -89.65);

        addCards();

        assertEquals(List.of("home2.jpg|1|PNG", "home1.jpg|1|PNG", "away.jpg|2|PNG"), media());
    }

    @Test
    public void cardWithoutPlaceSpansTheDatesOfItsPhotos() throws Exception {
        photo("d", T0, null, null);
        photo("e", T0 + 60 * MIN, null, null);

        addCards();

        assertEquals(List.of("||" + T0 + "|" + (T0 + 60 * MIN)), cards());
    }

    @Test
    public void photoWithBrokenGpsDataDoesNotStopTheOtherCards() throws Exception {
        photo("broken", T0, 39.78, -89.65);
        photo("fine", T0 + 2 * DAY, null, null);
        ExifInterface exif = new ExifInterface(Photos.path(host.app, "broken"));
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "39/1");
        exif.saveAttributes();

        addCards();

        assertEquals(2, cards().size());
    }

    @Test
    public void cardOfPhotosAlongOneStreetIsTitledByTheStreetAndEachKeepsItsPlace() throws Exception {
        PlacesGeocoder.place(39.78, -89.65, "12", "Main St", "Springfield", "Sangamon County");
        photo("f", T0, 39.78, -89.65);
        photo("g", T0 + 5 * MIN, 39.78027, -89.65); // 30 m on

        addCards();

        assertEquals(List.of("Main St|Springfield, Illinois|" + T0 + "|" + (T0 + 5 * MIN)), cards());
        // the card's place is their middle; each photo keeps its own
        assertEquals(List.of("3978027", "3978000"), rows(AccountProvider.URI_MEDIA,
                "(SELECT CAST(round(latitude * 100000) AS INTEGER) FROM location_information l WHERE l._id = location_information_id)"));
    }

    void addCards() {
        ClusterService.startActionStartService(host.app);
        host.run();
    }

    void photo(String name, long taken, Double lat, Double lon) throws Exception {
        Photos.take(host.app, name, taken, lat, lon);
    }

    List<String> cards() {
        return rows(AccountProvider.URI_CLUSTERS, "ifnull(title, ''), subtitle, start_date, end_date");
    }

    /** Media rows as file|card|thumbnail format. */
    List<String> media() {
        List<String> rows = new ArrayList<>();
        try (Cursor c = resolver.query(AccountProvider.URI_MEDIA, new String[] {"path_to_media", "cluster_id",
                "low_resolution_thumbnail_data"}, null, null, "_id")) {
            while (c.moveToNext()) {
                byte[] thumb = c.getBlob(2);
                rows.add(new File(c.getString(0)).getName() + "|" + c.getLong(1) + "|"
                        + (thumb == null ? null : new String(thumb, 1, 3)));
            }
        }
        return rows;
    }

    List<String> rows(Uri uri, String columns) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = resolver.query(uri, columns.split(", "), null, null, "_id")) {
            while (c.moveToNext()) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    sb.append(i == 0 ? "" : "|").append(c.getString(i));
                }
                rows.add(sb.toString());
            }
        }
        return rows;
    }
}
