/*
 * Positions and animates an onboarding tooltip that has a title, a body, an image and two optional
 * buttons, and forwards button taps to a TooltipListener. Callers fill in content with the
 * setters, then call showToolTip to pop the tooltip open under an anchor with an arrow, or to fall
 * back to the centre of the screen when it would not fit. Positions are screen locations shifted
 * by the gap between the display height and the global view's height. The tooltip height is cached
 * in mInitialHeight, first from a measure pass and then from the next layout. dismiss shrinks and
 * fades the tooltip, then runs a callback.
 */
package com.braberel.android.ui.views;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braberel.android.R;
import com.braberel.android.logging.AppLogger;

/**
 * A tooltip to show up in onboarding
 */
public class TutorialTooltip extends RelativeLayout implements View.OnClickListener {

	/**
	 * A tension above zero makes the scale run slightly past full size before it settles.
	 */
	private static final float OVERSHOOT_INTERPOLATOR_FACTOR = 1.3f;
	private TooltipListener mListener;
	private final AppLogger logger = new AppLogger(getClass().getSimpleName());

	public TutorialTooltip(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public TutorialTooltip(Context context) {
		this(context, null);
	}

	public TutorialTooltip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init() {
		// Zero marks the height as unknown, which makes the first showToolTip measure it.
		mInitialHeight = 0;
		inflate(getContext(), R.layout.tooltip, this);

		findViewById(R.id.tooltip_button_right).setOnClickListener(this);
		findViewById(R.id.tooltip_button_left).setOnClickListener(this);
	}

	public void setListener(TooltipListener listener) {
		mListener = listener;
	}

	public void setTitle(int resId) {
		TextView textView = (TextView) findViewById(R.id.tooltip_text_heading);
		textView.setText(resId);
	}

	public void setBody(int resId) {
		TextView textView = (TextView) findViewById(R.id.tooltip_text_body);
		textView.setText(resId);
	}

	public void setImage(int resId) {
		ImageView imageView = (ImageView) findViewById(R.id.tooltip_image_view);
		imageView.setImageResource(resId);
	}

	public void setLeftButton(int resId) {

		TextView textView = (TextView)findViewById(R.id.tooltip_text_view_left);
		textView.setText(resId);

		// The string is read back to decide visibility: an empty label hides the button with GONE,
		// so it takes no space in the layout.
		String text = textView.getResources().getString(resId);

		if (text.isEmpty()) {
			findViewById(R.id.tooltip_button_left).setVisibility(View.GONE);
		} else {
			findViewById(R.id.tooltip_button_left).setVisibility(View.VISIBLE);
		}
	}

	public void setRightButton(int resId) {

		TextView textView = (TextView)findViewById(R.id.tooltip_text_view_right);
		textView.setText(resId);

		String text = textView.getResources().getString(resId);

		if (text.isEmpty()) {
			findViewById(R.id.tooltip_button_right).setVisibility(View.GONE);
		} else {
			findViewById(R.id.tooltip_button_right).setVisibility(View.VISIBLE);
		}
	}

	public void showToolTip(View anchor, View globalView, long duration) {

		// Set the up arrow
		View arrow = findViewById(R.id.tooltip_nav_up);
		// Made visible on each call because showToolTipInCenter may have hidden it.
		arrow.setVisibility(View.VISIBLE);

		// Set the tooltip on the anchor
		PointF pointToShow = getBottomCenterOfView(anchor, globalView);
		getBottomCenterOfView(arrow, globalView);

		// Centres the arrow on the anchor; for an anchor centre x of 300 and an arrow width of 40,
		// translationX is 280.
		arrow.setTranslationX(pointToShow.x-arrow.getWidth()/2);

		// On the first call the listener fills the height only after a later layout, so this call
		// measures the tooltip, with its new text, at its laid-out width.
		if (mInitialHeight <= 0) {
			measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mInitialHeight = getMeasuredHeight();
			getInitialHeight();
		}

		// Show below the anchor only if there is enough space, otherwise center it
		if (mInitialHeight + pointToShow.y <= globalView.getHeight()) {
			setTranslationY(pointToShow.y);

			// A pivot at the top edge under the anchor makes the tooltip grow downward out of the
			// arrow.
			this.setPivotX(pointToShow.x);
			this.setPivotY(0);

			this
					.animate()
					.scaleX(1.f)
					.scaleY(1.f)
					.alpha(1.f)
					.setDuration(duration)
					.setInterpolator(
							new OvershootInterpolator(OVERSHOOT_INTERPOLATOR_FACTOR)
					);
		} else {
			showToolTipInCenter(duration);
		}

	}

	public void showToolTipInCenter(long duration) {

		// Hide the up arrow
		View arrow = findViewById(R.id.tooltip_nav_up);
		arrow.setVisibility(View.INVISIBLE);

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);

		// Move the tt to the center of the screen
		float y = (dm.heightPixels / 2) - (getMeasuredHeight() / 2);
		setTranslationY(y);

		setPivotX(dm.widthPixels / 2);
		setPivotY(dm.heightPixels / 2);

		this
				.animate()
				.scaleX(1.f)
				.scaleY(1.f)
				.alpha(1.f)
				.setDuration(duration)
				.setInterpolator(
						new OvershootInterpolator(OVERSHOOT_INTERPOLATOR_FACTOR)
				);
	}

	public void dismiss(long duration, Runnable onFinish) {
		// With tension 0 the interpolator has no overshoot, so the scale goes straight to zero
		// before onFinish runs.
		this.animate()
				.scaleX(0.f)
				.scaleY(0.f)
				.alpha(0.f)
				.setDuration(duration)
				.setInterpolator(new OvershootInterpolator(0.f))
				.withEndAction(onFinish);
	}

	/**
	 * Adds each ancestor's left offset until the parent is the root view, giving x relative to the
	 * root.
	 */
	private static int getRelativeLeft(View myView) {

		if (myView.getParent() == myView.getRootView())
			return myView.getLeft();
		else
			return myView.getLeft() + getRelativeLeft((View)myView.getParent());
	}

	private static int getRelativeTop(View myView) {
		if (myView.getParent() == myView.getRootView())
			return myView.getTop();
		else
			return myView.getTop() + getRelativeTop((View)myView.getParent());
	}

	public static PointF getCenterOfView(View view, View globalView) {

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager)globalView.getContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);

		// The display height minus the global view's height is the space above that view, and
		// subtracting it turns screen y into the global view's y. With 1920 and 1845 the offset is
		// 75, so a view at 500 that is 100 tall centres at 475.
		int topOffset = dm.heightPixels - (globalView.getMeasuredHeight());

		int[] loc = new int[2];
		view.getLocationOnScreen(loc);
		int y = loc[1] - topOffset + view.getHeight() / 2;
		float x = loc[0] + view.getWidth() / 2;

		return new PointF(x, y);
	}

	public static PointF getBottomCenterOfView(View view, View globalView) {

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager)globalView.getContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);

		int topOffset = dm.heightPixels - (globalView.getMeasuredHeight());
		// A global view taller than the display height would give a negative offset and push
		// points downward, so it is clamped to 0.
		topOffset = topOffset > 0 ? topOffset : 0;
		int[] loc = new int[2];
		view.getLocationOnScreen(loc);
		int y = loc[1] - topOffset + view.getHeight();
		float x = loc[0] + view.getWidth() / 2;

		return new PointF(x, y);
	}

	private int mInitialHeight; // Initial height of the tooltip

	/**
	 * Registers a one-shot listener that replaces the measured height with the real height after
	 * the next layout pass.
	 */
	private void getInitialHeight() {

		ViewTreeObserver vto = getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mInitialHeight = TutorialTooltip.this.getHeight();
				// The listener removes itself so that later layouts do not overwrite the cached
				// height.
				TutorialTooltip.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
	}

	/**
	 * The click is dispatched by button id; taps are ignored while no listener is set.
	 */
	@Override
	public void onClick(View v) {

		// On left button click
		switch (v.getId()) {
			case R.id.tooltip_button_left:
				if (mListener != null) {
					mListener.onLeftButton();
				}
				break;

			// On right button click
			case R.id.tooltip_button_right:
				if (mListener != null)
					mListener.onRightButton();
		}
	}

	/**
	 * Receives the tooltip's button taps; onLeftButton and onRightButton map to the left and right
	 * buttons.
	 */
	public interface TooltipListener {
		void onLeftButton();
		void onRightButton();
	}
}
