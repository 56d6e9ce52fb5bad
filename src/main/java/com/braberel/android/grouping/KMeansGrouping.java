package com.braberel.android.grouping;

import com.braberel.android.database.account.LocationInformation;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.util.LocationUtil;

import java.util.List;

/**
 * Each image will be put into a "basket" bounded by date and location.  Each image's fitness for a
 * basket is judged on a number formed by the time and distance.  Baskets and images are paired
 * together by choosing the basket with the best fitness for each image.  If the pairing was
 * changed, then the algorithm is rerun until no pairing changes.
 */
public class KMeansGrouping implements ClusterGrouping {

    private static final AppLogger logger = new AppLogger(KMeansGrouping.class.getSimpleName());

    /**
     * The weight applied to the meter distance when calculating the fitness.
     */
    private static final float SECONDS_PER_METER_FOR_DISTANCE_RELATIONSHIP = 10f;


    /**
     * Caps the number of full reassignment passes, so the loop ends even if images keep moving
     * between clusters.
     */
    private static final int MAX_KMEANS_ITERATIONS = 20;

    @Override
    public List<ClusterContainer> groupIntoClusters(List<ClusterContainer> initialClusters,
            List<MediaContainer> initialMedia) {


        // Placement must run first. optimizeClusters only moves images it finds in some cluster;
        // an image that is in no cluster is skipped. With an empty cluster list every image stays
        // unplaced.
        placeInitialItems(initialClusters, initialMedia);

        optimizeClusters(initialClusters, initialMedia);

        return initialClusters;
    }


    private static void placeInitialItems(List<ClusterContainer> clusters, List<MediaContainer> initialItems) {

        for (MediaContainer image : initialItems) {
            // The first cluster seeds the comparison. Because the test is strict, a tie goes to
            // the earlier cluster in the list.
            ClusterContainer closestCluster = null;
            double closestDistance = 0;
            for (ClusterContainer card : clusters) {
                if (closestCluster == null) {
                    closestCluster = card;
                    closestDistance = getDistance(card, image);
                } else {
                    double dist = getDistance(card, image);
                    if (dist < closestDistance) {
                        closestCluster = card;
                        closestDistance = dist;
                    }
                }
            }

            // This updates the cluster's average at once, so later images are measured against the
            // moved average. The result therefore depends on input order.
            averageImageIn(closestCluster, image);
        }
    }

    private static void optimizeClusters(List<ClusterContainer> clusters, List<MediaContainer> movableItems) {

        boolean change;

        int currentIteration = 0;

        // repeat until no changes are found between pairings or the iteration limit is reached
        do {
            change = false;
            // for each image, find the cluster that is closest to it
            for (MediaContainer image : movableItems) {


                // find bounding box for current image
                ClusterContainer beginningCard = getCardForImage(clusters, image);

                if (beginningCard != null) {

                    ClusterContainer closestCard = beginningCard;
                    // Starting from the current cluster means an image moves only when another
                    // cluster is strictly closer; ties keep it where it is. The current cluster's
                    // average still includes this image.
                    double closestDistance = getDistance(closestCard, image);

                    for (ClusterContainer createdCard : clusters) {
                        double dist = getDistance(createdCard, image);
                        if (dist < closestDistance) {
                            closestCard = createdCard;
                            closestDistance = dist;
                        }
                    }


                    if (!beginningCard.equals(closestCard)) {

                        // Both averages change before the next image is checked, so later images
                        // in the same pass see the new centroids.
                        averageImageOut(beginningCard, image);
                        averageImageIn(closestCard, image);

                        change = true;

                    }


                }


            }

            // A pass counts even when nothing moved. The loop stops after a pass with no moves or
            // after MAX_KMEANS_ITERATIONS passes.
            currentIteration += 1;

        } while (change && currentIteration < MAX_KMEANS_ITERATIONS);

    }

    /**
     * Remove the image from the  bounding box and average the time
     */
    private static void averageImageOut(ClusterContainer parent, MediaContainer child) {


        // This only logs. The average is still adjusted and the remove is still attempted.
        if (!parent.getMediaCreationList().contains(child)) {
            logger.warning("averageImageOut: parent does not contain child");
        }

        // The size is read before removal, so numberIn still counts the child.
        int numberIn = parent.getMediaCreationList().size();

        // A cluster whose only member leaves has no items left to average.
        if (numberIn == 1) {
            parent.getMediaCreationList().remove(child);
            return;
        }

        // This reverses a running mean. For example, with 3 items averaging 20 and a child at 30,
        // the result is (60 - 30) / 2 = 15. Long division truncates.
        long averageTime =
                ((parent.getCluster().getAverageDate() * numberIn) - (child.getMedia().getCreatedDate()))
                        / (numberIn - 1);

        LocationInformation parentLocation = parent.getLocationInformation();
        LocationInformation childLocation = child.getLocationInformation();

        // Location is adjusted only when both sides have one. A cluster without a location keeps
        // none.
        if ((parentLocation != null) && (childLocation != null)) {
            double updatedLat =
                    ((parentLocation.getLatitude() * numberIn) - childLocation.getLatitude())
                            / (numberIn - 1);

            double updatedLon =
                    ((parentLocation.getLongitude() * numberIn) - childLocation.getLongitude())
                            / (numberIn - 1);

            parentLocation.setLatitude(updatedLat);
            parentLocation.setLongitude(updatedLon);

        }

        parent.getCluster().setAverageDate(averageTime);
        parent.getMediaCreationList().remove(child);
    }

    /**
     * Add the image to the bounding box and average the time
     */
    private static void averageImageIn(ClusterContainer parent, MediaContainer child) {

        if ((parent == null) || (child == null)) {
            return;
        }

        // The size is read before the add, so numberIn excludes the child. With 2 items averaging
        // 10 and a child at 40, the result is (20 + 40) / 3 = 20. For an empty cluster the average
        // becomes the child's own date and location.
        int numberIn = parent.getMediaCreationList().size();

        long averageTime =
                ((parent.getCluster().getAverageDate() * numberIn) + child.getMedia()
                        .getCreatedDate()) / (numberIn + 1);

        LocationInformation parentLocation = parent.getLocationInformation();
        LocationInformation childLocation = child.getLocationInformation();

        if ((parentLocation != null) && (childLocation != null)) {
            double updatedLat =
                    ((parentLocation.getLatitude() * numberIn) + childLocation.getLatitude())
                            / (numberIn + 1);

            double updatedLon =
                    ((parentLocation.getLongitude() * numberIn) + childLocation.getLongitude())
                            / (numberIn + 1);

            parentLocation.setLatitude(updatedLat);
            parentLocation.setLongitude(updatedLon);

        }

        parent.getCluster().setAverageDate(averageTime);

        parent.getMediaCreationList().add(child);
    }


    /**
     * Gets the "distance" between the parents and child.  This is used to determine which parent
     * group the child would fit in best.  This distance takes into account meter distance and date
     * time.  The meter distance is multiplied by a weight and added to the scaled time difference.
     * If only one of the two has location information, the meter distance is made very large.
     *
     * @return the distance between the parent and child.
     */
    private static double getDistance(ClusterContainer card, MediaContainer image) {


        // The score is the time difference in seconds + meters * 10. For 60 s and 500 m, that
        // gives 60 + 5000 = 5060.
        long timeDiff =
                Math.abs(image.getMedia().getCreatedDate() - card.getCluster().getAverageDate());
        double meterDistance = 0;
        LocationInformation cardLocation = card.getLocationInformation();
        LocationInformation imageLocation = image.getLocationInformation();

        boolean cardLocationNull = (cardLocation == null);
        boolean imageLocationNull = (imageLocation == null);

        // if one has a location, but the other does not, then make the distance really big
        if ((!cardLocationNull) && (!imageLocationNull)) {
            meterDistance =
                    LocationUtil.getDistanceInMeters(cardLocation.getLatitude(),
                            cardLocation.getLongitude(), imageLocation.getLatitude(),
                            imageLocation.getLongitude());
        } else if (cardLocationNull != imageLocationNull) {
            // When only one side has a location, 10,000,000 m times 10 adds 100,000,000. That is
            // the same as a time difference of 100,000,000 s. When both sides lack a location, the score
            // uses time alone.
            meterDistance = 10000000;
        }

        return (timeDiff / 1000) + (meterDistance * SECONDS_PER_METER_FOR_DISTANCE_RELATIONSHIP);
    }

    /**
     * This returns the first cluster whose list contains the image under MediaContainer.equals, or
     * null if there is none.
     */
    private static ClusterContainer getCardForImage(List<ClusterContainer> clusters,
            MediaContainer image) {
        for (ClusterContainer container : clusters) {
            if (container.getMediaCreationList().contains(image)) {
                return container;
            }
        }

        return null;
    }


}
