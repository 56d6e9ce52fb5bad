/*
 * Shows one media item full screen with pinch zoom. The stored low-resolution thumbnail is decoded
 * and shown right away; then the ResizingPhotoView is set up with the host activity's Glide
 * RequestManager to load a larger image. The view reports the outcome through GetImageCallback,
 * and that picks the overlay: none after success, a placeholder when there was no thumbnail, and
 * an error image when a thumbnail was showing. Arguments are read in onCreate, views and the
 * thumbnail are built in onCreateView, and zoom setup runs in onActivityCreated. The host must be
 * a PhotoDetailActivity.
 */
package com.braberel.android.ui.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.braberel.android.R;
import com.braberel.android.database.account.Media;
import com.braberel.android.image_loading.ImageSize;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.ui.activity.PhotoDetailActivity;
import com.braberel.android.ui.views.ResizingPhotoView;

public class LocalImageDetailFragment extends Fragment implements ResizingPhotoView.GetImageCallback {
  private static final String TAG = LocalImageDetailFragment.class.getSimpleName();

  /**
   * Intent hooks and variables
   */
  private static final String EXTRA_LONG_IMAGE_ID = "com.braberel.android.ui.photo_detail.extras.IMAGE_ID";
  /**
   * Argument keys that newInstance writes and onCreate reads.
   */
  private static final String EXTRA_PARCELABLE_MEDIA = "com.braberel.android.ui.photo_detail.extras.MEDIA";
  private static final String EXTRA_INT_THUMBNAIL_SIZE = "com.braberel.android.ui.photo_detail.extras.THUMBNAIL_SIZE";
  private Media mMedia;
  /**
   * 0 when no size was passed; setupImageViewForPinchZoom then uses the init overload without a
   * thumbnail size.
   */
  private int mThumbnailSize;

  /**
   * Scale limits for the photo view. ZOOM_MIN matches the 1.0 used by resetScale.
   */
  private static final float ZOOM_MAX = 20.0f;
  private static final float ZOOM_MID = 3.0f;
  private static final float ZOOM_MIN = 1.0f;

  private ResizingPhotoView mImageView;
  private boolean mActionBarHidden = false;
  private ImageView mOverlayImageView;

  private final AppLogger logger = new AppLogger(TAG);


  /**
   * Empty constructor as per the Fragment documentation
   */
  public LocalImageDetailFragment() {
  }

  /**
   * Factory method to generate a new instance of the fragment for the given media.
   *
   * @return A new instance of LocalImageDetailFragment with the media and thumbnail size as arguments
   */
  public static Fragment newInstance(Media media, int thumbnailSize) {
    final Fragment f = new LocalImageDetailFragment();
    final Bundle args = new Bundle();
    args.putParcelable(EXTRA_PARCELABLE_MEDIA, media);
    args.putInt(EXTRA_INT_THUMBNAIL_SIZE, thumbnailSize);
    f.setArguments(args);
    // Retaining keeps mMedia and mThumbnailSize across configuration changes without reading the
    // arguments again.
    f.setRetainInstance(true);
    return f;
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    logger.info("onCreate()");

    // Without arguments, mMedia stays null and mThumbnailSize stays 0.
    if (getArguments() != null) {
      mMedia = getArguments().getParcelable(EXTRA_PARCELABLE_MEDIA);
      mThumbnailSize = getArguments().getInt(EXTRA_INT_THUMBNAIL_SIZE, 0);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    logger.verbose("onCreateView()");
    final View v = inflater.inflate(R.layout.fragment_photo_detail, container, false);
    mOverlayImageView = (ImageView) v.findViewById(R.id.overlay_image_view);
    mImageView = (ResizingPhotoView) v.findViewById(R.id.image_view_preview);
    // Load results from the view come back to onBitmapLoad and onBitmapFail.
    mImageView.setGetImageCallback(this);
    mImageView.setAllowParentInterceptOnEdge(true);

    // The thumbnail is shown before the larger image starts loading in onActivityCreated.
    loadThumbnail(mImageView, mMedia);

    return v;
  }

  private void loadThumbnail(ImageView imageView, Media media) {

    byte[] bytes = media.getLowResolutionThumbnailData();
    if (bytes != null) {
      // decodeByteArray returns null for bytes it cannot decode. The view then has no drawable, so
      // a later onBitmapFail shows the placeholder rather than the error image.
      Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
      imageView.setImageBitmap(bmp);
    } else {
      setPlaceholderOverlay();
    }
  }

  /**
   * Sets up pinch zoom once the hosting activity's request manager is available.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    logger.verbose("onActivityCreated");

    // onActivityCreated runs after onCreateView, so mImageView is already set. Any host other than
    // PhotoDetailActivity throws ClassCastException here.
    final RequestManager requestManager = ((PhotoDetailActivity) getActivity()).getRequestManager();

    setupImageViewForPinchZoom(requestManager);
  }

  private void setupImageViewForPinchZoom(RequestManager requestManager) {
    logger.verbose("setupImageViewForPinchZoom");
    mImageView.setMaximumScale(ZOOM_MAX);
    mImageView.setMediumScale(ZOOM_MID);
    mImageView.setMinimumScale(ZOOM_MIN);
    mImageView.setZoomable(true);

    DisplayMetrics dm = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
    // The screen's pixel height and width, passed in that order, bound the size of the loaded
    // image.
    ImageSize maxImageSize = new ImageSize(dm.heightPixels, dm.widthPixels);
    // For example, a thumbnail size of 200 passes a 200 by 200 ImageSize. A size of 0 takes the
    // other overload.
    if (mThumbnailSize > 0) {
      ImageSize thumbnailSize = new ImageSize(mThumbnailSize, mThumbnailSize);
      mImageView.init(requestManager, mMedia, maxImageSize, thumbnailSize);
    } else {
      mImageView.init(requestManager, mMedia, maxImageSize);
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    cancelWork();
  }

  /**
   * Clears the drawable and drops the view. After that, resetScale and the null checks treat the
   * image as gone.
   */
  public void cancelWork() {
    logger.verbose("cancelWork");
    if (mImageView != null) {
      mImageView.setImageDrawable(null);
    }
    mImageView = null;
  }

  public void resetScale() {
    if (mImageView != null) {
      mImageView.setScale(1.0f);
    }
  }


  private void noOverlay() {
    mImageView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    mOverlayImageView.setVisibility(View.INVISIBLE);
  }

  private void setPlaceholderOverlay() {
    mImageView.setBackgroundColor(getResources().getColor(R.color.no_photo_background_color));
    mOverlayImageView.setImageResource(R.drawable.photo_placeholder_lg);
    mOverlayImageView.setVisibility(View.VISIBLE);
  }

  private void setErrorOverlay() {
    mImageView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    mOverlayImageView.setImageResource(R.drawable.photo_error_lg);
    mOverlayImageView.setVisibility(View.VISIBLE);
  }

  @Override
  public void onBitmapLoad() {
    // The load callback can arrive after the fragment is detached, and getResources throws
    // IllegalStateException when no activity is attached.
    if (isAdded()) {
      noOverlay();
    }
  }

  @Override
  public void onBitmapFail() {
    if (isAdded()) {
      // Distinguishes a failed load with no thumbnail on screen from one that has a thumbnail to
      // keep showing.
      final Drawable photoViewDrawable = mImageView.getDrawable();
      if (photoViewDrawable == null) {
        // The drawable will be null if there was no thumbnail. In that case, show the placeholder.
        setPlaceholderOverlay();
      } else {
        setErrorOverlay();
      }
    }
  }
}
