/*
 * Decides when a touch on a RecyclerView turns into a horizontal card swipe and hands the touch
 * stream to a ViewSwipeGestureListener. On finger down it records the start point and tells the
 * swipe listener which child is under it. On move it takes over the gesture only if horizontal
 * travel is more than three times vertical travel. Once vertical travel passes a fixed limit, it
 * stops taking over until the finger lifts. After a take-over, the RecyclerView sends later events
 * to onTouchEvent, which forwards them.
 */
package com.braberel.android.ui.gestures;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.braberel.android.logging.AppLogger;
import com.braberel.android.ui.ShouldSwipeViewInterface;
import com.braberel.android.ui.ViewSwipedCallback;

public class CardSwipeGestureListener extends GestureDetector.SimpleOnGestureListener implements RecyclerView.OnItemTouchListener {

    /**
     * Horizontal travel must be more than this multiple of vertical travel before the swipe takes
     * over.
     */
    private static final float HORIZONTAL_RATIO_TO_ENABLE_SWIPE = 3.0f;
    /**
     * Vertical travel, in pixels, beyond which the rest of the gesture is left to the
     * RecyclerView, until the next ACTION_UP.
     */
    private static final float VERTICAL_MOVEMENT_TO_IGNORE_TOUCH = 25.0f;

    private static final String TAG = CardSwipeGestureListener.class.getSimpleName();

    final private AppLogger logger;

    private final ViewSwipeGestureListener mViewSwipeGestureListener;
    private float mDownX;
    private float mDownY;
    /**
     * Once set during a move, stays true until ACTION_UP, so a scroll that drifts sideways later
     * cannot become a swipe.
     */
    private boolean mIgnoreTouch;

    public CardSwipeGestureListener(
            Context context,
            ViewSwipedCallback viewSwipedCallback,
            ShouldSwipeViewInterface shouldSwipeViewInterface
    ) {
        this.logger = new AppLogger(TAG);

        ViewSwipeGestureListener.Builder builder = new ViewSwipeGestureListener.Builder(context, viewSwipedCallback, shouldSwipeViewInterface);
        mViewSwipeGestureListener = builder.build();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {

        final int action = event.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();

                View parentView = recyclerView.findChildViewUnder(event.getX(), event.getY());
                // The child under the finger is passed along with the start point so the forwarded
                // events act on that card.
                mViewSwipeGestureListener.setParentView(parentView, mDownX, mDownY);
                break;
            case MotionEvent.ACTION_MOVE: {
                final float x = event.getX();
                final float xDiff = Math.abs(mDownX - x);

                final float y = event.getY();
                final float yDiff = Math.abs(mDownY - y);

                if (yDiff > VERTICAL_MOVEMENT_TO_IGNORE_TOUCH){
                    mIgnoreTouch = true;
                }

                // If horizontal movement is more than 3x vertical movement, swipe.
                final boolean didTravelHorizontalEnoughToSwipe = xDiff > yDiff * HORIZONTAL_RATIO_TO_ENABLE_SWIPE;
                final boolean didTravelAtAllVertically = yDiff > 0;

                // Example: a down at (100, 200) and a move to (140, 205) give xDiff 40 and yDiff
                // 5; 40 > 15, so the gesture is taken over. A move with yDiff exactly 0 is not
                // taken over, however far it goes sideways.
                if (didTravelHorizontalEnoughToSwipe && didTravelAtAllVertically && !mIgnoreTouch) {
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                mIgnoreTouch = false;
                break;
        }

        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        // Reached only after onInterceptTouchEvent has returned true, so every event from then on
        // goes to the swipe listener.
        mViewSwipeGestureListener.onTouch(recyclerView, event);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {
    }
}
