/*
 * Judges the user's recent motion from non-media location records newer than a time window, and
 * also checks the hour of day and the distance from a cluster. The stagnancy check walks
 * consecutive pairs of records and applies a rule that depends on how far apart in time each pair
 * is, scaled by the clustering distance from resources. Recent movement, in contrast, takes any
 * single large jump or fast pair as proof. The controller uses these answers to decide whether to
 * notify now or wait.
 */
package com.braberel.android.notifications.announcements;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.location.Location;

import com.braberel.android.R;
import com.braberel.android.database.account.Cluster;
import com.braberel.android.database.account.LocationInformation;
import com.braberel.android.util.LocationUtil;
import com.braberel.android.util.database_query.LocationDBUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AnnouncementHelper implements AnnouncementHelperInterface {

    private static final double MIN_DISTANCE_IN_METERS_FOR_RECENTLY_MOVED = 150;
    private static final double MIN_SPEED_IN_METERS_PER_SECOND_FOR_RECENTLY_MOVED = 3;
    private static final long MAX_DISTANCE_FOR_ALWAYS_STAGNANT = 50; // meters
    private static final long MIN_TIME_TO_VERIFY_STAGNANT = 1000 * 60 * 5;

    private ContentResolver contentResolver;

    private final float maxClusteringDistanceMeters;
    /**
     * Twice the clustering time in milliseconds; for example, 300 seconds gives a 600,000 ms, or
     * ten-minute, lookback window.
     */
    private final long timeForMultipleLocationReports;

    public AnnouncementHelper(ContentResolver contentResolver, Resources res) {
        this.contentResolver = contentResolver;
        maxClusteringDistanceMeters = res.getInteger(R.integer.max_distance_in_meters_for_clustering);
        timeForMultipleLocationReports = 2L * 1000L * res.getInteger(R.integer.max_seconds_for_clustering);
    }

    /**
     * Did the user move recently
     */
    public boolean recentlyMoved() {
        long recentTimeBarrier = System.currentTimeMillis() - timeForMultipleLocationReports;
        List<LocationInformation> recentLocations = LocationDBUtil.getDescNonMediaLocationAfterTime(recentTimeBarrier, contentResolver);

        // With fewer than two records the loop does not run and the result is false. A pair with
        // zero elapsed time and a nonzero distance gives an infinite speed and counts as movement;
        // zero distance over zero time gives NaN, which fails both comparisons.
        for(int i = 0; i < recentLocations.size() - 1; i++) {
            LocationInformation locationStart = recentLocations.get(i);
            LocationInformation locationEnd = recentLocations.get(i + 1);

            double distanceInMeters = LocationUtil.getDistanceInMeters(locationStart.getLatitude(), locationStart.getLongitude(), locationEnd.getLatitude(), locationEnd.getLongitude());
            long timeElapsedMillis = Math.abs(locationStart.getEpochTime() - locationEnd.getEpochTime());
            // For example, 100 m over 20,000 ms gives 5 m/s, which meets the 3 m/s threshold even
            // though 100 m is under 150 m.
            double speedInMetersPerSecond = distanceInMeters / (timeElapsedMillis / 1000.0);

            if(distanceInMeters >= MIN_DISTANCE_IN_METERS_FOR_RECENTLY_MOVED) return true;
            if(speedInMetersPerSecond >= MIN_SPEED_IN_METERS_PER_SECOND_FOR_RECENTLY_MOVED) return true;
        }
        return false;
    }

    /**
     * Requires at least two records. Any non-stagnant consecutive pair makes the result false at
     * once. Once the span from the first record to the current pair's later record reaches five
     * minutes, the result is true early; if every pair passes but the span stays shorter, the
     * result is still true.
     */
    public boolean isStagnant() {
        long recentTimeBarrier = System.currentTimeMillis() - timeForMultipleLocationReports;
        List<LocationInformation> recentLocations = LocationDBUtil.getDescNonMediaLocationAfterTime(recentTimeBarrier, contentResolver);

        boolean stagnant = false;
        if(recentLocations.size() > 1) {
            LocationInformation mostRecentLocation = recentLocations.get(0);
            for(int i = 1; i < recentLocations.size(); i++) {
                LocationInformation locationStart = recentLocations.get(i - 1);
                LocationInformation locationEnd = recentLocations.get(i);
                if(!areLocationsConsideredStagnant(locationStart, locationEnd)){
                    return false;
                } else {
                    stagnant = true;
                    long timeBetweenFinalLocationAndCurrentLocation = Math.abs(mostRecentLocation.getEpochTime() - locationEnd.getEpochTime());
                    if(timeBetweenFinalLocationAndCurrentLocation >= MIN_TIME_TO_VERIFY_STAGNANT) return true;
                }

            }
        }
        return stagnant;
    }

    /**
     * Is the user moving at a normal human pace
     */
    private boolean areLocationsConsideredStagnant(LocationInformation locationStart, LocationInformation locationEnd) {
        float[] distanceResults = new float[3];
        // The first element of the results array receives the distance in meters.
        Location.distanceBetween(locationStart.getLatitude(), locationStart.getLongitude(), locationEnd.getLatitude(), locationEnd.getLongitude(), distanceResults);
        long locationUpdateTimeDifference = Math.abs(locationStart.getEpochTime() - locationEnd.getEpochTime());

        float timeForMaxDistance = (MAX_DISTANCE_FOR_ALWAYS_STAGNANT / maxClusteringDistanceMeters) * MIN_TIME_TO_VERIFY_STAGNANT;
        if(locationUpdateTimeDifference <= timeForMaxDistance) { // Short interval: only distances up to MAX_DISTANCE_FOR_ALWAYS_STAGNANT count as stagnant
            return distanceResults[0] <= MAX_DISTANCE_FOR_ALWAYS_STAGNANT;
        } else if(locationUpdateTimeDifference < MIN_TIME_TO_VERIFY_STAGNANT) {
            float maxSpeedInMeters = maxClusteringDistanceMeters / (float)MIN_TIME_TO_VERIFY_STAGNANT;
            float speed = distanceResults[0] / (float)locationUpdateTimeDifference;
            return speed <= maxSpeedInMeters;
        } else {
            return distanceResults[0] <= maxClusteringDistanceMeters;
        }
    }

    /**
     * Determines if a particular time is at night (from 10pm until before 4am)
     */
    public boolean isNight(long time) {
        Date date = new Date(time);

        SimpleDateFormat fmt = new SimpleDateFormat("H", Locale.US);
        // The "H" pattern gives the hour from 0 to 23 in the default time zone, so night is the
        // hours 22, 23 and 0 through 3. Locale.US keeps the digits parseable.
        int hours = Integer.parseInt(fmt.format(date));
        return ( hours > 21 || hours < 4 );
    }

    /**
     * Determines if the current location is outside the possible clustering range of the current Cluster
     */
    public boolean isLocationOutsideOfClusteringRange(Cluster cluster, LocationInformation currentLocation) {
        LocationInformation locationFromCluster = LocationDBUtil.getValidLocationForClusterId(cluster.getId(), contentResolver);
        // Without a stored location for the cluster, it is treated as in range, so no early
        // promotion happens.
        if(locationFromCluster == null) return false;

        double distance = LocationUtil.getDistanceInMeters(locationFromCluster.getLatitude(), locationFromCluster.getLongitude(), currentLocation.getLatitude(), currentLocation.getLongitude());
        // The comparison is strict: a distance exactly equal to the clustering distance still
        // counts as in range.
        return distance > maxClusteringDistanceMeters;
    }

}
