package com.braberel.android.grouping;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

/** The camera for tests: small real JPEGs (with EXIF GPS when given) entered in the phone's MediaStore. */
public final class Photos {

    public static final long T0 = 1_700_000_000_000L;
    public static final long MIN = 60_000L;
    public static final long DAY = 24 * 60 * MIN;

    private Photos() {
    }

    public static String path(Context context, String name) {
        return new File(context.getFilesDir(), "DCIM/Camera/" + name + ".jpg").getPath();
    }

    /** Takes a photo named name at time taken (ms), at lat/lon when lat is not null. */
    public static Uri take(Context context, String name, long taken, Double lat, Double lon) throws Exception {
        File file = new File(path(context, name));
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
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static String dms(double degrees) {
        long centiSeconds = Math.round(Math.abs(degrees) * 360000);
        return centiSeconds / 360000 + "/1," + centiSeconds / 6000 % 60 + "/1," + centiSeconds % 6000 + "/100";
    }
}
