/*
 * Folds clusters built in the current session into clusters already stored. Each session image is
 * matched to stored media by path: an image with no stored row, or one with cluster id -1, counts
 * as new, and the stored clusters of that session's images that are neither dismissed nor SAVED
 * become candidates. New images fill the candidates in first-seen order up to maxImagesPerCard,
 * and leftovers go to the first candidate; a session cluster without candidates is returned
 * unchanged. Lists and containers passed in are modified in place.
 */
package com.braberel.android.grouping;

import com.braberel.android.database.account.ShareType;

import java.util.ArrayList;
import java.util.List;

public class CardMerger {

    /**
     * Cap on images per card; until setMaxImagesPerCard is called it is 0, no candidate is below
     * it, and every new image goes to the first candidate.
     */
    private int maxImagesPerCard;

    public void setMaxImagesPerCard(int maxImagesPerCard) {
        this.maxImagesPerCard = maxImagesPerCard;
    }

    /**
     * Returns the clusters to save: session clusters without candidates as they are, and candidate
     * clusters that received images. A session cluster that is empty, or whose images are all
     * already stored, contributes nothing.
     */
    public List<ClusterContainer> addCards(List<ClusterContainer> currentSessionClusters, List<MediaContainer> storedMediaList, List<ClusterContainer> storedClusterList) {
        List<ClusterContainer> returnList = new ArrayList<ClusterContainer>();

        for (ClusterContainer currentSessionClusterContainer : currentSessionClusters) {
            List<MediaContainer> currentSessionMedia = currentSessionClusterContainer.getMediaCreationList();

            if (currentSessionMedia == null || currentSessionMedia.size() == 0) {
                // There is nothing to merge!
                continue;
            }

            // Collect the stored cluster ids of each image; images without a stored cluster are new.
            List<Long> cardIds = new ArrayList<Long>();

            List<MediaContainer> newImages = new ArrayList<MediaContainer>();
            for (MediaContainer mediaContainer : currentSessionMedia) {
                // A path stored more than once yields one id per stored row.
                List<Long> clusterIds = getClusterIdsFromImageLocation(mediaContainer.getMedia().getPathToMedia(), storedMediaList);
                cardIds.addAll(clusterIds);
                if (clusterIds.size() == 0 || clusterIds.contains(-1L)) {
                    newImages.add(mediaContainer);
                }
            }

            // Duplicates are dropped in first-seen order; this order decides which candidate fills
            // first and which takes the overflow.
            List<Long> cardIdOfImagesUniqueList = getUniqueCardIdsFromList(cardIds);
            // If there is no new uncategorized media, no need to continue.
            if (newImages.size() <= 0) {
                continue;
            }

            List<ClusterContainer> possibleClusters = getPossibleClusters(cardIdOfImagesUniqueList, storedClusterList);

            // There do not exist possible clusters! So return new cluster.
            if (possibleClusters == null || possibleClusters.isEmpty()) {
                returnList.add(currentSessionClusterContainer);
                continue;
            }

            // Set the media into the cards.
            List<ClusterContainer> clusterList = setMediaForCluster(possibleClusters, newImages, storedMediaList);
            returnList.addAll(clusterList);
        }

        return returnList;
    }

    /**
     * Each candidate's media list is replaced with its stored media; a candidate below the cap
     * takes as many new images as fit and the rest carry on to the next. Leftovers then go to the
     * first candidate even past the cap. Example: cap 5, candidate A with 4 stored, B with 5, and
     * 3 new images: A takes 1, B is skipped, and the remaining 2 bring A to 7.
     */
    private List<ClusterContainer> setMediaForCluster(List<ClusterContainer> possibleClusters, List<MediaContainer> currentSessionMediaList, List<MediaContainer> storedMediaList) {

        List<ClusterContainer> clustersToUpdate = new ArrayList<ClusterContainer>();

        for (ClusterContainer possibleCluster : possibleClusters) {
            // Found all media, stop looking through the clusters.
            if (currentSessionMediaList == null || currentSessionMediaList.isEmpty()) {
                break;
            }

            List<MediaContainer> storedMedia = getStoredMediaListForClusterId(possibleCluster.getCluster().getId(), storedMediaList);
            possibleCluster.setMediaCreationList(storedMedia);

            int storedMediaCount = possibleCluster.getMediaCreationList().size();
            if (storedMediaCount < maxImagesPerCard) {
                currentSessionMediaList = addMaxNewImagesToCluster(possibleCluster, currentSessionMediaList);
                clustersToUpdate.add(possibleCluster);
            }
        }

        // After adding to possible clusters, we need to add the rest to the first
        if (currentSessionMediaList != null && !currentSessionMediaList.isEmpty() && !possibleClusters.isEmpty()) {

            ClusterContainer firstCluster = possibleClusters.get(0);
            List<MediaContainer> firstClusterMediaList = mergeListsUnion(firstCluster.getMediaCreationList(), currentSessionMediaList);
            firstCluster.setMediaCreationList(firstClusterMediaList);
            // contains relies on ClusterContainer.equals, which also compares the media lists.
            if (!clustersToUpdate.contains(firstCluster)) {
                clustersToUpdate.add(firstCluster);
            }
        }

        return clustersToUpdate;
    }

    /**
     * Example: cap 5, a cluster holding 3 and 4 new images: neededImages is 2, the first 2 are
     * added and the last 2 are returned. Callers only come here while the cluster is below the
     * cap, so neededImages is positive; an empty list is returned when everything fits.
     */
    private List<MediaContainer> addMaxNewImagesToCluster(ClusterContainer cluster, List<MediaContainer> newImages) {

        List<MediaContainer> returnNewImageList = new ArrayList<MediaContainer>();
        int neededImages = maxImagesPerCard - cluster.getMediaCreationList().size();
        if (neededImages >= newImages.size()) {
            neededImages = newImages.size();
        }

        List<MediaContainer> imagesToAddList = newImages.subList(0, neededImages);
        // The remainder is copied before the merge because imagesToAddList is a view of newImages
        // and mergeListsUnion removes from it, which writes through to newImages.
        if (neededImages < newImages.size()) {
            returnNewImageList = new ArrayList<MediaContainer>(newImages.subList(neededImages, newImages.size()));
        }
        List<MediaContainer> combinedMediaList = mergeListsUnion(cluster.getMediaCreationList(), imagesToAddList);
        cluster.setMediaCreationList(combinedMediaList);

        return returnNewImageList;
    }

    /**
     * Removes from list2 each entry whose path matches an entry of list1, at most one per list1
     * entry, then appends the rest to list1 and returns list1; both arguments are modified.
     */
    private static List<MediaContainer> mergeListsUnion(List<MediaContainer> list1, List<MediaContainer> list2) {
        for (MediaContainer mediaContainer1 : list1) {
            for (MediaContainer mediaContainer2 : list2) {
                if (mediaContainer1.getMedia().getPathToMedia().equals(mediaContainer2.getMedia().getPathToMedia())) {
                    list2.remove(mediaContainer2);
                    // Leaving the inner loop right after remove avoids continuing to iterate a
                    // list changed under its iterator.
                    break;
                }
            }
        }
        list1.addAll(list2);
        return list1;
    }

    private static List<MediaContainer> getStoredMediaListForClusterId(long clusterId, List<MediaContainer> storedMediaList) {

        List<MediaContainer> returnMediaList = new ArrayList<MediaContainer>();
        for (MediaContainer storedMedia : storedMediaList) {
            if (storedMedia.getMedia().getClusterId() == clusterId) {
                returnMediaList.add(storedMedia);
            }
        }
        return returnMediaList;
    }

    /**
     * Keeps the order of clusterIdList and skips ids with no stored cluster, dismissed clusters
     * and clusters whose share type is SAVED.
     */
    private static List<ClusterContainer> getPossibleClusters(List<Long> clusterIdList, List<ClusterContainer> storedClusterList) {
        List<ClusterContainer> returnList = new ArrayList<ClusterContainer>();
        for (Long clusterId : clusterIdList) {
            ClusterContainer foundClusterContainer = getCardForCardId(clusterId, storedClusterList);
            if (foundClusterContainer != null) {

                boolean isClusterDismissed = foundClusterContainer.getCluster().isDismissed();
                boolean isClusterShared = foundClusterContainer.getCluster().getShareType(ShareType.PENDING).equals(ShareType.SAVED);
                if (!isClusterDismissed && !isClusterShared) {
                    returnList.add(foundClusterContainer);
                }
            }
        }

        return returnList;
    }

    /**
     * Linear search returning the first container with the id, or null when none matches.
     */
    private static ClusterContainer getCardForCardId(long clusterId, List<ClusterContainer> clusterContainerList) {

        for (ClusterContainer clusterContainer : clusterContainerList) {
            if (clusterContainer.getCluster().getId() == clusterId) {
                return clusterContainer;
            }
        }
        return null;
    }

    /**
     * Quadratic de-duplication that keeps first occurrences in their original order.
     */
    private static List<Long> getUniqueCardIdsFromList(List<Long> badLongList) {

        List<Long> returnList = new ArrayList<Long>();
        for (Long longValue : badLongList) {
            if (!returnList.contains(longValue))
                returnList.add(longValue);
        }
        return returnList;
    }

    private static List<Long> getClusterIdsFromImageLocation(String path, List<MediaContainer> storedMediaList) {

        List<Long> clusterIdList = new ArrayList<Long>();
        for (MediaContainer storedMedia : storedMediaList) {
            if (path.equals(storedMedia.getMedia().getPathToMedia())) {
                clusterIdList.add(storedMedia.getMedia().getClusterId());
            }
        }
        return clusterIdList;
    }
}
