package com.braberel.android.notifications.announcements;

import com.braberel.android.database.account.Cluster;
import com.braberel.android.database.account.LocationInformation;

public interface AnnouncementHelperInterface
{
    /**
     * Determines if a particular time is at night (from 10pm until before 4am)
     */
    public boolean isNight(long timestamp);
    public boolean recentlyMoved();
    public boolean isStagnant();
    /**
     * True when currentLocation lies farther than the clustering distance from the cluster's
     * location.
     */
    public boolean isLocationOutsideOfClusteringRange(Cluster cluster, LocationInformation currentLocation);
}
