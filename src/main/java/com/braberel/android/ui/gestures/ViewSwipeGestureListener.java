package com.braberel.android.ui.gestures;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.braberel.android.logging.AppLogger;
import com.braberel.android.ui.ShouldSwipeViewInterface;
import com.braberel.android.ui.ViewSwipedCallback;

/**
 * A gesture listener for swiping a view.
 */
public class ViewSwipeGestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

	private static final String TAG = ViewSwipeGestureListener.class.getSimpleName();
	private final AppLogger logger = new AppLogger(TAG);

	/**
	 * These are per-instance values taken from the builder, not static constants.
	 */
	private final float PERCENT_OF_SCREEN_THRESHOLD;
	private final float PERCENT_OF_SCREEN_THRESHOLD_TO_STOP;
	private final long FLING_ANIMATION_DURATION_MILLIS;
	private final long SETTLE_ANIMATION_DURATION_MILLIS;
	private final int VELOCITY_DIVIDING_FACTOR;

	private final ViewSwipedCallback mViewSwipedCallback;
	private final ShouldSwipeViewInterface mShouldSwipeViewInterface;
	private final GestureDetector mGestureDetector;

	private View mSwipingView;
	private float mDownX;
	private float mDownY;
	private final float mScreenWidth;
	private SwipeType mSwipeType;

	/**
	 * A builder to construct a ViewSwipeGestureListener.
	 */
	public static class Builder {

		// defaults
		private static final float DEFAULT_PERCENT_OF_SCREEN_THRESHOLD = 0.60f;
		/**
		 * The stop threshold defaults to 20% of screen width, e.g. 216 px on a 1080 px screen.
		 */
		private static final float DEFAULT_PERCENT_OF_SCREEN_THRESHOLD_TO_STOP = 0.2f;
		private static final long DEFAULT_FLING_ANIMATION_DURATION_MILLIS = 200;
		private static final long DEFAULT_SETTLE_ANIMATION_DURATION_MILLIS = 150;
		private static final int DEFAULT_VELOCITY_DIVIDING_FACTOR = 300;

		// required
		private final ViewSwipedCallback viewSwipedCallback;
		private final ShouldSwipeViewInterface shouldSwipeViewInterface;
		private final Context context;

		// options
		private float percentOfScreenThreshold = DEFAULT_PERCENT_OF_SCREEN_THRESHOLD;
		private float percentOfScreenThresholdToStop = DEFAULT_PERCENT_OF_SCREEN_THRESHOLD_TO_STOP;
		private long flingAnimationDurationMillis = DEFAULT_FLING_ANIMATION_DURATION_MILLIS;
		private long settleAnimationDurationMillis = DEFAULT_SETTLE_ANIMATION_DURATION_MILLIS;
		private int velocityDividingFactor = DEFAULT_VELOCITY_DIVIDING_FACTOR;

		/**
		 * Create the builder.
		 *
		 * @param viewSwipedCallback
		 *            the callback for when the view is swiped the full threshold
		 * @param shouldSwipeViewInterface
		 *            the object to ask if a view should be swiped
		 */
		public Builder(Context context, ViewSwipedCallback viewSwipedCallback, ShouldSwipeViewInterface shouldSwipeViewInterface) {
			this.viewSwipedCallback = viewSwipedCallback;
			this.shouldSwipeViewInterface = shouldSwipeViewInterface;
			this.context = context;
		}

		/**
		 * Sets the percent of the screen that is required to trigger a swipe.
		 *
		 * @param percentOfScreenThreshold
		 *            the percent of the screen required to trigger a swipe
		 */
		public Builder percentOfScreenThreshold(final float percentOfScreenThreshold) {
			this.percentOfScreenThreshold = percentOfScreenThreshold;
			return this;
		}

		/**
		 * Sets the percent of the screen that is required to stop a swipe animation.
		 *
		 * @param percentOfScreenThresholdToStop
		 *            the percent of the screen required to stop a swipe animation
		 */
		public Builder percentOfScreenThresholdToStop(final float percentOfScreenThresholdToStop) {
			this.percentOfScreenThresholdToStop = percentOfScreenThresholdToStop;
			return this;
		}

		/**
		 * Sets the duration for a fling animation.
		 *
		 * @param flingAnimationDurationMillis
		 *            duration for a fling animation
		 */
		public Builder flingAnimationDurationMillis(final long flingAnimationDurationMillis) {
			this.flingAnimationDurationMillis = flingAnimationDurationMillis;
			return this;
		}

		/**
		 * Sets the duration for a settle animation.
		 *
		 * @param settleAnimationDurationMillis
		 *            the duration for a settle animation
		 */
		public Builder settleAnimationDurationMillis(final long settleAnimationDurationMillis) {
			this.settleAnimationDurationMillis = settleAnimationDurationMillis;
			return this;
		}

		/**
		 * Sets the velocity dividing factor
		 *
		 * @param velocityDividingFactor
		 *            the factor the fling velocity is divided by
		 */
		public Builder velocityDividingFactor(final int velocityDividingFactor) {
			this.velocityDividingFactor = velocityDividingFactor;
			return this;
		}

		/**
		 * Build the listener.
		 */
		public ViewSwipeGestureListener build() {
			return new ViewSwipeGestureListener(this);
		}
	}

	/**
	 * Constructs a new ViewSwipeGestureListener object.
	 */
	private ViewSwipeGestureListener(Builder builder) {
		mViewSwipedCallback = builder.viewSwipedCallback;
		mShouldSwipeViewInterface = builder.shouldSwipeViewInterface;
		mGestureDetector = new GestureDetector(builder.context, this);

		PERCENT_OF_SCREEN_THRESHOLD = builder.percentOfScreenThreshold;
		PERCENT_OF_SCREEN_THRESHOLD_TO_STOP = builder.percentOfScreenThresholdToStop;
		FLING_ANIMATION_DURATION_MILLIS = builder.flingAnimationDurationMillis;
		SETTLE_ANIMATION_DURATION_MILLIS = builder.settleAnimationDurationMillis;
		VELOCITY_DIVIDING_FACTOR = builder.velocityDividingFactor;

		// FREE applies until the first down sets a per-view type.
		mSwipeType = SwipeType.FREE;
		// The width is read once at construction and kept for the listener's lifetime.
		mScreenWidth = builder.context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Determines swipe behavior for swiping view.
	 */
	public enum SwipeType {

		/**
		 * swipe a fixed distance left only
		 */
		FIXED,

		/**
		 * disable right swipe and fix distance on left only
		 */
		DISABLED_RIGHT,

		/**
		 * fixed distance on left swipe and full right
		 */
		FIXED_LEFT,

		/**
		 * swipe the full screen width
		 */
		FREE
	}

	/**
	 * Set the parent view to swipe.
	 * 
	 * @param swipingView
	 *            the view that will be swiped
	 * @param downX
	 *            the original down x coordinate
	 * @param downY
	 *            the original down y coordinate
	 */
	public void setParentView(final View swipingView, final float downX, final float downY) {
		// A new down while another view is still held re-centers the old view first. This must run
		// before mSwipingView is reassigned, because resetToZero animates mSwipingView.
		if (mSwipingView != null) {
			resetToZero(mSwipingView.getTranslationX());
		}

		mSwipingView = swipingView;
		mDownX = downX;
		mDownY = downY;

		// The swipe type is chosen per view at each down.
		mSwipeType = mShouldSwipeViewInterface.getSwipeType(mSwipingView);
	}

	/**
	 * Handles when the pointer is up.
	 * 
	 * @param x
	 *            the current translation of the view being swiped
	 */
	private void onPointerUp(float x) {
		if (mSwipingView != null) {
			// For example, 0.60 × 1080 gives 648 px.
			float swipeThresh = PERCENT_OF_SCREEN_THRESHOLD * mScreenWidth;
			switch (mSwipeType) {
			case FREE:
				swipeFree(x, swipeThresh);
				break;

			case FIXED_LEFT:
				swipeFixedLeft(x, swipeThresh);
				break;

			case DISABLED_RIGHT:
				swipeNoneRight(x, swipeThresh);
				break;

			case FIXED:
				swipeTypeFixed(swipeThresh);
				break;

			default:
				break;
			}

			// Clearing the view ends the gesture. Later UP events call onPointerUp(0), which then
			// does nothing.
			mSwipingView = null;
		}
	}

	/**
	 * Handles swipe actions for fixed distance on right swipe.
	 * 
	 * @param swipeThresh
	 *            the threshold to determine if the view is swiped
	 */
	private void swipeTypeFixed(float swipeThresh) {
		// FIXED snaps back instantly with no animation and reports zero progress on both sides.
		mSwipingView.setTranslationX(0);
		mSwipingView.setTranslationY(0);
		mSwipingView.setRotation(0);
		mViewSwipedCallback.onSwipeLeftProgress(mSwipingView, 0, swipeThresh);
		mViewSwipedCallback.onSwipeRightProgress(mSwipingView, 0, swipeThresh);
	}

	/**
	 * Handles swipe actions ability to swipe to end of screen to the left only and stop
	 * the swipe animation.
	 * 
	 * @param x
	 *            the current translation of the view being swiped
	 * @param swipeThresh
	 *            the threshold to determine if the view is swiped
	 */
	private void swipeNoneRight(float x, float swipeThresh) {
		// A rightward drag past the stop threshold notifies onSwipeStopped and springs back.
		if (shouldStopAnimation(x)) {
			mViewSwipedCallback.onSwipeStopped(mSwipingView);
			resetToZero(x);
		} else if (mSwipingView.getTranslationX() < -swipeThresh) {
			// Twice the screen width guarantees the view ends fully off screen.
			mSwipingView.animate().translationX(-mScreenWidth * 2).setDuration(SETTLE_ANIMATION_DURATION_MILLIS);
			mViewSwipedCallback.onSwipeLeft(mSwipingView);
		} else {
			resetToZero(x);
		}
	}

	/**
	 * Handles swipe actions for ability to swipe to end of the screen on right and to a fixed distance
	 * on left and stop the swipe animation.
	 * 
	 * @param x
	 *            the current translation of the view being swiped
	 * @param swipeThresh
	 *            the threshold to determine if the view is swiped
	 */
	private void swipeFixedLeft(float x, float swipeThresh) {
		if (shouldStopAnimation(x)) {
			swipeTypeFixed(swipeThresh);
		} else if (mSwipingView.getTranslationX() > swipeThresh) {
			mSwipingView.animate().translationX(mScreenWidth * 2).setDuration(SETTLE_ANIMATION_DURATION_MILLIS);
			mViewSwipedCallback.onSwipeRight(mSwipingView);
		} else {
			resetToZero(x);
		}
	}

	/**
	 * Handles swipe actions for ability to swipe to end of the screen.
	 * 
	 * @param x
	 *            the current translation of the view being swiped
	 * @param swipeThresh
	 *            the threshold to determine if the view is swiped
	 */
	private void swipeFree(float x, float swipeThresh) {
		if (mSwipingView.getTranslationX() > swipeThresh) {
			mSwipingView.animate().translationX(mScreenWidth * 2).setDuration(SETTLE_ANIMATION_DURATION_MILLIS);
			mViewSwipedCallback.onSwipeRight(mSwipingView);
		} else if (mSwipingView.getTranslationX() < -swipeThresh) {
			mSwipingView.animate().translationX(-mScreenWidth * 2).setDuration(SETTLE_ANIMATION_DURATION_MILLIS);
			mViewSwipedCallback.onSwipeLeft(mSwipingView);
		} else {
			resetToZero(x);
		}
	}

	/**
	 * Resets the view back to the center.
	 * 
	 * @param x
	 *            the view's current translation
	 */
	private void resetToZero(float x) {
		float swipeThresh = PERCENT_OF_SCREEN_THRESHOLD * mScreenWidth;
		mSwipingView.animate().translationX(0).translationY(0).setDuration(SETTLE_ANIMATION_DURATION_MILLIS);

		if (x < 0) {
			// Progress is animated on a worker thread over the same duration as the view's settle
			// animation. The sign of x picks the side, and 0 is treated as right.
			new Thread(new UpdateSwipeProgressAnimation(SETTLE_ANIMATION_DURATION_MILLIS, x, 0, swipeThresh, false)).start();
		} else {
			new Thread(new UpdateSwipeProgressAnimation(SETTLE_ANIMATION_DURATION_MILLIS, x, 0, swipeThresh, true)).start();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled = false;
		// allows gestures to detect the fling
		if (mGestureDetector.onTouchEvent(event)) {
			handled = true;
		} else {
			// ACTION_MASK strips the pointer index so multi-pointer actions compare equal to their
			// base action.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				handled = onActionDown(v, event);
				break;
			case MotionEvent.ACTION_UP:
				handled = onActionUp();
				break;
			case MotionEvent.ACTION_MOVE:
				handled = onActionMove(event);
				break;
			default:
				break;
			}
		}

		return handled;
	}

	/**
	 * Handles the action down of an event.
	 * 
	 * @param v
	 *            the view being swiped
	 * @param event
	 *            the motion event action
	 */
	private boolean onActionDown(View v, MotionEvent event) {
		setParentView(v, event.getRawX(), event.getRawY());
		return true;
	}

	/**
	 * Handles the action up of an event.
	 */
	private boolean onActionUp() {
		if (mSwipingView == null) {
			onPointerUp(0);
		} else {
			onPointerUp(mSwipingView.getTranslationX());
		}
		return true;
	}

	/**
	 * Handles the action move of an event.
	 * 
	 * @param event
	 *            the motion event
	 */
	private boolean onActionMove(MotionEvent event) {
		// This is negated below so that a positive value means a drag to the right.
		float moveX = mDownX - event.getRawX();
		float moveY = mDownY - event.getRawY();
		boolean handled;
		if (mSwipingView == null) {
			handled = false;
		} else {

			// Crossing a type's stop condition while dragging ends the gesture at once. FIXED
			// always stops, so every move snaps the view back. After that mSwipingView is null and
			// later moves are not handled.
			if (shouldStopAnimation(-moveX)) {
				onPointerUp(-moveX);
			} else {
				moveView(-moveX);
			}

			handled = true;
		}

		return handled;
	}

	/**
	 * Moves the view based on the delta.
	 * 
	 * @param x
	 *            the delta to move the view
	 */
	private void moveView(final float x) {
		mSwipingView.setTranslationX(x);
		// Pivots are set to the view centre using integer division.
		mSwipingView.setPivotX(mSwipingView.getWidth() / 2);
		mSwipingView.setPivotY(mSwipingView.getHeight() / 2);
		float swipeThresh = PERCENT_OF_SCREEN_THRESHOLD * mScreenWidth;
		// Only the side being dragged gets nonzero progress. The other side is reported as 0 so
		// indicators reset.
		if (x > 0) {
			mViewSwipedCallback.onSwipeLeftProgress(mSwipingView, 0, swipeThresh);
			mViewSwipedCallback.onSwipeRightProgress(mSwipingView, x, swipeThresh);
		} else if (x < 0) {
			mViewSwipedCallback.onSwipeLeftProgress(mSwipingView, -x, swipeThresh);
			mViewSwipedCallback.onSwipeRightProgress(mSwipingView, 0, swipeThresh);
		} else {
			mViewSwipedCallback.onSwipeLeftProgress(mSwipingView, 0, swipeThresh);
			mViewSwipedCallback.onSwipeRightProgress(mSwipingView, 0, swipeThresh);
		}
	}

	/**
	 * Determines if the swipe animation should stop.
	 * 
	 * @param x
	 *            the value to determine if the animation should stop
	 */
	private boolean shouldStopAnimation(final float x) {
		float stopThresh = PERCENT_OF_SCREEN_THRESHOLD_TO_STOP * mScreenWidth;
		boolean shouldStopAnimation = true;
		switch (mSwipeType) {
		case FREE:
			shouldStopAnimation = false;
			break;
		case FIXED_LEFT:
			shouldStopAnimation = x < 0f;
			break;
		case DISABLED_RIGHT:
			shouldStopAnimation = x > stopThresh;
			break;
		default:
			break;
		}
		return shouldStopAnimation;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean onFling = false;
		// FIXED views never fling. A null e2 is ignored.
		if (e2 != null && mSwipeType != SwipeType.FIXED) {
			float moveX = mDownX - e2.getRawX();
			new Thread(new ProjectileAnimation(moveX, velocityX)).start();
			onFling = true;
		}

		return onFling;
	}

	/**
	 * A thread to run the projectile motion after a fling event over
	 * {@code FLING_ANIMATION_DURATION_MILLIS} milliseconds.
	 */
	private class ProjectileAnimation implements Runnable {

		/**
		 * the view's initial position in pixels
		 */
		private final float x;

		/**
		 * the horizontal velocity of the fling, divided by the velocity dividing factor
		 */
		private final float velocityX;

		/**
		 * a handler to post UI updates
		 */
		private final Handler handler;

		/**
		 * Creates a new projectile animation
		 * 
		 * @param x
		 *            the initial position of the view
		 * @param velocityX
		 *            the initial velocity of the view
		 */
		public ProjectileAnimation(float x, float velocityX) {
			logger.verbose("ProjectileAnimation [velocityX: " + velocityX + "][x: " + x + "]");
			// moveX is downX - rawX, so negating it gives the drag offset, which is positive to
			// the right.
			this.x = -x;
			// The fling velocity is divided so it can be multiplied by milliseconds in the loop.
			// With the default factor 300, a fling of 1500 becomes 5.
			this.velocityX = velocityX / VELOCITY_DIVIDING_FACTOR;
			// Handler() binds to the looper of the constructing thread, the one running onFling.
			// That lets the worker thread post view changes back to it.
			handler = new Handler();
		}

		/**
		 * Animates the view according to projectile motion.
		 */
		@Override
		public void run() {
			runAnimationLoop();
		}

		/**
		 * Runs the animation through a loop, updating the view's location every 10 milliseconds using motion formulas:
		 * d = vt + 1/2 at^2 a: acceleration t: time v: velocity d: distance
		 */
		private void runAnimationLoop() {
			float finishTime = FLING_ANIMATION_DURATION_MILLIS;
			// The deceleration is chosen so that, unless the threshold is crossed, posX returns to
			// exactly 0 at finishTime, because x + vT - ½aT² = 0 when a = 2(x + vT)/T². For
			// example, with T = 200, x = 100 and velocityX = 5, a = 0.055 and posX(200) = 100 +
			// 1000 - 1100 = 0.
			float accelerationX = (2 / (finishTime * finishTime)) * (x + velocityX * finishTime);
			float threshold = PERCENT_OF_SCREEN_THRESHOLD * mScreenWidth;

			logger.verbose("ProjectileAnimation [accelerationX: " + accelerationX + "][velocityX: " + velocityX + "][x: " + x + "]");

			float time = 10; // start 10 millis in
			float interval = 10; // iteration gap between animations
			boolean hitThreshold = false;
			boolean pointerUp = false;
			float thresholdVelocity = 0;
			float thresholdX = 0;
			float posX;

			while (time <= finishTime) {
				if (hitThreshold) {
					// After the threshold is crossed, the acceleration term is added instead of
					// subtracted, so the view speeds away in its direction of travel. The time
					// used here is still counted from the start of the fling.
					posX = thresholdX + thresholdVelocity * time + .1f * accelerationX * time * time;
				} else {
					posX = x + velocityX * time - .5f * accelerationX * time * time;
				}

				// Only a fling moving the same way as the drag can cross the threshold, and this
				// only happens once. A zero velocity or offset counts as the same sign.
				if (Math.abs(posX) > threshold && !hitThreshold && areSameSign(velocityX, x)) {
					hitThreshold = true;
					thresholdVelocity = velocityX - accelerationX * time;
					thresholdX = posX;
					// This gives the escaping view twice as long to leave, e.g. 200 ms becomes 400
					// ms.
					finishTime *= 2;
				}

				setView(posX);

				// In FREE this is always false. In DISABLED_RIGHT it stops once posX passes the
				// stop threshold. In FIXED_LEFT it stops as soon as posX goes negative.
				if (shouldStopAnimation(posX)) {
					runOnPointerUp(posX);
					pointerUp = true;
					break;
				} else if (!isOffScreen()) {
					time += interval;
					try {
						Thread.sleep((long) interval);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						return;
					}
				} else {
					pointerUp = true;
					break;
				}
			}

			// If the view crossed the threshold but the loop ended without leaving the screen or
			// stopping, it is forced to twice the screen width and the gesture is finished.
			if (hitThreshold && !pointerUp) {
				setView(Math.copySign(2 * mScreenWidth, thresholdX));
				runOnPointerUp(Math.copySign(2 * mScreenWidth, thresholdX));
			}
		}

		/**
		 * Sets the view at the specific x location on the UI thread.
		 * 
		 * @param posX
		 *            the x location to set the view
		 */
		private void setView(final float posX) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// onPointerUp may have cleared mSwipingView before this post runs, so moves
					// queued late are dropped.
					if (mSwipingView != null) {
						moveView(posX);
					}
				}
			});
		}

		/**
		 * Determine if two floats have the same sign.
		 * 
		 * @param num1
		 *            the first number to compare
		 * @param num2
		 *            the second number to compare
		 * 
		 * @return true if the numbers have the same sign, false otherwise
		 */
		private boolean areSameSign(float num1, float num2) {
			return num1 * num2 >= 0f;
		}

		/**
		 * Determines if the view is now off screen.
		 * 
		 * @return true if the view is off screen, false otherwise
		 */
		private boolean isOffScreen() {
			boolean offScreen;
			final View view = mSwipingView;
			// The view counts as off screen once |translation| exceeds half the screen plus half
			// the view, e.g. above 1080 for a 1080 px view on a 1080 px screen. This check also
			// posts onPointerUp itself, so the caller must not post it again.
			if (view != null && (Math.abs(view.getTranslationX()) > (mScreenWidth / 2) + (view.getWidth() / 2))) {
				runOnPointerUp(view.getTranslationX());
				offScreen = true;
			} else {
				offScreen = false;
			}

			return offScreen;
		}

		/**
		 * Runs {@code onPointerUp} on the UI thread.
		 * 
		 * @param x
		 *            the current translation of the view
		 */
		private void runOnPointerUp(final float x) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					onPointerUp(x);

				}
			});
		}
	}

	/**
	 * Handles animating the swipe progress within a thread.
	 */
	private class UpdateSwipeProgressAnimation implements Runnable {

		/**
		 * starting x & end x the view is moving
		 */
		final float start;
		final float end;

		/**
		 * how long the animation is to complete
		 */
		final float animationTime;

		/**
		 * the threshold comparison when running the animation
		 */
		final float total;

		/**
		 * determines if this is a right swipe or left swipe
		 */
		final boolean rightSwipe;

		/**
		 * the handler to run tasks on the UI thread.
		 */
		private final Handler handler;

		/**
		 * the view whose progress is animated
		 */
		private final View view;

		/**
		 * Creates a new swipe progress animation for a view.
		 * 
		 * @param animationTime
		 *            the amount of time the animation takes to complete (millis)
		 * @param start
		 *            the starting x location of the view
		 * @param end
		 *            the end x location of the view
		 * @param total
		 *            the swipe threshold the progress is measured against
		 * @param isRightSwipe
		 *            true for right swipe, false for left swipe
		 */
		UpdateSwipeProgressAnimation(final float animationTime, final float start, final float end, final float total,
				final boolean isRightSwipe) {
			this.animationTime = animationTime;
			// Absolute values keep progress non-negative. Direction is carried only by rightSwipe.
			this.start = Math.abs(start);
			this.end = Math.abs(end);
			this.total = total;
			this.rightSwipe = isRightSwipe;
			this.handler = new Handler();
			this.view = mSwipingView;
		}

		/**
		 * Animates the view according to the appropriate progress. The refresh rate is 10 milliseconds
		 */
		@Override
		public void run() {
			int time = 0;
			long sleepTime = 10;

			while (time < animationTime) {
				if (rightSwipe) {
					// Progress is interpolated linearly every 10 ms. For example, from 300 to 0
					// over 150 ms it posts 300, 280, 260 and so on.
					postRightProgress(start + time * ((end - start) / this.animationTime), this.total);
				} else {
					postLeftProgress(start + time * ((end - start) / this.animationTime), this.total);
				}

				try {
					Thread.sleep(sleepTime);
					time += sleepTime;
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					logger.error("exception: " + e);
					return;
				}
			}

			// The loop exits before time reaches animationTime, so the exact end value is posted
			// here.
			if (rightSwipe) {
				postRightProgress(end, this.total);
			} else {
				postLeftProgress(end, this.total);
			}
		}

		/**
		 * Posts an update progress on left swipe runOnUiThread.
		 * 
		 * @param progress
		 *            A measure of how far the user swipes a view left
		 * @param total
		 *            the threshold to determine when the view is swiped
		 */
		private void postLeftProgress(final float progress, final float total) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The view is the one captured when the animation began.
					mViewSwipedCallback.onSwipeLeftProgress(view, progress, total);
				}
			});
		}

		/**
		 * Posts an update progress on right swipe runOnUiThread.
		 * 
		 * @param progress
		 *            A measure of how far the user swipes a view right
		 * @param total
		 *            the threshold to determine when the view is swiped
		 */
		private void postRightProgress(final float progress, final float total) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					mViewSwipedCallback.onSwipeRightProgress(view, progress, total);
				}
			});
		}
	}
}
