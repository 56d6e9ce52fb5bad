// Stand-in for Google Play services' com.google.android.gms.location.LocationRequest (what a
// fused location subscription asks for). Defaults are Play services' own; the values are handed
// on to android.location.LocationManager by FusedLocationProviderApi.
package com.google.android.gms.location;

public class LocationRequest {

    // Same values as android.location.LocationRequest.QUALITY_HIGH_ACCURACY and
    // QUALITY_BALANCED_POWER_ACCURACY.
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    long mInterval = 60 * 60 * 1000;
    /**
     * -1 until set: LocationManager then derives it from the interval.
     */
    long mFastestInterval = -1;
    float mSmallestDisplacement;
    int mPriority = PRIORITY_BALANCED_POWER_ACCURACY;
    int mNumUpdates = Integer.MAX_VALUE;
    /**
     * Counted from when the request is handed on.
     */
    long mExpirationDuration = Long.MAX_VALUE;

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        mSmallestDisplacement = meters;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        mNumUpdates = numUpdates;
        return this;
    }

    public LocationRequest setExpirationDuration(long millis) {
        mExpirationDuration = millis;
        return this;
    }

    android.location.LocationRequest toPlatformRequest() {
        android.location.LocationRequest.Builder builder =
                new android.location.LocationRequest.Builder(mInterval)
                        .setQuality(mPriority)
                        .setMinUpdateDistanceMeters(mSmallestDisplacement)
                        .setMaxUpdates(mNumUpdates)
                        .setDurationMillis(mExpirationDuration);
        if (mFastestInterval >= 0) {
            builder.setMinUpdateIntervalMillis(mFastestInterval);
        }
        return builder.build();
    }
}
