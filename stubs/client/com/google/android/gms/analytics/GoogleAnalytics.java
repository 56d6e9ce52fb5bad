// Stand-in for Google Play services' com.google.android.gms.analytics.GoogleAnalytics (Google
// Analytics). Trackers only write the hits they are sent to the log.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private final Logger mLogger = new Logger();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Logger getLogger() {
        return mLogger;
    }

    /**
     * The configuration resource (tracking id, dispatch settings) has nothing to configure in the
     * stand-in.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(mLogger);
    }
}
