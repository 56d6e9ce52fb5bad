/*
 * Derives a card's time span, average date, mean position and spread from its images, then names
 * that position by reverse geocoding. Both public methods write into the Cluster and
 * LocationInformation given to the constructor. updateTitleOfCard reads the latitude, longitude
 * and accuracy that updateTimeLocationOfCard leaves there, so running the time and location step
 * first makes the title match the current images. When no address yields both a title and a
 * subtitle, both are set to empty strings.
 */
package com.braberel.android.grouping;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.braberel.android.PoolApplication;
import com.braberel.android.database.account.Cluster;
import com.braberel.android.database.account.LocationInformation;
import com.braberel.android.database.account.Media;
import com.braberel.android.util.LocationUtil;
import com.braberel.android.util.NetworkUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CardLocationGenerator {

    /**
     * Card that both methods write into; its dates, title and subtitle are overwritten on each
     * call.
     */
    private final Cluster mCard;
    /**
     * Location record of the card; may be null, in which case no position is stored and the title
     * is always cleared.
     */
    private final LocationInformation mLocationInformation;

    public CardLocationGenerator(Cluster cluster, LocationInformation locationInformation) {
        mCard = cluster;
        mLocationInformation = locationInformation;
    }

    /**
     * Start and end dates are the smallest and largest creation dates. The location is written
     * only when the card has one and every image has location information. On an empty list the start date stays
     * Long.MAX_VALUE, the end date 0 and the average 0.
     */
    public void updateTimeLocationOfCard(List<MediaContainer> imageList) {

        // Holds only the images that carry a location, so the spread computed below ignores images
        // without one.
        List<Location> locationList = new ArrayList<Location>();
        // Turns false on the first image without a location; the coordinate sums keep running but
        // are then never written.
        boolean setLocation = true;
        double longitudeValue = 0;
        double latitudeValue = 0;
        long dateSum = 0;
        long minTime = Long.MAX_VALUE;
        long maxTime = 0;

        for (MediaContainer image : imageList) {

            Media imageMedia = image.getMedia();
            LocationInformation imageLocation = image.getLocationInformation();

            if (imageMedia.getCreatedDate() < minTime) {
                minTime = image.getMedia().getCreatedDate();
            }
            if (imageMedia.getCreatedDate() > maxTime) {
                maxTime = image.getMedia().getCreatedDate();
            }

            dateSum += imageMedia.getCreatedDate();
            if (imageLocation != null) {
                longitudeValue += imageLocation.getLongitude();
                latitudeValue += imageLocation.getLatitude();
                Location location = new Location("mediastore");
                location.setLatitude(imageLocation.getLatitude());
                location.setLongitude(imageLocation.getLongitude());
                locationList.add(location);
            } else {
                setLocation = false;
            }
        }

        // Largest pairwise distance among located images, 0 when fewer than two images have a
        // location.
        double diameter = getMaxDistanceInList(locationList);
        int imageCount = imageList.size();
        // Avoids division by zero for an empty list; dividing the zero sums by 1 keeps the
        // averages at 0.
        if (imageCount == 0) {
            imageCount = 1;
        }
        // Example: dates 100, 200 and 400 give start 100, end 400 and average 700 / 3 = 233,
        // truncated by long division.
        mCard.setEndDate(maxTime);
        mCard.setStartDate(minTime);
        // calculate averages
        mCard.setAverageDate(dateSum / imageCount);
        // Because every image had a location here, imageCount equals the number of summed
        // coordinates; images at (10, 20) and (12, 22) give a mean of (11, 21) and an accuracy
        // equal to the distance between them in metres.
        if (setLocation && mLocationInformation != null) {
            mLocationInformation.setLongitude(longitudeValue / imageCount);
            mLocationInformation.setLatitude(latitudeValue / imageCount);
            // update the accuracy
            mLocationInformation.setAccuracy((float) diameter);
        }
    }

    /**
     * Reverse-geocodes the stored position only when a geocoder exists, the network is up, a
     * location is set and the coordinates are valid; every other path, including an IOException,
     * ends by clearing title and subtitle.
     */
    public void updateTitleOfCard() {

        boolean updatedCardWithAddress = false;

        if (Geocoder.isPresent() &&
                NetworkUtil.isNetworkConnected() &&
                mLocationInformation != null &&
                LocationUtil.isGeographicCoordinateValid(mLocationInformation.getLatitude(), mLocationInformation.getLongitude())) {

            Geocoder geocoder = new Geocoder(PoolApplication.getContext());
            try {
                // Up to 10 candidate addresses are requested; updateCardWithAddressList folds them
                // into one address.
                List<Address> addressList = geocoder.getFromLocation(mLocationInformation.getLatitude(), mLocationInformation.getLongitude(), 10);
                updatedCardWithAddress = updateCardWithAddressList(mCard, mLocationInformation, addressList);
            } catch (IOException io_exception) {
                // No network available or server failed to respond to request
            }
        }

        // Clearing both keeps a card from showing a title from an earlier run when its place can't
        // be named now.
        if (!updatedCardWithAddress) {
            mCard.setTitle("");
            mCard.setSubtitle("");
        }
    }

    /**
     * Merges the geocoder results into one FinalFieldAddress, whose setters only fill empty
     * fields, so each field takes its first non-empty value in list order. It copies those fields
     * into the location record, picks a precision level from the spread and country, and writes
     * title and subtitle to the card even when one is empty. Returns true only when both are
     * non-empty; a null or empty list returns false and changes nothing.
     */
    private boolean updateCardWithAddressList(Cluster card, LocationInformation locationInformation, List<Address> addressList) {

        boolean foundAddress = false;
        if (addressList != null && addressList.size() != 0) {
            FinalFieldAddress finalFieldAddress = new FinalFieldAddress();

            for (Address address : addressList) {
                finalFieldAddress.setFeatureName(address.getFeatureName());
                finalFieldAddress.setThoroughfare(address.getThoroughfare());
                finalFieldAddress.setAddressLine(address.getAddressLine(0));
                finalFieldAddress.setLocality(address.getLocality());
                finalFieldAddress.setSubAdminArea(address.getSubAdminArea());
                finalFieldAddress.setAdminArea(address.getAdminArea());
                finalFieldAddress.setCountryName(address.getCountryName());
                finalFieldAddress.setCountryCode(address.getCountryCode());
            }

            // Written whenever addresses were found, even if the title later turns out empty.
            locationInformation.setStreetOrNeighborhood(finalFieldAddress.getAddressLine(0));
            locationInformation.setSpecificAddress(finalFieldAddress.getThoroughfare());
            locationInformation.setTownOrVillage(finalFieldAddress.getLocality());
            locationInformation.setDistrictOrCity(finalFieldAddress.getSubAdminArea());
            locationInformation.setLargeGeographicArea(finalFieldAddress.getAdminArea());

            // This is the spread written by updateTimeLocationOfCard, metres turned into degrees of
            // arc (111,195 m each) as the precision levels take it.
            double diameter = locationInformation.getAccuracy() / 111195;
            // Country of the app's configured locale; an address in any other country is named at
            // district-or-city precision.
            String userCountryCode = PoolApplication.getContext().getResources().getConfiguration().locale.getCountry();
            finalFieldAddress.setUserCountryCode(userCountryCode);
            // Example: an accuracy of 500 m is 500 / 111195, about 0.0045 degrees, which in the
            // user's own country yields PRECISION_TOWN_OR_VILLAGE.
            int precisionLevel = getPrecisionLevel(userCountryCode, finalFieldAddress.getCountryCode(), diameter, finalFieldAddress.getFeatureName());
            // update title
            String title = finalFieldAddress.getTitle(precisionLevel);
            String subtitle = finalFieldAddress.getSubtitle(precisionLevel);

            card.setTitle(title);
            card.setSubtitle(subtitle);
            foundAddress = !title.isEmpty() && !subtitle.isEmpty();
        }

        return foundAddress;
    }

    /**
     * Maps the spread in degrees to a precision level; at 111,195 m per degree the bounds 0.0001,
     * 0.001, 0.01 and 0.1 are about 11 m, 111 m, 1.1 km and 11 km. A larger spread gives a coarser
     * level, and a country mismatch always gives district or city.
     */
    private int getPrecisionLevel(String userCountryCode, String addressCountryCode, double diameter, String landmarkName) {
        if (!userCountryCode.equals(addressCountryCode)) {
            return FinalFieldAddress.PRECISION_DISTRICT_OR_CITY;
        }

        if (diameter < 0.0001) {
            if (landmarkName != null) {
                return FinalFieldAddress.PRECISION_SPECIFIC_ADDRESS;
            }
            return FinalFieldAddress.PRECISION_STREET_OR_NEIGHBORHOOD;
        } else if (diameter < 0.001) {
            return FinalFieldAddress.PRECISION_STREET_OR_NEIGHBORHOOD;
        } else if (diameter < 0.01) {
            return FinalFieldAddress.PRECISION_TOWN_OR_VILLAGE;
        } else if (diameter < 0.1) {
            return FinalFieldAddress.PRECISION_DISTRICT_OR_CITY;
        } else {
            return FinalFieldAddress.PRECISION_LARGE_GEOGRAPHIC_AREA;
        }
    }

    /**
     * Compares every ordered pair, including each location with itself, so the cost is quadratic
     * in the list size; an empty or single-entry list returns 0.
     */
    private static double getMaxDistanceInList(List<Location> locationList) {

        double diameter = 0;
        for (Location l1 : locationList) {
            for (Location l2 : locationList) {
                double distance = LocationUtil.getDistanceInMeters(l1.getLatitude(), l1.getLongitude(), l2.getLatitude(), l2.getLongitude());
                if (distance > diameter) {
                    diameter = distance;
                }

            }
        }

        return diameter;
    }

}
