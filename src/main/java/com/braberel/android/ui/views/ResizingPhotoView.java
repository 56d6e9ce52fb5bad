/*
 * Displays a zoomable Media image and swaps in sharper copies as the user zooms. init builds a
 * Status holding three size tiers chained from the given window size and requests that size
 * through Glide; each response comes back through MyRequestListener to onBitmapLoad or
 * onBitmapFail. Every matrix change reaches onMatrixChanged, which turns the displayed rectangle
 * into a size and requests the nearest tier when it beats both the current and the outstanding
 * one. Results are shown only if larger than the current one, mapped onto the old on-screen
 * rectangle so zoom survives the swap. init must run before any load.
 */
package com.braberel.android.ui.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.braberel.android.database.account.Media;
import com.braberel.android.image_loading.ImageSize;
import com.braberel.android.logging.AppLogger;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ResizingPhotoView extends PhotoView implements PhotoViewAttacher.OnMatrixChangedListener {

    ////////////////////////////////////
    /// Request listener
    ////////////////////////////////////

    private class MyRequestListener implements RequestListener<Media, GlideDrawable> {
        private ImageSize imageSize;

        MyRequestListener(ImageSize imageSize) {
            this.imageSize = imageSize;
        }

        /**
         * Both callbacks return true, telling Glide the listener has handled the result, so
         * delivery goes only through onBitmapFail and onBitmapLoad with the size this listener was
         * made for.
         */
        @Override
        public boolean onException(Exception e, Media model, Target<GlideDrawable> target, boolean isFirstResource) {
            onBitmapFail(imageSize);
            return true;
        }

        @Override
        public boolean onResourceReady(GlideDrawable resource, Media model, Target<GlideDrawable> target, boolean
            isFromMemoryCache, boolean isFirstResource) {
            onBitmapLoad(resource, imageSize);
            return true;
        }
    }

    ////////////////////////////////////
    /// Status class
    ////////////////////////////////////

    private class Status {
        private static final float SCALE_MULTIPLIER = 0.5f;

        /**
         * The last valid display rectangle from onMatrixChanged; setImageDrawableWithSavedZoom
         * places a replacement image onto it.
         */
        private final RectF mCurrentRect = new RectF();
        /**
         * False until the first image is set, so that image keeps PhotoView's default placement.
         */
        private boolean mFirstImageSet = false;

        private ImageSize mWindowSize;
        private ImageSize mMediumSize;

        /**
         * mCurrentSize is the tier on screen (null until a load is accepted), and mOutstandingSize
         * is the largest tier requested; together they block duplicate or smaller requests.
         */
        private ImageSize mCurrentSize;
        private ImageSize mOutstandingSize;
        private ImageSize mLargeSize;

        /**
         * The tiers ascend: medium and large are each built from the next size id of the tier
         * below.
         */
        private Status(final ImageSize imageSize) {
            mWindowSize = imageSize;
            mMediumSize = new ImageSize(mWindowSize.getNextSizeId());
            mLargeSize = new ImageSize(mMediumSize.getNextSizeId());
        }

        /**
         * Picks the largest tier the requested size reaches, else the window tier; a size between
         * medium and large maps to medium.
         */
        private ImageSize getNearestSize(final ImageSize imageSize) {
            ImageSize nearestSize;
            if (imageSize.isEqual(mLargeSize) || imageSize.isGreaterThan(mLargeSize)) {
                nearestSize = mLargeSize;
            } else if (imageSize.isEqual(mMediumSize) || imageSize.isGreaterThan(mMediumSize)) {
                nearestSize = mMediumSize;
            } else {
                nearestSize = mWindowSize;
            }
            return nearestSize;
        }

        /**
         * Example: with medium shown and large outstanding, a request reaching large gives false
         * because large is not above the outstanding size, and one for medium gives false because
         * it does not beat the current size.
         */
        private boolean shouldGetNewSize(final ImageSize imageSize) {
            boolean shouldCheckNewSize = false;
            final ImageSize potentialSize = getNearestSize(imageSize);
            if (potentialSize != null && potentialSize.isGreaterThan(mCurrentSize) && (potentialSize.isGreaterThan(mOutstandingSize) || mOutstandingSize == null)) {
                if (mDebuggingEnabled) {
                    logger.debug("[potentialSize: " + potentialSize + "][mCurrentSize: " + mCurrentSize +
                        "][mOutstandingSize: " + mOutstandingSize + "]");
                }
                shouldCheckNewSize = true;
            }
            return shouldCheckNewSize;
        }

        /**
         * Rolls the request back to what is shown, so a tier that produced nothing usable can be
         * requested again on the next matrix change.
         */
        private void resetOutstandingSize() {
            mOutstandingSize = mCurrentSize;
        }

        /**
         * A smaller tier arriving after a larger one fails this check and is dropped.
         */
        private boolean isSizeLargerThanCurrent(final ImageSize newSize) {
            return newSize.isGreaterThan(mCurrentSize) || mCurrentSize == null;
        }

    }

    ////////////////////////////////////
    /// Interface
    ////////////////////////////////////

    public interface GetImageCallback {
        void onBitmapLoad();

        void onBitmapFail();
    }

    ////////////////////////////////////
    /// Members
    ////////////////////////////////////

    private static final boolean DEFAULT_DEBUGGING = true;
    private static final String TAG = ResizingPhotoView.class.getSimpleName();

    private final Object mSetImageLock = new Object();

    private boolean mDebuggingEnabled = DEFAULT_DEBUGGING;

    private Status mStatus;
    private RequestManager mRequestManager;

    private Media mMedia;
    private GetImageCallback mGetImageCallback;

    private final AppLogger logger = new AppLogger(TAG);

    ////////////////////////////////////
    /// Constructor
    ////////////////////////////////////

    public ResizingPhotoView(final Context context, final AttributeSet attr) {
        this(context, attr, 0);
    }

    public ResizingPhotoView(final Context context, final AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        // Registers itself so every zoom or pan reaches onMatrixChanged.
        setOnMatrixChangeListener(this);
    }

    public void setDebuggingEnabled(boolean debuggingEnabled) {
        mDebuggingEnabled = debuggingEnabled;
    }

    public void setGetImageCallback(GetImageCallback getImageCallback) {
        mGetImageCallback = getImageCallback;
    }

    /**
     * Clears the image and re-runs init with the stored request manager and media; the new Status
     * forgets the current size and saved rectangle.
     */
    public void reset(final ImageSize imageSize) {
        super.setImageDrawable(null);
        init(mRequestManager, mMedia, imageSize);
    }

    ////////////////////////////////////
    /// BitmapLoader methods
    ////////////////////////////////////

    /**
     * Set up a resizing photo view with some image parameter that it needs
     *
     * @param requestManager Glide request manager
     * @param media          media item to display
     * @param imageSize      size of the image view that will display this data (prevents determining which size
     *                       images need to be loaded when image could be anywhere from 0 to screen size)
     */
    public void init(final RequestManager requestManager, final Media media, final ImageSize imageSize) {
        init(requestManager, media, imageSize, null);
    }

    /**
     * The placeholder is requested first, but only the main size is recorded as outstanding; both
     * results pass the same larger-than-current check, so a smaller one arriving later is dropped.
     */
    public void init(final RequestManager requestManager, final Media media, final ImageSize imageSize, final ImageSize placeholderImageSize) {
        setZoomable(true);
        mStatus = new Status(imageSize);
        mMedia = media;
        mRequestManager = requestManager;
        mStatus.mOutstandingSize = imageSize;
        if (placeholderImageSize != null) {
            loadImage(placeholderImageSize);
        }
        loadImage(mStatus.mOutstandingSize);
    }

    /**
     * A null drawable or size only resets the outstanding size and leaves the shown image alone.
     */
    private void setImageDrawable(final Drawable drawable, final ImageSize imageSize) {
        if (mDebuggingEnabled) {
        }
        if ((drawable != null) && (imageSize != null)) {
            synchronized (mSetImageLock) { // ensure only one image is being set at a time
                if (isValidDrawable(drawable) && mStatus.isSizeLargerThanCurrent(imageSize)) {
                    mStatus.mCurrentSize = imageSize;
                    setImageDrawableWithSavedZoom(drawable);
                }
            }
        } else {
            mStatus.resetOutstandingSize();
        }
    }

    private void setImageDrawableWithSavedZoom(Drawable drawable) {
        // Record the location of the image before the change
        final RectF tempRect = new RectF(mStatus.mCurrentRect);
        super.setImageDrawable(drawable);

        // Move the photo to match the same old rect on the screen
        if (getDisplayRect() != null && isValidRect(tempRect) && mStatus.mFirstImageSet) {
            // setRectToRect with CENTER maps the new display rectangle onto the saved one; a new
            // rectangle 1080 wide and a saved one 2160 wide give a scale of 2, so the view looks
            // unchanged while gaining resolution.
            final RectF mOrigRect = new RectF(getDisplayRect().left, getDisplayRect().top,
                    getDisplayRect().right, getDisplayRect().bottom);
            final Matrix m = getImageMatrix();
            m.setRectToRect(mOrigRect, tempRect, Matrix.ScaleToFit.CENTER);
            setDisplayMatrix(m);
        } else {
            // For the first image, or with no usable saved rectangle, PhotoView's placement is
            // kept.
            mStatus.mFirstImageSet = true;
        }
    }

    /**
     * Perform various image checks before setting the image drawable
     *
     * @param drawable drawable to check
     * @return true if the drawable can be set as an image for the resizing photo view
     */
    private boolean isValidDrawable(final Drawable drawable) {
        final int width = drawable.getIntrinsicWidth();
        final int height = drawable.getIntrinsicHeight();
        boolean isValid = true;
        // A drawable without positive intrinsic width and height is refused, and that tier becomes
        // requestable again.
        if (width <= 0 || height <= 0) {
            mStatus.resetOutstandingSize();
            isValid = false;
        }
        return isValid;
    }

    private boolean isValidRect(final RectF rectF) {
        // False when the rectangle lies wholly at or left of zero, or wholly at or above zero, as
        // an empty (0,0,0,0) one does; (0,0,500,800) passes.
        return !((rectF.left <= 0 && rectF.right <= 0) || (rectF.top <= 0 && rectF.bottom <= 0));
    }

    @Override
    public void onMatrixChanged(final RectF rectF) {
        // mStatus is null until init, so earlier matrix changes are ignored.
        if (isValidRect(rectF) && mStatus != null) {
            mStatus.mCurrentRect.set(rectF);
            // The on-screen image size in pixels becomes the size wanted, so zooming in raises the
            // tier requested.
            final ImageSize imageSize = new ImageSize((int) rectF.height(), (int) rectF.width());

                if (mStatus.shouldGetNewSize(imageSize)) {
                    final ImageSize nearestSize = mStatus.getNearestSize(imageSize);
                    // Recorded before loading so later matrix changes during the load do not
                    // request the same tier again.
                    mStatus.mOutstandingSize = nearestSize;
                    loadImage(mStatus.mOutstandingSize);
                }
        }
    }

    /**
     * The callback fires before the drawable is checked, even when setImageDrawable drops the
     * result.
     */
    public void onBitmapLoad(final Drawable drawable, final ImageSize imageSize) {
        if (mDebuggingEnabled) {
            logger.debug("loadImageComplete [key: " + "not set" + "][returned image size: " + imageSize.toString() + "]");
        }
        if (mGetImageCallback != null) {
            mGetImageCallback.onBitmapLoad();
        }
        setImageDrawable(drawable, imageSize);
    }

    /**
     * Only notifies the callback; the outstanding size is left as it was.
     */
    public void onBitmapFail(final ImageSize imageSize) {
        if (mGetImageCallback != null) {
            mGetImageCallback.onBitmapFail();
        }
    }

    private void loadImage(final ImageSize imageSize) {
        // preload fetches at the tier's width and height into a preload target; the result reaches
        // this view only through the listener.
        mRequestManager.load(mMedia).listener(new MyRequestListener(imageSize)).preload(imageSize.getWidth(), imageSize.getHeight());
    }
}
