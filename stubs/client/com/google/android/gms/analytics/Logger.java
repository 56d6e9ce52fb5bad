// Stand-in for Google Play services' com.google.android.gms.analytics.Logger (Google Analytics'
// own log level).
package com.google.android.gms.analytics;

public class Logger {

    /**
     * Google Analytics' levels: 0 verbose, 1 info, 2 warning (the default), 3 error.
     */
    private int mLogLevel = 2;

    public void setLogLevel(int level) {
        mLogLevel = level;
    }

    int getLogLevel() {
        return mLogLevel;
    }
}
