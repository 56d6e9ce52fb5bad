// Stand-in for Crashlytics' com.crashlytics.android.Crashlytics (crash reporting service kit).
// With no crash service here, log lines and caught exceptions go to android.util.Log; this works
// whether or not Fabric.with has run.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, String.valueOf(msg));
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Non-fatal exception", throwable);
    }
}
