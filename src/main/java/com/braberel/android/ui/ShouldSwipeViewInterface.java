package com.braberel.android.ui;

import android.view.View;

import com.braberel.android.ui.gestures.ViewSwipeGestureListener;

/**
 * Lets a host decide, view by view, which swipe directions are allowed.
 */
public interface ShouldSwipeViewInterface {
    /**
     * Returns the swipe restrictions for the given view
     *
     * @param pView the view currently being swiped
     * @return The type of swipes allowed
     */
    public ViewSwipeGestureListener.SwipeType getSwipeType(View pView);
}
