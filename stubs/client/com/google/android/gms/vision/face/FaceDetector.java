// Stand-in for Google Play services' com.google.android.gms.vision.face.FaceDetector (Mobile
// Vision face detection). Hands on to the platform's android.media.FaceDetector, which finds
// faces but no landmarks or classifications; where that detector cannot run it finds none.
package com.google.android.gms.vision.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

public class FaceDetector {

    public static final int NO_LANDMARKS = 0;
    public static final int NO_CLASSIFICATIONS = 0;

    /**
     * Upper bound of faces looked for in one image when all faces are wanted.
     */
    private static final int MAX_FACES = 32;

    private final int mMaxFaces;

    private FaceDetector(int maxFaces) {
        mMaxFaces = maxFaces;
    }

    /**
     * The platform detector ships with Android, so there is nothing to download first.
     */
    public boolean isOperational() {
        return true;
    }

    public SparseArray<Face> detect(Frame frame) {
        Bitmap source = frame.getBitmap();
        // The platform detector takes RGB_565 images of even width.
        Bitmap bitmap = Bitmap.createBitmap(source.getWidth() & ~1, source.getHeight(),
                Bitmap.Config.RGB_565);
        new Canvas(bitmap).drawBitmap(source, 0, 0, null);

        SparseArray<Face> faces = new SparseArray<>();
        android.media.FaceDetector.Face[] found = new android.media.FaceDetector.Face[mMaxFaces];
        int count;
        try {
            count = new android.media.FaceDetector(bitmap.getWidth(), bitmap.getHeight(), mMaxFaces)
                    .findFaces(bitmap, found);
        } catch (UnsatisfiedLinkError e) {
            count = 0;
        } finally {
            bitmap.recycle();
        }
        for (int i = 0; i < count; i++) {
            faces.put(i, new Face());
        }
        return faces;
    }

    /**
     * Nothing is held between detect calls, so there is nothing to free.
     */
    public void release() {
    }

    public static class Builder {
        private boolean mProminentFaceOnly;

        public Builder(Context context) {
        }

        public Builder setProminentFaceOnly(boolean prominentFaceOnly) {
            mProminentFaceOnly = prominentFaceOnly;
            return this;
        }

        /**
         * The platform detector does not classify (eyes open, smiling), so only NO_CLASSIFICATIONS exists.
         */
        public Builder setClassificationType(int classificationType) {
            return this;
        }

        /**
         * The platform detector finds no landmarks, so only NO_LANDMARKS exists.
         */
        public Builder setLandmarkType(int landmarkType) {
            return this;
        }

        /**
         * Single images only; nothing is tracked across frames.
         */
        public Builder setTrackingEnabled(boolean trackingEnabled) {
            return this;
        }

        public FaceDetector build() {
            return new FaceDetector(mProminentFaceOnly ? 1 : MAX_FACES);
        }
    }
}
