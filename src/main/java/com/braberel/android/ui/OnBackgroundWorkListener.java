/*
 * Callbacks marking the start and end of background work.
 */
package com.braberel.android.ui;

public interface OnBackgroundWorkListener {

    void onBackgroundWorkStarted();

    void onBackgroundWorkFinished();
}
