package com.braberel.android.grouping;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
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
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: the photos on the phone grouped into cards by the app's own services. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PlacesGeocoder.class)
public class CardsFromPhotosTest {

    static final long T0 = 1_700_000_000_000L;
    static final long MIN = 60_000L;
    static final long DAY = 24 * 60 * MIN;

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
        ExifInterface exif = new ExifInterface(path("broken"));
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

    String path(String name) {
        return new File(host.app.getFilesDir(), "DCIM/Camera/" + name + ".jpg").getPath();
    }

    Uri photo(String name, long taken, Double lat, Double lon) throws Exception {
        File file = new File(path(name));
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(name.hashCode() & 255, 90, 160));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        if (lat != null) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, dms(lat));
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, lat < 0 ? "S" : "N");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, dms(lon));
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, lon < 0 ? "W" : "E");
            exif.saveAttributes();
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DATA, file.getPath());
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, taken);
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, taken / 1000);
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, taken / 1000);
        values.put(MediaStore.Images.ImageColumns.WIDTH, 64);
        values.put(MediaStore.Images.ImageColumns.HEIGHT, 48);
        return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    static String dms(double degrees) {
        long centiSeconds = Math.round(Math.abs(degrees) * 360000);
        return centiSeconds / 360000 + "/1," + centiSeconds / 6000 % 60 + "/1," + centiSeconds % 6000 + "/100";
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
