package com.braberel.android.ui.views;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.braberel.android.R;

/**
 * The class provides the functionality to control the display of a historical grid item. That includes the
 * downloading animation and the error states that a history grid item represents
 */
public class HistoryImageView extends RelativeLayout {

    private static final int UPLOADING_RESOURCE = R.drawable.uploading_item;
    private static final int DOWNLOADING_RESOURCE = R.drawable.downloading_item;

    private ImageView mStatusImageView;
    private ImageView mImageView;
    private ImageView mErrorView;

    public HistoryImageView(Context context) {
        this(context, null /* attrs */);
    }

    public HistoryImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0 /* defStyle */);
    }

    public HistoryImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Initialize the view with the proper initial state
     */
    private void initView() {
        // The layout is inflated without a parent and then added as this view's single child. Ids
        // such as error_border are found through that child.
        View view = inflate(getContext(), R.layout.grid_item_history, null);
        mStatusImageView = (ImageView) view.findViewById(R.id.image_view_status);
        mImageView = (ImageView) view.findViewById(R.id.grid_item_image_view);
        mErrorView = (ImageView) view.findViewById(R.id.error_image_view);
        addView(view);
        // Every item starts with no status icon, no error border and no color filter.
        setIdle();
    }

    public ImageView getImageView() {
        return mImageView;
    }

    /**
     * Remove an error symbol from an item.
     */
    public void noErrorOrPlaceholder() {
        mImageView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        mErrorView.setVisibility(View.GONE);
    }

    /**
     * Display an error symbol if there have been a failed bitmap load. Otherwise, display a placeholder
     * background image
     */
    public void errorOrPlaceholder() {
        // A null drawable means nothing has loaded, so the placeholder shows on a colored
        // background. If a drawable is present, the error icon is drawn over it on a transparent
        // background.
        if (mImageView.getDrawable() == null) {
            mImageView.setBackgroundColor(getResources().getColor(R.color.no_photo_background_color));
            mErrorView.setImageResource(R.drawable.photo_placeholder_sm);
            mErrorView.setVisibility(View.VISIBLE);
        } else {
            mImageView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            mErrorView.setImageResource(R.drawable.photo_error_sm);
            mErrorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gray out the image view
     */
    private void setColorGrayedOut() {
        // Colors keep 20% of their saturation, and then alpha is scaled to 30%. A fully opaque
        // pixel ends near 77 of 255.
        final ColorMatrix colorAdjust = new ColorMatrix();
        colorAdjust.setSaturation(0.2f);
        ColorMatrix filter = new ColorMatrix(new float[]{
                1.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                0.0f, 1.0f, 0.0f, 0.0f, 0.0f,
                0.0f, 0.0f, 1.0f, 0.0f, 0.0f,
                0.0f, 0.0f, 0.0f, 0.3f, 0.0f
        });
        // The two matrices touch different channels (color rows versus the alpha row), so swapping
        // the concat order would not change the result.
        colorAdjust.postConcat(filter);
        mImageView.setColorFilter(new ColorMatrixColorFilter(colorAdjust));
    }

    /**
     * Set this item to be in the downloading state by displaying the proper resource and graying out the
     * image view. Remove any error that is currently shown.
     */
    public void setDownloading() {
        mStatusImageView.setVisibility(View.VISIBLE);
        mStatusImageView.setImageResource(DOWNLOADING_RESOURCE);
        // error_border is looked up on every call. If grid_item_history lacks that id, this line
        // throws a NullPointerException.
        findViewById(R.id.error_border).setVisibility(View.INVISIBLE);
        setColorGrayedOut();
    }

    /**
     * Set this item to be in the uploading state by displaying the proper resource and graying out the
     * image view. Remove any error that is currently shown.
     */
    public void setUploading() {
        mStatusImageView.setVisibility(View.VISIBLE);
        mStatusImageView.setImageResource(UPLOADING_RESOURCE);
        findViewById(R.id.error_border).setVisibility(View.INVISIBLE);
        setColorGrayedOut();
    }

    /**
     * Set this item as having an error by removing any visibility status images or placeholders and
     * display the error status.
     */
    public void setError() {
        mStatusImageView.setVisibility(View.INVISIBLE);
        findViewById(R.id.error_border).setVisibility(View.VISIBLE);
        // The error state hides the status icon but keeps the item grayed out.
        setColorGrayedOut();
    }

    /**
     * Clear any ui elements that show that this item is in an abnormal state.
     */
    public void setIdle() {
        // This is the only method that removes the gray-out filter, so every state change made
        // above has to end here to restore full color.
        mStatusImageView.setVisibility(View.INVISIBLE);
        findViewById(R.id.error_border).setVisibility(View.INVISIBLE);
        mImageView.clearColorFilter();
    }
}
