/*
 * Groups a Cluster, its optional LocationInformation and its media so they can be written through
 * a ContentResolver as one unit, and loads stored clusters back with their locations. save updates
 * a cluster whose id is positive and inserts any other; only after that succeeds are the not yet
 * stored media inserted under the cluster's id. A new cluster is written after its location, so it
 * can reference the location's id, and the location row is then given the new cluster's id.
 */
package com.braberel.android.grouping;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.braberel.android.PoolApplication;
import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.database.account.Cluster;
import com.braberel.android.database.account.LocationInformation;
import com.braberel.android.util.AnalyticsUtil;
import com.braberel.android.util.database_query.ClusterDBUtil;
import com.braberel.android.util.database_query.LocationDBUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a "container" class which represents a Cluster.
 * <p/>
 * It "contains" the objects which make up a card so that they
 * can be inserted and updated together.
 */
public class ClusterContainer {

    private Cluster mCluster;
    private LocationInformation mLocationInformation;
    /**
     * Starts empty; the getter hands out this live list, which callers such as CardMerger change
     * in place.
     */
    private List<MediaContainer> mMediaContainerList;

    public ClusterContainer(Cluster cluster, LocationInformation locationInformation) {
        this.mCluster = cluster;
        this.mLocationInformation = locationInformation;
        this.mMediaContainerList = new ArrayList<MediaContainer>();
    }

    public Cluster getCluster() {
        return mCluster;
    }

    public LocationInformation getLocationInformation() {
        return mLocationInformation;
    }

    public List<MediaContainer> getMediaCreationList() {
        return mMediaContainerList;
    }

    public void setMediaCreationList(List<MediaContainer> mediaContainerList) {
        mMediaContainerList = mediaContainerList;
    }

    public boolean save(ContentResolver cr) {
        boolean saveSuccess = false;

        // A positive id marks a cluster that is already stored.
        if (getCluster().getId() > 0) {
            saveSuccess = update(cr);
        } else {
            saveSuccess = insert(cr);
        }

        // Media are written only after the cluster, since they are inserted with its id, which for
        // a new cluster is read after the insert.
        if (saveSuccess) {
            List<MediaContainer> notInserted = new ArrayList<MediaContainer>();

            for (MediaContainer mediaContainer : getMediaCreationList()) {
                // Media with a positive id are already stored and are skipped, so saving again
                // does not add them twice.
                if (mediaContainer.getMedia().getId() <= 0) {
                    notInserted.add(mediaContainer);
                }
            }

            int notInsertedCount = notInserted.size();
            // The insert call sits before && so an earlier failure can't short-circuit later
            // inserts; the result stays true only if all succeed.
            for (int i = 0; i < notInsertedCount; i++) {
                // Insert every media even after a failed one.
                saveSuccess = notInserted.get(i).insert(cr, getCluster().getId()) && saveSuccess;
            }
        }

        return saveSuccess;
    }

    /**
     * The location is only updated once the cluster update succeeded; a card without a location
     * counts as updated.
     */
    private boolean update(ContentResolver cr) {
        boolean updated = getCluster().updateSync(cr, AccountProvider.URI_CLUSTERS_SUPPRESSED);

        if (!updated) {
            return false;
        }

        if (getLocationInformation() == null) {
            return true;
        } else {
            return getLocationInformation().updateSync(cr, AccountProvider.URI_LOCATIONS);
        }
    }

    private boolean insert(ContentResolver cr) {
        boolean saveSuccess = true;

        // Logged before any write, so it is counted even when the insert fails.
        AnalyticsUtil.logOutgoingCardCreated();
        if (getLocationInformation() != null) {
            saveSuccess = getLocationInformation().insertSync(PoolApplication.getContext().getContentResolver(), AccountProvider.URI_LOCATIONS);

            if (saveSuccess) {
                getCluster().setLocationInformationId(getLocationInformation().getId());
                saveSuccess = getCluster().insertSync(PoolApplication.getContext().getContentResolver(), AccountProvider.URI_CLUSTERS_SUPPRESSED);
                if (saveSuccess) {
                    // Links the location row back to the new cluster; success needs at least one
                    // row updated.
                    ContentValues values = new ContentValues();
                    values.put("cluster_id", getCluster().getId());
                    String where = "_id = ?";
                    String[] whereArgs = new String[]{
                            String.valueOf(getLocationInformation().getId())
                    };
                    int numUpdated = cr.update(AccountProvider.URI_LOCATIONS, values, where, whereArgs);
                    saveSuccess = numUpdated > 0;
                }
            }

        } else {
            // Without a location, -1 is stored as the location id.
            getCluster().setLocationInformationId(-1);
            saveSuccess = getCluster().insertSync(PoolApplication.getContext().getContentResolver(), AccountProvider.URI_CLUSTERS_SUPPRESSED);
        }

        return saveSuccess;
    }

    /**
     * Pairs each stored suggested or pending outgoing cluster with its location, or null when no
     * location has that id; media lists are left empty.
     */
    public static List<ClusterContainer> fetchAll(ContentResolver cr) {

        List<ClusterContainer> returnList = new ArrayList<ClusterContainer>();

        List<Cluster> allCardsList = ClusterDBUtil.getAllSuggestedOrPendingOutgoingClusters(cr);
        List<LocationInformation> allLocationInformationList = LocationDBUtil.getAllLocationInformationForCluster(cr);

        for (Cluster cluster : allCardsList) {
            LocationInformation locationInformation = getLocationInformationForId(cluster.getLocationInformationId(), allLocationInformationList);
            returnList.add(new ClusterContainer(cluster, locationInformation));
        }

        return returnList;
    }

    private static LocationInformation getLocationInformationForId(long id, List<LocationInformation> allLocationInformationList) {
        for (LocationInformation locationInformation : allLocationInformationList) {
            if (id == locationInformation.getId()) {
                return locationInformation;
            }
        }

        return null;
    }

    @Override
    public String toString() {
        return "ClusterContainer{" +
                "mCluster=" + mCluster +
                ", mLocationInformation=" + mLocationInformation +
                ", mMediaContainerList=" + mMediaContainerList +
                '}';
    }

    /**
     * Compares cluster, location and media list, so two containers for the same cluster differ
     * once their media differ; hashCode follows the same fields and changes whenever the media
     * list does.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ClusterContainer that = (ClusterContainer) o;

        if (mCluster != null ? !mCluster.equals(that.mCluster) : that.mCluster != null)
            return false;
        if (mLocationInformation != null ? !mLocationInformation.equals(that.mLocationInformation) : that.mLocationInformation != null)
            return false;
        if (mMediaContainerList != null ? !mMediaContainerList.equals(that.mMediaContainerList) : that.mMediaContainerList != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = mCluster != null ? mCluster.hashCode() : 0;
        result = 31 * result + (mLocationInformation != null ? mLocationInformation.hashCode() : 0);
        result = 31 * result + (mMediaContainerList != null ? mMediaContainerList.hashCode() : 0);
        return result;
    }
}
