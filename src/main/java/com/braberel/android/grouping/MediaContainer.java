/*
 * Bundles one media record with its optional location and metadata rows, so that they can be
 * written to or read from the account content provider as a unit. `insert` writes the location and
 * metadata rows first, then the media row pointing at them, and finally stamps the new media id
 * back onto the location row. `fetchAll` rebuilds containers from the database by pairing each
 * media row with its location row by id, leaving metadata empty. Equality and hashing depend only
 * on the media and location, so list lookups such as `contains` match containers built from equal
 * rows.
 */
package com.braberel.android.grouping;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.database.account.LocationInformation;
import com.braberel.android.database.account.Media;
import com.braberel.android.database.account.Metadata;
import com.braberel.android.util.database_query.LocationDBUtil;
import com.braberel.android.util.database_query.MediaDBUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds some media information associated with a media object, including its location information
 * and metadata.
 */
public class MediaContainer {

    private Media mMedia;
    private LocationInformation mLocationInformation;
    private Metadata mMetadata;

    public MediaContainer(Media media, LocationInformation locationInformation, Metadata metadata) {
        mMedia = media;
        mLocationInformation = locationInformation;
        mMetadata = metadata;
    }

    public Media getMedia() {
        return mMedia;
    }

    public LocationInformation getLocationInformation() {
        return mLocationInformation;
    }

    public Metadata getMetadata() {
        return mMetadata;
    }


    /**
     * Inserts all the items synchronously into the database.
     *
     * @return true if all objects were successfully entered into the database.
     */
    public boolean insert(ContentResolver contentResolver, long clusterId) {

        // The `-1` values mark "no linked row"; they stay in place when the location or metadata
        // is null, and are replaced by real ids only after those rows are inserted.
        mMedia.setClusterId(clusterId);
        mMedia.setLocationInformationId(-1);
        mMedia.setMetadataId(-1);

        boolean dbSuccess = true;
        if (mLocationInformation != null) {
            dbSuccess =
                    mLocationInformation.insertSync(contentResolver, AccountProvider.URI_LOCATIONS);
            // The location id is copied onto the media before the media row is written, so the
            // stored media row points at its location.
            mMedia.setLocationInformationId(mLocationInformation.getId());
        }

        // Each later write runs only while every earlier one succeeded; a failure stops the chain,
        // and rows already inserted are not removed here.
        if (mMetadata != null && dbSuccess) {
            dbSuccess = mMetadata.insertSync(contentResolver, AccountProvider.URI_METADATA);
            mMedia.setMetadataId(mMetadata.getId());
        }

        if (dbSuccess) {
            // The media row goes in after both linked rows because it carries their ids.
            dbSuccess = mMedia.insertSync(contentResolver, AccountProvider.URI_MEDIA_SUPPRESSED);
        }

        // update the media id for this location information object
        if ((mLocationInformation != null) && (dbSuccess)) {
            ContentValues values = new ContentValues();
            values.put("media_id", mMedia.getId());
            String where = "_id = ?";
            String[] selectionArgs = new String[] {String.valueOf(mLocationInformation.getId())};
            int result =
                    contentResolver.update(AccountProvider.URI_LOCATIONS, values, where,
                            selectionArgs);
            // Success here means at least one location row matched the id and was updated; zero
            // matches makes the whole call return false.
            if (result > 0) {
                dbSuccess = true;
            } else {
                dbSuccess = false;
            }
        }

        return dbSuccess;
    }


    /**
     * Retrieves all the local media container objects in ascending order.  This retrieves the
     * location information that is associated with each media object.  It does this
     * synchronously.
     *
     * @param contentResolver used to access the database.
     * @return the list of media containers.
     */
    public static List<MediaContainer> fetchAll(ContentResolver contentResolver) {

        List<MediaContainer> mediaContainerList = new ArrayList<MediaContainer>();
        // Media come back in ascending order and the returned list keeps that order; metadata is
        // never loaded, so every container here has null metadata.
        List<Media> allLocalMedia = MediaDBUtil.getAllLocalMediaAsc(contentResolver);
        List<LocationInformation> locationInformationList =
                LocationDBUtil.getAllLocationInformationForMedia(contentResolver);
        // Each media row is matched against the full location list by linear scan, so the cost
        // grows with media count times location count.
        for (Media media : allLocalMedia) {
            LocationInformation locationInformation =
                    getLocationInformationForId(media.getLocationInformationId(),
                            locationInformationList);

            mediaContainerList.add(new MediaContainer(media, locationInformation, null));
        }

        return mediaContainerList;
    }


    private static LocationInformation getLocationInformationForId(long id,
            List<LocationInformation> locationInformationList) {
        // Returns the first location whose id equals the given id, or null when none matches, as
        // for media stored with the `-1` placeholder.
        for (LocationInformation locationInformation : locationInformationList) {
            if (id == locationInformation.getId()) {
                return locationInformation;
            }
        }
        return null;
    }

    /**
     * Matches on the metadata's local id rather than its row id, returning the first match or
     * null.
     */
    private static Metadata getMetadataForLocalId(long localId, List<Metadata> metadataList) {
        for (Metadata metadata : metadataList) {
            if (localId == metadata.getLocalId()) {
                return metadata;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "MediaContainer{" + "mMedia=" + mMedia + ", mLocationInformation="
                + mLocationInformation + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MediaContainer that = (MediaContainer) o;

        // Metadata is left out of equality, so two containers with equal media and location
        // compare equal even when their metadata differs.
        if (mLocationInformation != null ? !mLocationInformation
                .equals(that.mLocationInformation) : that.mLocationInformation != null) {
            return false;
        }
        if (mMedia != null ? !mMedia.equals(that.mMedia) : that.mMedia != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as `equals`, keeping equal containers in the same hash bucket.
        int result = mMedia != null ? mMedia.hashCode() : 0;
        result = 31 * result + (mLocationInformation != null ? mLocationInformation.hashCode() : 0);
        return result;
    }
}
