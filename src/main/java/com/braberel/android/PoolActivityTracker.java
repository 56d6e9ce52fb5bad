/*
 * Counts the activities created and started through the lifecycle callbacks, to tell when the app
 * as a whole enters or leaves the foreground. The start seen while the started count is still
 * zero, and the stop that brings it back to zero, are passed on to InviteFriendsNotificationAlarm.
 * The created count drives only isRunning and the empty create and destroy hooks. Each counter has
 * its own lock object for its updates.
 */
package com.braberel.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.braberel.android.notifications.InviteFriendsNotificationAlarm;

/**
 * PoolActivityTracker is a helper class for letting us know when app has
 * entered or left the foreground. Or when its started and there is activity.
 */
public class PoolActivityTracker implements Application.ActivityLifecycleCallbacks {

    private int mCreatedActivities = 0;
    private int mStartedActivities = 0;

    private final Object mCreatedLock = new Object();
    private final Object mStartedLock = new Object();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Checked before the increment, so only the activity that moves the count up from zero
        // calls the hook.
        if (mCreatedActivities == 0) {
            onApplicationCreate(activity);
        }

        synchronized (mCreatedLock) {
            ++mCreatedActivities;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (mStartedActivities == 0) {
            onApplicationStart(activity);
        }

        synchronized (mStartedLock) {
            ++mStartedActivities;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Decrement first, then test, so the stop of the last visible activity reports the app
        // leaving the foreground.
        synchronized (mStartedLock) {
            --mStartedActivities;
        }

        if (mStartedActivities == 0) {
            onApplicationStop(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (mCreatedLock) {
            --mCreatedActivities;
        }

        if (mCreatedActivities == 0) {
            onApplicationDestroy(activity);
        }
    }

    /**
     * True while at least one activity sits between onStart and onStop.
     */
    public boolean isShowing() {
        return mStartedActivities > 0;
    }

    public boolean isRunning() {
        return mCreatedActivities > 0;
    }

    private void onApplicationCreate(Context context) {

    }

    private void onApplicationDestroy(Context context) {

    }

    private void onApplicationStart(Context context) {
        InviteFriendsNotificationAlarm.onAppStart(context);
    }

    private void onApplicationStop(Context context) {
        InviteFriendsNotificationAlarm.onAppStop(context);
    }
}
