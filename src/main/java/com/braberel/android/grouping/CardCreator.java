/*
 * Turns the device's media store images into grouped cards and keeps the account database in step
 * with them. The constructor matches each image to stored media by path: it reuses stored
 * containers and builds new ones from EXIF data. The resulting device list is the shared state
 * that the new-image, deleted-image and grouping methods read. Grouping seeds clusters by time and
 * distance limits taken from resources, then hands them to ClusterGrouping and CardMerger. Saving
 * splits oversized clusters, refreshes their time, location and title, and hashes unsaved media
 * before writing through the content resolver.
 */
package com.braberel.android.grouping;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.media.ExifInterface;
import android.provider.BaseColumns;
import android.provider.MediaStore.Images;

import com.braberel.android.PoolApplication;
import com.braberel.android.R;
import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.database.account.Cluster;
import com.braberel.android.database.account.LocationInformation;
import com.braberel.android.database.account.Media;
import com.braberel.android.database.account.MediaType;
import com.braberel.android.database.account.Metadata;
import com.braberel.android.database.account.ShareDirection;
import com.braberel.android.database.account.ShareType;
import com.braberel.android.database.external.MediaStoreImage;
import com.braberel.android.image_loading.ProcessImageItem;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.notifications.announcements.AnnouncementNotification;
import com.braberel.android.util.ArrayUtil;
import com.braberel.android.util.LocationUtil;
import com.braberel.android.util.StringUtil;
import com.braberel.android.util.database_query.MediaDBUtil;
import com.mediafire.sdk.MediaFireHasher;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class CardCreator {
    private static final String TAG = CardCreator.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);
    /**
     * Media store image columns for id, file path, added, modified and taken dates, width and
     * height; these are the values this class reads from each MediaStoreImage.
     */
    public static final String[] NEEDED_MEDIA_STORE_IMAGE_COLUMNS = new String[] {
            Images.ImageColumns._ID,
            Images.ImageColumns.DATA,
            Images.ImageColumns.DATE_ADDED,
            Images.ImageColumns.DATE_MODIFIED,
            Images.ImageColumns.WIDTH,
            Images.ImageColumns.HEIGHT,
            Images.ImageColumns.DATE_TAKEN
    };

    /**
     * Built once in the constructor and never reassigned; keeps the order of the media store list,
     * and for matched paths holds the stored container objects themselves, so their database ids
     * carry through grouping and saving.
     */
    private List<MediaContainer> mAllDeviceImages;

    private CardMerger mCardMerger;
    /**
     * Maximum gap between an image's created date and a seed cluster's average date before the
     * image may start its own cluster.
     */
    private final long maxTimeMillis;
    private final int maxDistanceMeters;
    private ClusterGrouping mClusterGrouping;
    private final static int DEFAULT_MAX_MEDIA_FOR_CLUSTER = 20;
    /**
     * Splitting threshold for updateAndSaveCardAndImages; the constructor and setter keep it equal
     * to the CardMerger's per-card limit.
     */
    private int mMaxMediaForCluster = DEFAULT_MAX_MEDIA_FOR_CLUSTER;

    public CardCreator(List<MediaStoreImage> mediaStoreImages, List<MediaContainer> storedMedia,
                       CardMerger cardMerger, ClusterGrouping clusterGrouping, Resources res) {
        // Costs one path comparison per image and stored media pair, so matching is quadratic in
        // list sizes.
        mAllDeviceImages = convertMediaStoreToMediaContainer(mediaStoreImages, storedMedia);
        mCardMerger = cardMerger;

        mClusterGrouping = clusterGrouping;

        // The cast to long happens before multiplying, so a large seconds value is not multiplied
        // in int arithmetic; for example 3600 seconds becomes 3,600,000 ms.
        maxTimeMillis = 1000 * (long)res.getInteger(R.integer.max_seconds_for_clustering);
        maxDistanceMeters = res.getInteger(R.integer.max_distance_in_meters_for_clustering);

        // Pushes the default limit to the merger so merging and splitting agree even if
        // setMaxMediaForCluster is never called.
        mCardMerger.setMaxImagesPerCard(DEFAULT_MAX_MEDIA_FOR_CLUSTER);
    }

    /**
     * Call this before grouping or saving so CardMerger and splitCluster use the same limit; a
     * later call does not affect cards already built.
     */
    public void setMaxMediaForCluster(int maxMedia) {
        mMaxMediaForCluster = maxMedia;
        mCardMerger.setMaxImagesPerCard(maxMedia);
    }

    /**
     * For each media store image, the first stored container whose path equals the image's data
     * path is reused as is; otherwise a fresh container is built from the image and its EXIF tags.
     * Duplicate stored paths resolve to the first match.
     */
    private List<MediaContainer> convertMediaStoreToMediaContainer(List<MediaStoreImage> mediaStoreImages,
                                                                   List<MediaContainer> storedMedia) {
        List<MediaContainer> mediaContainerList = new ArrayList<MediaContainer>();
        for(MediaStoreImage mediaStoreImage : mediaStoreImages) {
            boolean newImage = true;
            for(MediaContainer storedImage : storedMedia) {
                if(storedImage.getMedia().getPathToMedia().equals(mediaStoreImage.getData())) {
                    newImage = false;
                    mediaContainerList.add(storedImage);
                    break;
                }
            }

            if(newImage) {
                // This will be a new Image
                MediaContainer container = createMediaContainerFromMediaStoreItem(mediaStoreImage);
                if(container != null) {
                    mediaContainerList.add(container);
                }
            }
        }

        return mediaContainerList;
    }

    /**
     * Checks to see if a path exists in the database, if so it will not be in the result list
     */
    public List<MediaContainer> getNewImages(List<MediaContainer> storedMedia) {
        List<MediaContainer> imageList = new ArrayList<MediaContainer>();
        // When given the same stored list as the constructor, this yields exactly the containers
        // that were built fresh from the media store, because matched ones came from that list.
        for(MediaContainer newImage : mAllDeviceImages) {
            boolean found = isPathInList(newImage.getMedia().getPathToMedia(), storedMedia);
            if(!found) {
                // This media does not exist in the database yet
                imageList.add(newImage);
            }
        }

        return imageList;
    }

    /**
     * Gets images from the database that do not exist on the device.
     */
    public List<MediaContainer> getDeletedImages(List<MediaContainer> storedMedia) {
        List<MediaContainer> mediaToDelete = new ArrayList<MediaContainer>();

        // Checks each stored entry against every device image with a linear scan, so cost is
        // stored count times device count.
        for(MediaContainer databaseMedia : storedMedia) {
            String path = databaseMedia.getMedia().getPathToMedia();
            if(!isPathInMediaCreationList(path, mAllDeviceImages)) {
                mediaToDelete.add(databaseMedia);
            }
        }

        return mediaToDelete;
    }

    /**
     * Returns true on the first container whose media path equals path; path must be non-null
     * since equals is called on it.
     */
    private boolean isPathInMediaCreationList(String path, List<MediaContainer> imageList) {
        for(MediaContainer mediaContainer : imageList) {
            if(path.equals(mediaContainer.getMedia().getPathToMedia())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Linear scan that returns true as soon as a container's media path equals path; an empty list
     * gives false.
     */
    private boolean isPathInList(String path, List<MediaContainer> imageList) {
        for(MediaContainer mediaContainer : imageList) {
            if(path.equals(mediaContainer.getMedia().getPathToMedia())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Collects distinct media, location records and cluster ids from the deleted containers,
     * deletes the media and locations, then checks each affected cluster. The media delete must
     * run first: otherwise every affected cluster would still report media and none would be
     * removed.
     */
    public static void removeDeletedImages(List<MediaContainer> deletedMedia) {
        List<Media> mediaToDelete = new ArrayList<Media>();
        List<LocationInformation> locationInformationToDelete = new ArrayList<LocationInformation>();
        List<Long> clustersToCheck = new ArrayList<Long>();
        ContentResolver contentResolver = PoolApplication.getContext().getContentResolver();
        for(MediaContainer mediaContainer : deletedMedia){
            long mediaClusterId = mediaContainer.getMedia().getClusterId();

            // contains compares boxed Long values with equals, so each cluster id is queued once
            // however many of its images were deleted.
            if(!clustersToCheck.contains(mediaClusterId)) {
                clustersToCheck.add(mediaClusterId);
            }

            if(!mediaToDelete.contains(mediaContainer.getMedia())) {
                mediaToDelete.add(mediaContainer.getMedia());
            }

            LocationInformation locationInformation = mediaContainer.getLocationInformation();
            // Media without a location is skipped here, and equal location records are queued only
            // once.
            if(locationInformation != null && !locationInformationToDelete.contains(locationInformation)) {
                locationInformationToDelete.add(locationInformation);
            }
        }

        deleteMediaWithPath(contentResolver, mediaToDelete);
        deleteLocationInformation(contentResolver, locationInformationToDelete);
        for(Long clusterId : clustersToCheck) {
            // Only clusters left with no media lose their announcement notification and their
            // rows; clusters that keep some media are left untouched.
            if(!doesClusterHaveMedia(contentResolver, clusterId)) {
                AnnouncementNotification.cancel(PoolApplication.getContext(), clusterId);
                deleteCluster(clusterId, contentResolver);
            }
        }
    }

    /**
     * Deletes the given media in statements of at most 100 entries. Null entries are skipped so
     * placeholders and arguments stay equal in number. Example: three paths give
     * "path_to_media IN (?, ?, ?)".
     */
    private static void deleteMediaWithPath(ContentResolver contentResolver, List<Media> mediaList) {
        // Lists over 100 entries are chopped by ArrayUtil.chopList into pieces of 100, and each
        // piece is passed back into this method, which then takes the direct path below.
        if(mediaList.size() > 100) {
            for(List<Media> maxMediaList : ArrayUtil.chopList(mediaList, 100)) {
                deleteMediaWithPath(contentResolver, maxMediaList);
            }
            return;
        }
        ArrayList<String> pathArrayList = new ArrayList<String>();
        String questionMarkList = "";
        for(Media media : mediaList) {
            if(media != null) {
                pathArrayList.add(media.getPathToMedia());
                questionMarkList += "?, ";
            }
        }

        if(questionMarkList.endsWith(", ")) {
            questionMarkList = questionMarkList.substring(0, questionMarkList.length() - 2);
        }

        String[] pathList = pathArrayList.toArray(new String[pathArrayList.size()]);

        String where = "path_to_media IN (" + questionMarkList + ")";
        contentResolver.delete(AccountProvider.URI_MEDIA, where, pathList);
    }

    /**
     * Same batching and placeholder building as deleteMediaWithPath, but rows are matched by _ID,
     * with each id turned into a string because selection arguments are strings.
     */
    private static void deleteLocationInformation(ContentResolver contentResolver, List<LocationInformation> locationInformationList) {
        if(locationInformationList.size() > 100) {
            for(List<LocationInformation> maxLocationInformationList : ArrayUtil.chopList(locationInformationList, 100)) {
                deleteLocationInformation(contentResolver, maxLocationInformationList);
            }
            return;
        }
        ArrayList<String> idArrayList = new ArrayList<String>();
        String questionMarkList = "";
        for(LocationInformation locationInformation : locationInformationList) {
            if(locationInformation != null) {
                idArrayList.add(String.valueOf(locationInformation.getId()));
                questionMarkList += "?, ";
            }
        }

        if(questionMarkList.endsWith(", ")) {
            questionMarkList = questionMarkList.substring(0, questionMarkList.length() - 2);
        }

        String[] idList = idArrayList.toArray(new String[idArrayList.size()]);

        String where = BaseColumns._ID + " IN (" + questionMarkList + ")";
        contentResolver.delete(AccountProvider.URI_LOCATIONS, where, idList);
    }

    /**
     * Wraps a single id in a list so it goes through the same batched delete as many ids.
     */
    public static void deleteCluster(long clusterId, ContentResolver contentResolver) {
        List<Long> clusterIdList = new ArrayList<Long>();
        clusterIdList.add(clusterId);
        deleteClusterIdList(clusterIdList, contentResolver);
    }

    public static void deleteClusterIdList(List<Long> clusterIdList, ContentResolver contentResolver) {
        // Delete in chunks of 100 ids to keep the number of selection arguments small
        List<List<Long>> choppedList = ArrayUtil.chopList(clusterIdList, 100);

        for(List<Long> maxClusterIdList : choppedList) {
            iDeleteClusterIdList(maxClusterIdList, contentResolver);
        }
    }

    /**
     * One argument array serves all four deletes because every selection has the same count of
     * placeholders in the same order. The cluster row goes by _ID, then its location, announcement
     * and transaction rows by cluster_id.
     */
    private static void iDeleteClusterIdList(List<Long> clusterIdList, ContentResolver contentResolver) {
        String[] clusterIdListArgs = new String[clusterIdList.size()];
        for(int i = 0; i < clusterIdList.size(); i++) {
            clusterIdListArgs[i] = String.valueOf(clusterIdList.get(i));
        }

        String selectionCluster = BaseColumns._ID + " IN (" + StringUtil.getCommaSeparatedQuestionMarks(clusterIdList.size()) + ")";
        contentResolver.delete(AccountProvider.URI_CLUSTERS, selectionCluster, clusterIdListArgs);

        String selectionLocation = "cluster_id IN (" + StringUtil.getCommaSeparatedQuestionMarks(clusterIdList.size()) + ")";
        contentResolver.delete(AccountProvider.URI_LOCATIONS, selectionLocation, clusterIdListArgs);

        String selectionClusterNotification = "cluster_id IN (" + StringUtil.getCommaSeparatedQuestionMarks(clusterIdList.size()) + ")";
        contentResolver.delete(AccountProvider.URI_ANNOUNCEMENTS, selectionClusterNotification, clusterIdListArgs);

        String selectionTransaction = "cluster_id IN (" + StringUtil.getCommaSeparatedQuestionMarks(clusterIdList.size()) + ")";
        contentResolver.delete(AccountProvider.URI_TRANSACTIONS, selectionTransaction, clusterIdListArgs);
    }

    /**
     * A null result and an empty list both count as having no media.
     */
    private static boolean doesClusterHaveMedia(ContentResolver contentResolver, long clusterId) {
        List<Media> mediaList = MediaDBUtil.getMediaForClusterId(clusterId, contentResolver);

        if(mediaList != null && !mediaList.isEmpty()) {
            return true;
        }

        return false;
    }

    /**
     * Seeding pass: each device image in order either starts a new seed cluster or is passed over;
     * images are not added to seeds here, and the seeds plus all images go to ClusterGrouping. The
     * first image always seeds, since the list starts empty. Example with a one-hour limit and no
     * locations: images at 0, 30 and 90 minutes give seeds at 0 and 90.
     */
    public List<ClusterContainer> groupImagesAndMergeIntoDatabase(List<MediaContainer> storedMedia, List<ClusterContainer> storedClusters) {
        List<ClusterContainer> initialLocations = new ArrayList<ClusterContainer>();

        for (MediaContainer mediaContainer : mAllDeviceImages) {
            if(startCluster(initialLocations, mediaContainer)){
                ClusterContainer createdCluster = createNewClusterContainer(mediaContainer);
                initialLocations.add(createdCluster);
            }
        }

        List<ClusterContainer> createdClusterList = mClusterGrouping.groupIntoClusters(initialLocations, mAllDeviceImages);
        return mCardMerger.addCards(createdClusterList, storedMedia, storedClusters);
    }

    /**
     * Splitting runs first, so the overflow is saved, recursively, before this container. Then the
     * location generator refreshes the dates from the media, and the title only when a location
     * exists. Unsaved media get a hash and an optional thumbnail, the container is saved, and the
     * thumbnail bytes are released.
     */
    public void updateAndSaveCardAndImages(ClusterContainer clusterContainer, MediaFireHasher hasher, boolean prefetchThumbnail) {
        if(clusterContainer.getMediaCreationList().size() > mMaxMediaForCluster) {
            // The cluster container is updated and the overflow is saved as a new cluster container
            splitCluster(clusterContainer, hasher, prefetchThumbnail);
        }

        LocationInformation clusterLocation = clusterContainer.getLocationInformation();
        CardLocationGenerator cardLocationGenerator = new CardLocationGenerator(clusterContainer.getCluster(), clusterLocation);

        cardLocationGenerator.updateTimeLocationOfCard(clusterContainer.getMediaCreationList());
        if(clusterLocation != null) {
            cardLocationGenerator.updateTitleOfCard();
        }

        // Prepare thumbnails and hashes of media not yet stored
        for(MediaContainer mediaContainer : clusterContainer.getMediaCreationList()) {
            // An id of zero or less marks media not yet in the database, the same test
            // splitCluster uses to keep stored media in place.
            if(mediaContainer.getMedia().getId() <= 0) {
                String path = mediaContainer.getMedia().getPathToMedia();

                if(prefetchThumbnail) {
                    byte[] thumbnail = ProcessImageItem.getThumbnailForPath(path);
                    if(thumbnail != null) {
                        mediaContainer.getMedia().setLowResolutionThumbnailData(thumbnail);
                    }
                }

                // Hashes the file at path on every call for each unsaved media, so large clusters
                // cost one full file read per new image.
                mediaContainer.getMedia().setSha256Hash(hasher.sha256(path));
            }
        }

        clusterContainer.save(PoolApplication.getContext().getContentResolver());

        //We don't need the thumbnail data anymore since it's stored in the DB
        for(MediaContainer mediaContainer : clusterContainer.getMediaCreationList()) {
            // Must come after save, since save writes the thumbnail bytes held on each media.
            mediaContainer.getMedia().setLowResolutionThumbnailData(null);
        }
    }

    /**
     * Example with a limit of 20 and 50 media, 10 stored and 40 new: the split size 25 is capped
     * to 20, and this container keeps the 10 stored plus 10 new. The 30 remaining new go to a
     * copied container, whose save splits again into 15 and 15. Stored media always stay here,
     * whatever their count.
     */
    private void splitCluster(ClusterContainer clusterContainer, MediaFireHasher hasher, boolean prefetchThumbnail) {
        ClusterContainer overflowContainer = copyNewClusterContainer(clusterContainer);

        List<MediaContainer> clusterMedia = clusterContainer.getMediaCreationList();

        List<MediaContainer> newMedia = new ArrayList<MediaContainer>();
        List<MediaContainer> oldMedia = new ArrayList<MediaContainer>();

        for(MediaContainer mediaContainer : clusterMedia) {
            if(mediaContainer.getMedia().getId() > 0) {
                // This is old media
                oldMedia.add(mediaContainer);
            }
            else {
                newMedia.add(mediaContainer);
            }
        }

        // If calculated optimal is greater than max, then default to max
        int optimalSplitSize = clusterMedia.size() / 2;
        if(optimalSplitSize > mMaxMediaForCluster) {
            optimalSplitSize = mMaxMediaForCluster;
        }

        clusterContainer.setMediaCreationList(oldMedia);

        int smallestSize = 0;
        if(optimalSplitSize < newMedia.size()) {
            smallestSize = optimalSplitSize;
        }
        else {
            smallestSize = newMedia.size();
        }

        // The media creation list has been updated with old media
        Iterator<MediaContainer> newMediaIterator = newMedia.iterator();
        // The loop runs from the stored count up to the target size, moving one new item per step;
        // if stored media already fill the target, nothing moves and all new media go to the
        // overflow.
        for(int i = oldMedia.size(); i < smallestSize; i++) {
            MediaContainer mediaContainer = newMediaIterator.next();
            clusterContainer.getMediaCreationList().add(mediaContainer);
            newMediaIterator.remove();
        }

        // The media creation list of split container has been updated with new media
        overflowContainer.setMediaCreationList(newMedia);

        // The overflowContainer will be split again if needed
        updateAndSaveCardAndImages(overflowContainer, hasher, prefetchThumbnail);
    }

    /**
     * Builds a copy of the cluster with lastFetchJunctureDate reset to 0. The location is copied
     * field by field (coordinates, epoch time, hasMedia flag, accuracy, altitude, bearing, speed),
     * so the overflow card does not share the original's location object.
     */
    private static ClusterContainer copyNewClusterContainer(ClusterContainer clusterContainer) {
        Cluster origCluster = clusterContainer.getCluster();
        Cluster.Builder clusterBuilder = new Cluster.Builder(origCluster);
        clusterBuilder.lastFetchJunctureDate(0);
        clusterBuilder.build();

        LocationInformation newLocation = null;
        if(clusterContainer.getLocationInformation() != null) {
            LocationInformation origLocationInformation = clusterContainer.getLocationInformation();
            // Copy the original location into a new LocationInformation
            LocationInformation.Builder locationBuilder = new LocationInformation.Builder(origLocationInformation.getLatitude(), origLocationInformation.getLongitude(), origLocationInformation.getEpochTime(), origLocationInformation.hasMedia());
            locationBuilder.accuracy(origLocationInformation.getAccuracy());
            locationBuilder.altitude(origLocationInformation.getAltitude());
            locationBuilder.bearing(origLocationInformation.getBearing());
            locationBuilder.speed(origLocationInformation.getSpeed());
            newLocation = locationBuilder.build();
        }

        return new ClusterContainer(clusterBuilder.build(), newLocation);
    }

    /**
     * Returns true when the list is empty or when every seed is at least the time limit or the
     * distance limit away. Time is the absolute gap to the seed's average date. Distance is
     * counted only when both sides have a location; otherwise it stays 0, and unless the distance
     * limit is zero or less, time alone decides.
     */
    private boolean startCluster(List<ClusterContainer> initialClusters, MediaContainer mediaContainer) {
        for(ClusterContainer createdCard : initialClusters ) {
            if(mediaContainer == null) {
                return false;
            }
            long timeDifference = Math.abs(createdCard.getCluster().getAverageDate() - mediaContainer.getMedia().getCreatedDate());

            double meterDifference = 0;

            if(mediaContainer.getLocationInformation() != null && createdCard.getLocationInformation() != null) {
                meterDifference = LocationUtil.getDistanceInMeters(
                        mediaContainer.getLocationInformation().getLatitude(),
                        mediaContainer.getLocationInformation().getLongitude(),
                        createdCard.getLocationInformation().getLatitude(),
                        createdCard.getLocationInformation().getLongitude());
            }

            // Both comparisons are inclusive: a gap exactly equal to the limit counts as passed.
            boolean timePassed = (timeDifference >= maxTimeMillis);
            boolean distancePassed = (meterDifference >= maxDistanceMeters);

            // A new cluster is only started if, for every existing cluster, the time or the distance has passed
            if(!timePassed && !distancePassed) {

                return false;
            }
        }

        return true;
    }

    /**
     * A new seed is an outgoing, pending cluster whose start, end and average dates all equal the
     * image's created date, with an empty subtitle.
     */
    private ClusterContainer createNewClusterContainer(MediaContainer mediaContainer) {

        // The card gets a copy of the photo's location, so averaging the card's moves only the card's.
        LocationInformation photoLocation = mediaContainer.getLocationInformation();
        LocationInformation locationInformation = photoLocation == null ? null : new LocationInformation.Builder(
                photoLocation.getLatitude(), photoLocation.getLongitude(), photoLocation.getEpochTime(), true).build();

        Cluster.Builder clusterBuilder = new Cluster.Builder(ShareDirection.OUTGOING, ShareType.PENDING);
        clusterBuilder.startDate(mediaContainer.getMedia().getCreatedDate());
        clusterBuilder.endDate(mediaContainer.getMedia().getCreatedDate());
        clusterBuilder.averageDate(mediaContainer.getMedia().getCreatedDate());
        clusterBuilder.subtitle("");
        clusterBuilder.subtitle("");

        return new ClusterContainer(clusterBuilder.build(),locationInformation);
    }

    /**
     * Builds an image Media from the file path and date taken, with the media store id as its
     * local id, plus a location from EXIF GPS tags and Metadata from EXIF and media store fields.
     * If EXIF reading throws, make and model stay null, flash stays false and orientation stays 0.
     */
    private MediaContainer createMediaContainerFromMediaStoreItem(MediaStoreImage mediaStoreImage) {
        Date date = new Date(mediaStoreImage.getDateTaken());

        // 1000 lies outside every valid latitude or longitude in degrees, so it marks a coordinate
        // that was not converted.
        double latitude = 1000;
        double longitude = 1000;
        String make = null;
        String model = null;
        boolean hasFlash = false;
        int orientation = 0;

        try {
            ExifInterface exifInterface = new ExifInterface(mediaStoreImage.getData());

            String lat = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String latRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            String lon = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            String lonRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
            exifInterface.getAltitude(0.0);

            make = exifInterface.getAttribute(ExifInterface.TAG_MAKE);
            model = exifInterface.getAttribute(ExifInterface.TAG_MODEL);
            // Only a flash tag value of exactly 1 sets hasFlash; any other value, including the
            // default 0 for a missing tag, leaves it false.
            int flash = exifInterface.getAttributeInt(ExifInterface.TAG_FLASH, 0);
            hasFlash = flash == 1;
            // A missing orientation tag gives 0.
            orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);


            latitude = LocationUtil.convertExifLatToDecimal(lat, latRef);
            longitude = LocationUtil.convertExifLonToDecimal(lon, lonRef);
        } catch (IOException | RuntimeException e) {
        }

        Media.Builder mediaBuilder = new Media.Builder(mediaStoreImage.getData(), MediaType.IMAGE, true, date.getTime());
        mediaBuilder.localId(mediaStoreImage.getId());
        Media media = mediaBuilder.build();

        LocationInformation locationInformation = null;
        // A location is attached only when both coordinates were converted. If reading EXIF throws
        // an IOException, or its GPS values are malformed, the media is still created without a
        // location (and, for an IOException, with default metadata).
        if(latitude != 1000 && longitude != 1000) {
            locationInformation = new LocationInformation.Builder(latitude, longitude, date.getTime(), true).build();
        }

        Metadata.Builder metadataBuilder = new Metadata.Builder(mediaStoreImage.getId());
        metadataBuilder.make(make);
        metadataBuilder.model(model);
        metadataBuilder.hasFlash(hasFlash);
        metadataBuilder.orientation(orientation);
        // Date taken is used directly as milliseconds, while the added and modified values are
        // scaled from seconds; for example, 60 seconds becomes 60,000 ms.
        metadataBuilder.addedDate(mediaStoreImage.getDateAdded() * 1000L);  // Convert seconds to milliseconds
        metadataBuilder.modifiedDate(mediaStoreImage.getDateModified() * 1000L);

        metadataBuilder.width(mediaStoreImage.getWidth());
        metadataBuilder.height(mediaStoreImage.getHeight());
        Metadata metadata = metadataBuilder.build();

        return new MediaContainer(media, locationInformation, metadata);
    }

    /**
     * Parses text in the pattern "yyyy:MM:d HH:mm:ss"; any failure, including null input, prints
     * the stack trace and returns the current time instead.
     */
    private Date convertDate(String date) {
        Date convertedDate = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:d HH:mm:ss");
            convertedDate = format.parse(date);
        } catch (Exception e) {
            e.printStackTrace();
            convertedDate = new Date();
        }

        return convertedDate;
    }
}
