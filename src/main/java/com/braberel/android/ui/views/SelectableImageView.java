package com.braberel.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braberel.android.R;

/**
 * The class provides the functionality to control the display of a selectable grid item. That includes
 * an image, an error status, a check box for selection, and optional text fields
 */
public class SelectableImageView extends RelativeLayout implements Checkable {
    private static final int CHECKED_RES_ID = R.drawable.check_small_selected;
    private static final int UNCHECKED_RES_ID = R.drawable.check_small_deselected;
    private static final float DEFAULT_DESELECT_SCALE = .95f;

    private ImageView mCheckedView;
    private ImageView mImageView;
    private ImageView mErrorView;
    private boolean mIsInSelectionMode;
    private boolean mIsChecked;
    private int mViewSize;

    /**
     * Selectable image view constructors dealing with contextual information
     */
    public SelectableImageView(Context context) {
        this(context, null /* attrs */);
    }

    public SelectableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0 /* defStyle */);
    }

    public SelectableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Selectable images do things differently in selection mode vs the default mode. For example,
     * selectable images display check boxes when in selection mode
     *
     * @param isInSelection true if the image view is used in multi-select mode. False otherwise
     */
    public void setSelectionMode(boolean isInSelection) {
        // This only shows or hides the check box. The image scale changes on the next setChecked
        // or toggle.
        mIsInSelectionMode = isInSelection;
        if (isInSelection) {
            mCheckedView.setVisibility(View.VISIBLE);
        } else {
            mCheckedView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Set the length of the view for selecting events to make sure it is measured.
     *
     * @param length the length of the view
     */
    public void setViewSize(int length) {
        // A value of 0 means unset, and setCheckedView then falls back to getWidth(), which is 0
        // before layout.
        mViewSize = length;
    }

    public int getViewSize() {
        return mViewSize;
    }

    /**
     * Set up the inflated grid item view that will be used to display content.
     */
    private void initView() {
        // The layout is inflated without a parent and added as this view's single child.
        View view = inflate(getContext(), R.layout.grid_item, null);
        mCheckedView = (ImageView) view.findViewById(R.id.checkable_view);
        mImageView = (ImageView) view.findViewById(R.id.grid_item_image_view);
        mErrorView = (ImageView) view.findViewById(R.id.error_image_view);
        mIsInSelectionMode = false;
        // Items start checked. This has no visible effect until selection mode is on and
        // setChecked or toggle runs.
        mIsChecked = true;
        addView(view);
    }

    /**
     * Return the check box view.
     *
     * @return The view that shows the checked state on the grid
     */
    public View getCheckedView() {
        return mCheckedView;
    }

    public ImageView getImageView() {
        return mImageView;
    }

    /**
     * Set text for text fields if they are visible in the current view. If they are not displayed, then
     * then the text will not be be added.
     * @param text text to replace the text field if it is visible.
     */
    public void setText1(String text) {
        // grid_item may not contain these text views, so a missing id is ignored. The lookup walks
        // the view tree on every call.
        TextView textView = (TextView) findViewById(R.id.text_1);
        if (textView != null) {
            textView.setText(text);
        }
    }

    public void setText2(String text) {
        TextView textView = (TextView) findViewById(R.id.text_2);
        if (textView != null) {
            textView.setText(text);
        }
    }

    public void setText3(String text) {
        TextView textView = (TextView) findViewById(R.id.text_3);
        if (textView != null) {
            textView.setText(text);
        }
    }

    /**
     * Remove an error symbol from an item.
     */
    public void noErrorOrPlaceholder() {
        mImageView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        mErrorView.setVisibility(GONE);
    }

    /**
     * Display an error symbol if there have been a failed bitmap load. Otherwise, display a placeholder
     * background image
     */
    public void errorOrPlaceholder() {
        // Same rule as the history item, but with medium-sized drawables.
        if (mImageView.getDrawable() == null) {
            mImageView.setBackgroundColor(getResources().getColor(R.color.no_photo_background_color));
            mErrorView.setImageResource(R.drawable.photo_placeholder_med);
            mErrorView.setVisibility(VISIBLE);
        } else {
            mImageView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            mErrorView.setImageResource(R.drawable.photo_error_med);
            mErrorView.setVisibility(VISIBLE);
        }
    }

    /**
     * Set whether or not the grid item is displayed as checked.
     * @param animate whether or not to animate the transition
     */
    private void setCheckedView(boolean animate) {
        // Outside selection mode the image is always full size, whatever the checked flag says.
        if (!mIsInSelectionMode) {
            setImageViewToScale(1f, animate);
        } else {
            if (mIsChecked) {
                mCheckedView.setImageResource(CHECKED_RES_ID);
                float mDeselectAmount = getResources().getDimension(R.dimen.card_main_grid_image_recess_amount);

                float currentWidth;
                if (mViewSize == 0) {
                    currentWidth = getWidth();
                } else {
                    currentWidth = mViewSize;
                }
                float newWidth = currentWidth - 2 * mDeselectAmount;
                float newScale = DEFAULT_DESELECT_SCALE;
                if (currentWidth != 0) {
                    newScale = newWidth / currentWidth;
                }
                // A checked image shrinks around its center by the recess amount on each side.
                setImageViewToScale(newScale, animate);
            } else {
                mCheckedView.setImageResource(UNCHECKED_RES_ID);
                setImageViewToScale(1f, animate);
            }
        }
    }

    /**
     * Animate the image views transition to a scale given.
     * @param scale the new scale of the image view compared to its original.
     * @param animate whether or not to animate the transition.
     */
    private void setImageViewToScale(float scale, boolean animate) {
        // The animated change takes 100 ms. Otherwise the scale is applied immediately.
        if (animate) {
            mImageView
                    .animate()
                    .scaleX(scale)
                    .scaleY(scale)
                    .setDuration(100)
                    .start();
        } else {
            mImageView.setScaleX(scale);
            mImageView.setScaleY(scale);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        mIsChecked = checked;
        // setChecked applies the scale without animation, while toggle animates it.
        setCheckedView(false);
    }

    @Override
    public boolean isChecked() {
        return mIsChecked;
    }

    @Override
    public void toggle() {
        mIsChecked = !mIsChecked;
        setCheckedView(true);
    }
}
