package com.braberel.android.share;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.MediaStore;

import com.braberel.android.PoolApplication;
import com.braberel.android.database.account.Cluster;
import com.braberel.android.database.account.LocationInformation;
import com.braberel.android.database.account.Media;
import com.braberel.android.database.account.MediaType;
import com.braberel.android.database.account.ShareDirection;
import com.braberel.android.database.account.ShareType;
import com.braberel.android.grouping.ClusterContainer;
import com.braberel.android.grouping.MediaContainer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** Test set-up on the phone: a card of photos, and the wait for its uploads. */
public final class Phones {

    private Phones() {
    }

    /**
     * A card as the card maker stores it: an outgoing pending cluster of photos taken at the given
     * time and place, each photo a small file on the phone.
     */
    public static Cluster card(ContentResolver cr, String title, long time, double lat, double lon, int photos)
            throws Exception {
        Cluster cluster = new Cluster.Builder(ShareDirection.OUTGOING, ShareType.PENDING).title(title)
                .subtitle("Park").startDate(time).averageDate(time).endDate(time + photos - 1).build();
        ClusterContainer container = new ClusterContainer(cluster,
                new LocationInformation.Builder(lat, lon, time, false).build());
        List<MediaContainer> media = new ArrayList<>();
        File dir = new File(System.getProperty("java.io.tmpdir"), "pool-photos");
        dir.mkdirs();
        for (int i = 0; i < photos; i++) {
            File file = File.createTempFile("IMG_", ".jpg", dir);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) i, 1, 2, 3, (byte) 0xff, (byte) 0xd9});
            }
            file.deleteOnExit();
            // The camera's MediaStore row, so the card maker keeps the photo.
            ContentValues image = new ContentValues();
            image.put(MediaStore.Images.Media.DATA, file.getPath());
            image.put(MediaStore.Images.Media.DATE_ADDED, (time + i) / 1000);
            image.put(MediaStore.Images.Media.DATE_MODIFIED, (time + i) / 1000);
            image.put(MediaStore.Images.Media.DATE_TAKEN, time + i);
            image.put(MediaStore.Images.Media.WIDTH, 4);
            image.put(MediaStore.Images.Media.HEIGHT, 3);
            cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
            media.add(new MediaContainer(new Media.Builder(file.getPath(), MediaType.IMAGE, true, time + i)
                    .sha256Hash("hash" + i).build(),
                    new LocationInformation.Builder(lat, lon, time + i, true).build(), null));
        }
        container.setMediaCreationList(media);
        container.save(cr);
        return cluster;
    }

    /** Waits (bounded) until the uploads on the app's upload threads are done. */
    public static void awaitUploads() throws InterruptedException {
        ThreadPoolExecutor uploads = PoolApplication.getUploadsExecutor();
        for (int i = 0; i < 400 && uploads.getCompletedTaskCount() < uploads.getTaskCount(); i++) {
            Thread.sleep(25);
        }
    }
}
