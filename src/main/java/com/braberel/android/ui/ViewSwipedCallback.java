package com.braberel.android.ui;

import android.view.View;

/**
 * Receives the swipe outcome and progress for a view, reported separately for left and right.
 */
public interface ViewSwipedCallback {

    void onSwipeStopped(View view);

    void onSwipeLeft(View view);

    void onSwipeLeftProgress(View view, float progress, float snapViewProgress);

    void onSwipeRight(View view);

    void onSwipeRightProgress(View view, float progress, float snapViewProgress);
}
