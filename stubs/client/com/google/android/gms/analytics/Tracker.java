// Stand-in for Google Play services' com.google.android.gms.analytics.Tracker (sends hits to
// Google Analytics). Writes each hit to the log, as Google Analytics does at verbose level, and
// keeps nothing.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private static final String TAG = "GAv4";

    private final Logger mLogger;

    Tracker(Logger logger) {
        mLogger = logger;
    }

    public void send(Map<String, String> params) {
        if (mLogger.getLogLevel() == 0) {
            Log.v(TAG, "Hit: " + params);
        }
    }
}
