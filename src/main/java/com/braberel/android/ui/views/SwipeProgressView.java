/*
 * Shows a circular progress badge with an icon and a label whose opacity follows the progress
 * value. The constructors all end in initView, which inflates the layout and caches the four child
 * views that every later call uses. The setter for each mode tints the circle and the progress
 * drawable, then swaps the icon and label text. setProgressView fades the whole view in as
 * progress nears max, and onDismiss fades it back out.
 */
package com.braberel.android.ui.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braberel.android.R;

/**
 * The view to display the progress of an item.
 */
public class SwipeProgressView extends RelativeLayout {

	// This is the view which contains the icon and is colored to the right kind
	private View mBackgroundCircle;
	/**
	 * Cached in initView, so every mode setter and setProgressView uses these references instead
	 * of searching the layout again.
	 */
	private ProgressBar mProgressBar;
	private ImageView mImageView;
	private TextView mTextView;

	public SwipeProgressView(Context context) {
		this(context, null);
	}

	public SwipeProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		// Inflating with this as the root attaches the layout's children directly under this
		// RelativeLayout, which is why findViewById on this view can locate them.
		inflate(getContext(), R.layout.swipe_progress, this);

		mBackgroundCircle = findViewById(R.id.progress_badge_view);
		mProgressBar = (ProgressBar)findViewById(R.id.progress_bar_progress_badge);
		mImageView = (ImageView)findViewById(R.id.progress_badge_image_view);
		mTextView = (TextView)findViewById(R.id.progress_badge_text_view);
	}

	/**
	 * Updates the progress of the progress view
	 * @param progress
	 * @param max
	 */
	public void setProgressView(float progress, float max) {
		// A zero max would divide by zero, so both zero cases give full transparency. For example,
		// progress 30 of max 120 gives alpha 0.25.
		if (progress == 0 || max == 0)
			this.setAlpha(0.f);
		else
			this.setAlpha(progress/max);

		// Max is set before progress because ProgressBar clamps progress to its current max. The
		// float-to-int casts truncate, so 99.7 becomes 99.
		mProgressBar.setMax((int) max);
		mProgressBar.setProgress((int) progress);
	}

	/**
	 * Action to do when dismissing the view
	 */
	public void onDismiss() {
		// Only alpha is animated, so the view keeps its place in the layout after it is dismissed.
		// The accelerate factor of 2 starts the fade slowly and finishes it quickly.
		this
				.animate()
				.alpha(0.f)
				.setDuration(700)
				.setInterpolator(
						new AccelerateInterpolator(2)
				);
	}

	public void setDismissView() {
		// MULTIPLY multiplies the drawable's own colors by the tint, so white parts take the full
		// colour and darker parts stay darker.
		mBackgroundCircle.getBackground().setColorFilter(getResources().getColor(R.color.swipe_icon_dismiss), PorterDuff.Mode.MULTIPLY);
		mProgressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.swipe_icon_dismiss), PorterDuff.Mode.MULTIPLY);
		mImageView.setBackgroundResource(R.drawable.dismiss);
		mTextView.setText(R.string.swipe_icon_dismiss);
	}

	public void setRestoreView() {
		// Restore uses the same send colour as both outgoing modes; only the icon and the label
		// tell these modes apart.
		mBackgroundCircle.getBackground().setColorFilter(getResources().getColor(R.color.swipe_icon_send), PorterDuff.Mode.MULTIPLY);
		mProgressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.swipe_icon_send), PorterDuff.Mode.MULTIPLY);
		mImageView.setBackgroundResource(R.drawable.restore_icon);
		mTextView.setText(R.string.swipe_icon_restore);
	}

	public void setOutgoingWithContactsView() {
		mBackgroundCircle.getBackground().setColorFilter(getResources().getColor(R.color.swipe_icon_send), PorterDuff.Mode.MULTIPLY);
		mProgressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.swipe_icon_send), PorterDuff.Mode.MULTIPLY);
		mImageView.setBackgroundResource(R.drawable.send);
		mTextView.setText(R.string.swipe_icon_send);
	}

	public void setOutgoingNoContactsView() {
		mBackgroundCircle.getBackground().setColorFilter(getResources().getColor(R.color.swipe_icon_send), PorterDuff.Mode.MULTIPLY);
		mProgressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.swipe_icon_send), PorterDuff.Mode.MULTIPLY);
		mImageView.setBackgroundResource(R.drawable.share_icon);
		mTextView.setText(R.string.swipe_icon_share);
	}

	public void setIncomingCardView() {
		mBackgroundCircle.getBackground().setColorFilter(getResources().getColor(R.color.swipe_icon_save), PorterDuff.Mode.MULTIPLY);
		mProgressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.swipe_icon_save), PorterDuff.Mode.MULTIPLY);
		mImageView.setBackgroundResource(R.drawable.save);
		mTextView.setText(R.string.swipe_icon_save);
	}

}
