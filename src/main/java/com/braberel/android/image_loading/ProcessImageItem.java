/*
 * Decodes images from files, file descriptors or HTTP URLs into bitmaps reduced to about a
 * requested size, and turns images into 32×32 PNG byte thumbnails. Local decoding takes two
 * passes: a bounds-only pass fills in the image's width and height, then updateOptions turns a
 * ProcessOptions into a sample size and an optional pixel config before the real decode. The
 * quickkey thumbnail path builds a cloud conversion URL through QuickKeyGlideUrl.getCloudUrl and
 * feeds it to downloadBitmapFromUrl. Each decoder catches OutOfMemoryError, logs it and returns
 * null.
 */
package com.braberel.android.image_loading;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.braberel.android.logging.AppLogger;
import com.mediafire.sdk.MFClient;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class ProcessImageItem {

    private static final String TAG = ProcessImageItem.class.getSimpleName();
    private static final AppLogger logger = new AppLogger(TAG);

    /**
     * Holds the requested size and the sampling mode read by updateOptions; config is left null
     * unless the enclosing class sets it, and then the decoder's default pixel format applies.
     */
    public static class ProcessOptions {
        private final int reqHeight;
        private final int reqWidth;
        /**
         * True selects calculateSmallerInSampleSize, whose larger sample gives an image at or
         * below the request; false selects calculateInSampleSize.
         */
        private boolean loadSmallerSize;
        private Bitmap.Config config;

        public ProcessOptions(int reqWidth, int reqHeight) {
            this.reqHeight = reqHeight;
            this.reqWidth = reqWidth;
            this.loadSmallerSize = false;
        }

        public void setLoadSmallerBound() {
            this.loadSmallerSize = true;
        }

        public void setLoadLargerBound() {
            this.loadSmallerSize = false;
        }
    }

    /**
     * Returns null on a null or malformed URL, on any I/O failure, on content the decoder can't
     * read, or when the image doesn't fit in memory.
     */
    public static Bitmap downloadBitmapFromUrl(String urlString) {
        // the query may carry a session token, so it is left out of the log
        int queryStart = urlString != null ? urlString.indexOf('?') : -1;
        logger.debug("downloadBitmapFromUrl - " + (queryStart >= 0 ? urlString.substring(0, queryStart) : urlString));
        final int IO_BUFFER_SIZE = 8 * 1024;
        HttpURLConnection urlConnection = null;
        BufferedInputStream in = null;
        Bitmap bmp = null;

        try {
            final URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            in = new BufferedInputStream(urlConnection.getInputStream(), IO_BUFFER_SIZE);
            try {
                bmp = BitmapFactory.decodeStream(in);
            } catch (OutOfMemoryError e) {
                logger.warning(e.toString() + " - bitmap doesn't fit in memory, aborting - " + e.getMessage());
            }
        } catch (IOException e) {
            logger.error("Error in downloadBitmap - " + e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return bmp;
    }

    public static byte[] getThumbnailForBitmap(Bitmap bitmap) {
        byte[] thumb = null;
        final int REQ_HEIGHT = 32, REQ_WIDTH = 32;
        // Scales straight to 32×32, so the aspect ratio is not kept; for example, a 64×32 image is
        // squeezed horizontally.
        Bitmap original = Bitmap.createScaledBitmap(bitmap, REQ_WIDTH, REQ_HEIGHT, false);
        if (original != null) {
            ByteArrayOutputStream blob = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect on the bytes.
            original.compress(Bitmap.CompressFormat.PNG, 100, blob);
            thumb = blob.toByteArray();
            try {
                blob.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return thumb;
    }

    /**
     * Returns null if the file is missing, since that FileNotFoundException is caught as an
     * IOException, or if decoding yields no bitmap.
     */
    public static byte[] getThumbnailForPath(String localPath) {
        byte[] thumb = null;
        ByteArrayOutputStream out = null;
        try {
            final int REQ_HEIGHT = 32, REQ_WIDTH = 32;
            ProcessOptions options = new ProcessOptions(REQ_HEIGHT, REQ_WIDTH);
            options.setLoadSmallerBound();
            Bitmap original = ProcessImageItem.decodeSampledBitmapFromFile(localPath, options);
            if (original != null) {
                out = new ByteArrayOutputStream();
                original.compress(Bitmap.CompressFormat.PNG, 100, out);
                thumb = out.toByteArray();
            }
        } catch (IOException e) {
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return thumb;
    }

    /**
     * Returns null when mfClient is null, or when getCloudUrl throws because no action token was
     * obtained. Getting that token can sleep between retries, and the download is blocking network
     * I/O.
     */
    public static byte[] getThumbnailForQuickKeyAndHash(String quickKey, String hash, MFClient mfClient) {
        byte[] thumb = null;
        if (mfClient != null) {
            ByteArrayOutputStream out = null;
            try {
                final int REQ_HEIGHT = 32, REQ_WIDTH = 32;
                String url = QuickKeyGlideUrl.getCloudUrl(quickKey, hash, new ImageSize(REQ_WIDTH, REQ_HEIGHT));
                Bitmap original = downloadBitmapFromUrl(url);
                if (original != null) {
                    out = new ByteArrayOutputStream();
                    original.compress(Bitmap.CompressFormat.PNG, 100, out);
                    thumb = out.toByteArray();
                }
            } catch (MalformedURLException e) {

            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return thumb;
    }

    public static Bitmap getBitmapForFacialDetection(String localPath) throws FileNotFoundException, OutOfMemoryError {
        final File imageFile = new File(localPath);
        if (!imageFile.exists()) {
            throw new FileNotFoundException();
        }
        // RGB_565 stores 2 bytes per pixel rather than 4, and with the smaller bound the decoded
        // bitmap stays within roughly 1000×1000.
        ProcessOptions options = new ProcessOptions(1000, 1000);
        options.setLoadSmallerBound();
        options.config = Bitmap.Config.RGB_565;
        return decodeSampledBitmapFromFile(localPath, options);
    }

    public static Bitmap decodeSampledBitmapFromFile(String imagePath, ProcessOptions options)
            throws FileNotFoundException {
        Bitmap bitmap;
        final File imageFile = new File(imagePath);
        if (!imageFile.exists()) {
            throw new FileNotFoundException();
        }
        final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight and allocates no pixels; updateOptions then
        // clears the flag, which the second decodeFile needs in order to return a bitmap.
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, bitmapOptions);
        updateOptions(bitmapOptions, options);
        try {
            bitmap = BitmapFactory.decodeFile(imagePath, bitmapOptions);
        } catch (OutOfMemoryError e) {
            logger.warning(e.toString() + " - bitmap doesn't fit in memory, aborting - " + e.getMessage());
            bitmap = null;
        }
        return bitmap;
    }

    public static Bitmap decodeSampledBitmapFromDescriptor(FileDescriptor imageFd, ProcessOptions options) {
        Bitmap bitmap = null;
        final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        // Both passes read the same descriptor and pass null padding.
        BitmapFactory.decodeFileDescriptor(imageFd, null, bitmapOptions);
        updateOptions(bitmapOptions, options);
        try {
            bitmap = BitmapFactory.decodeFileDescriptor(imageFd, null, bitmapOptions);
        } catch (OutOfMemoryError e) {
            logger.warning(e.toString() + " - bitmap doesn't fit in memory, aborting - " + e.getMessage());
        }
        return bitmap;
    }

    private static void updateOptions(BitmapFactory.Options bitmapOptions, ProcessOptions options) {
        if (options.loadSmallerSize) {
            bitmapOptions.inSampleSize = calculateSmallerInSampleSize(bitmapOptions, options.reqWidth,
                    options.reqHeight);
        } else {
            bitmapOptions.inSampleSize = calculateInSampleSize(bitmapOptions, options.reqWidth, options.reqHeight);
        }
        // Must be reset here, or the callers' second decode would again return bounds only.
        bitmapOptions.inJustDecodeBounds = false;
        if (options.config != null) {
            bitmapOptions.inPreferredConfig = options.config;
        }
    }

    /**
     * Example: for a 4000×3000 source and a 100×100 request, 1 > 0.75 takes the first crop branch;
     * 100/100×3000 gives 3000, so the rect is (500, 0, 3500, 3000), a centered square. A source
     * smaller than the request in either dimension is returned whole, and unknown zero dimensions
     * give an empty rect.
     */
    private static Rect getCenterCropRect(BitmapFactory.Options options, float reqWidth, float reqHeight) {
        Rect cropRect;
        final float height = options.outHeight, width = options.outWidth;
        if (height == 0 || width == 0) {
            cropRect = new Rect(0, 0, 0, 0);
        } else if (height < reqHeight || width < reqWidth) {
            cropRect = new Rect(0, 0, (int) width, (int) height);
        } else if (reqHeight / reqWidth > height / width) {
            final float bot = reqWidth / reqHeight * height;
            cropRect = new Rect((int) (width / 2 - bot / 2), 0, (int) (width / 2 + bot / 2), (int) height);
        } else {
            final float bot = reqHeight / reqWidth * width;
            cropRect = new Rect(0, (int) (height / 2 - bot / 2), (int) width, (int) (height / 2 + bot / 2));
        }
        return cropRect;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize;
        final int height = options.outHeight, width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            final int RATIO_HEIGHT = Math.round((float) height / (float) reqHeight);
            final int RATIO_WIDTH = Math.round((float) width / (float) reqWidth);
            // Takes the smaller ratio, so the decoded image stays at or above the request in at
            // least one dimension. The loop below then raises the sample until the pixel count is
            // at most twice the requested area. Example: 4000×3000 with a 1000×1000 request gives
            // ratios 3 and 4, so the sample is 3; 12,000,000/9 ≈ 1,333,333 ≤ 2,000,000, so it
            // stays 3.
            inSampleSize = RATIO_HEIGHT < RATIO_WIDTH ? RATIO_HEIGHT : RATIO_WIDTH;
            final float totalPixels = width * height;
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize += 1;
            }
        } else {
            inSampleSize = 1;
        }
        return inSampleSize;
    }

    public static int calculateSmallerInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize;
        final int height = options.outHeight, width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {

            final int RATIO_HEIGHT = Math.round((float) height / (float) reqHeight);
            final int RATIO_WIDTH = Math.round((float) width / (float) reqWidth);
            // Takes the larger ratio, so both dimensions end at or below the request.
            inSampleSize = RATIO_HEIGHT < RATIO_WIDTH ? RATIO_WIDTH : RATIO_HEIGHT;
            // Rounds up to the next perfect square: a ratio of 4 gives √4 = 2, squared back to 4,
            // while 5 gives ⌈2.236⌉ = 3, so 9.
            inSampleSize = (int) Math.pow(Math.ceil(Math.sqrt(inSampleSize)), 2);
        } else {
            inSampleSize = 1;
        }
        return inSampleSize;
    }

    /**
     * Only static members are meant to be used, so instances are not created.
     */
    private ProcessImageItem() {
    }
}
