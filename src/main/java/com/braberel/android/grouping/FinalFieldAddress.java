package com.braberel.android.grouping;

import android.location.Address;
import android.text.TextUtils;

/**
 * This class builds on top of the {@link Address} class by adding smart
 * setters and getters for the members in the class. The setters only set
 * a field while it is still empty, and the getters never return null.
 *
 */
class FinalFieldAddress extends Address {

    // This is used to determine what text we should display to the user.
    // More precise means closer to the actual address.
    public static final int PRECISION_SPECIFIC_ADDRESS = 0;
    /**
     * Values run from 0, most precise, to 4, least precise. getTitle and getSubtitle fall through
     * their cases in this order.
     */
    public static final int PRECISION_STREET_OR_NEIGHBORHOOD = 1;
    public static final int PRECISION_TOWN_OR_VILLAGE = 2;
    public static final int PRECISION_DISTRICT_OR_CITY = 3;
    public static final int PRECISION_LARGE_GEOGRAPHIC_AREA = 4;

    // The country code of the user's locale.
    private String userCountryCountryCode;

    public FinalFieldAddress() {
        super(null);
    }

    @Override
    public void setLocality(String locality) {
        // An empty current value still counts as unset, so a later non-empty value can replace a
        // stored "".
        if (TextUtils.isEmpty(getLocality())) {
            super.setLocality(locality);
        }
    }

    @Override
    public void setSubAdminArea(String subAdminArea) {
        if (TextUtils.isEmpty(getSubAdminArea())) {
            super.setSubAdminArea(subAdminArea);
        }
    }

    @Override
    public void setAdminArea(String adminArea) {
        if (TextUtils.isEmpty(getAdminArea())) {
            super.setAdminArea(adminArea);
        }
    }

    @Override
    public void setCountryName(String countryName) {
        if (TextUtils.isEmpty(getCountryName())) {
            super.setCountryName(countryName);
        }
    }

    @Override
    public void setCountryCode(String countryCode) {
        if (TextUtils.isEmpty(getCountryCode())) {
            super.setCountryCode(countryCode);
        }
    }

    @Override
    public void setFeatureName(String featureName) {
        if (TextUtils.isEmpty(getFeatureName())) {
            super.setFeatureName(featureName);
        }
    }

    @Override
    public void setThoroughfare(String thoroughfare) {
        if (TextUtils.isEmpty(getThoroughfare())) {
            super.setThoroughfare(thoroughfare);
        }
    }

    // Null safe methods

    @Override
    public String getLocality() {
        // Returning "" instead of null lets callers use isEmpty and trim without null checks.
        return super.getLocality() == null ? "" : super.getLocality();
    }

    @Override
    public String getSubAdminArea() {
        return super.getSubAdminArea() == null ? "" : super.getSubAdminArea();
    }

    @Override
    public String getAdminArea() {
        return super.getAdminArea() == null ? "" : super.getAdminArea();
    }

    @Override
    public String getCountryName() {
        return super.getCountryName() == null ? "" : super.getCountryName();
    }

    @Override
    public String getCountryCode() {
        return super.getCountryCode() == null ? "" : super.getCountryCode();
    }

    @Override
    public String getFeatureName() {
        return super.getFeatureName() == null ? "" : super.getFeatureName();
    }

    @Override
    public String getThoroughfare() {
        return super.getThoroughfare() == null ? "" : super.getThoroughfare();
    }

    // Sets the first address line only while it is unset.
    public void setAddressLine(String addressLine) {
        // This checks for null, not empty, so an empty first line blocks later lines.
        // getAddressLine is not overridden, so it can still return null.
        if (getAddressLine(0) == null) {
            super.setAddressLine(0, addressLine);
        }
    }

    // Methods which help set proper fields.
    public void setUserCountryCode(String userCountryCode) {
        userCountryCountryCode = userCountryCode;
    }

    public String getUserCountryCountryCode() {
        return userCountryCountryCode;
    }

    /**
     * This will join the two string with the separator. If the first string is
     * empty it will return the second one; if the second is empty, or both are
     * equal once trimmed, it will return the first one.
     *
     * @param separator The string which is between the first and second string's in the
     *                  returning string.
     */
    private String join(String firstFeatureName, String secondFeatureName, final String separator) {
        // The trimmed values are compared, but the untrimmed ones are returned. For example, ("A",
        // "B", ", ") gives "A, B"; ("Main St", "Main St ", " ") gives "Main St"; ("", "B", " ")
        // gives "B".
        String returnString = "";

        // Set to the first string regardless if second is null.
        if (TextUtils.isEmpty(firstFeatureName)) {
            returnString = secondFeatureName;
            // We have a first name, lets check the second name.
        } else if (!TextUtils.isEmpty(secondFeatureName)) {
            // We have a first and second name! Just need to check if those names aren't equal once we trim them.
            if (!firstFeatureName.trim().equals(secondFeatureName.trim())) {
                returnString = firstFeatureName + separator + secondFeatureName;
            } else {
                returnString = firstFeatureName;
            }
        } else {
            returnString = firstFeatureName;
        }

        return returnString;
    }

    /**
     * This will return the title of the cluster.
     * An empty string will be returned if we want to set the title to empty.
     * precisionType is used to determine what values we should return given the precision.
     */
    public String getTitle(int precisionType) {
        // Each case falls through to a coarser field when its own result is empty. For example,
        // feature "12" and thoroughfare "Main St" give "12 Main St". Town and district both use
        // the locality. An unknown precision gives "".
        String title;
        switch (precisionType) {

            case PRECISION_SPECIFIC_ADDRESS:
                title = join(getFeatureName(), getThoroughfare(), " ");
                if (!TextUtils.isEmpty(title)) {
                    return title;
                }

                // Fall through to just street.
            case PRECISION_STREET_OR_NEIGHBORHOOD:

                title = getThoroughfare();
                if (!TextUtils.isEmpty(title)) {
                    return title;
                }

                // Fall through to just town.
            case PRECISION_TOWN_OR_VILLAGE:
            case PRECISION_DISTRICT_OR_CITY:

                title = getLocality();
                if (!TextUtils.isEmpty(title)) {
                    return title;
                }

                // Fall through to region.
            case PRECISION_LARGE_GEOGRAPHIC_AREA:

                title = getSubAdminArea();
                if (!TextUtils.isEmpty(title)) {
                    return title;
                }
                break;
            default:
                break;
        }

        return "";
    }

    /**
     * This will return the subtitle of the cluster.
     * An empty string will be returned if we want to set the subtitle to empty.
     * precisionType is used to determine what values we should return given the precision.
     */
    public String getSubtitle(int precisionType) {

        // The finer levels give "locality, admin area", for example "Springfield, IL". They fall
        // back to "admin area, country", which the coarser levels use directly. An unknown
        // precision gives "".
        String subtitle;
        switch (precisionType) {

            case PRECISION_SPECIFIC_ADDRESS:
            case PRECISION_STREET_OR_NEIGHBORHOOD:

                subtitle = join(getLocality(), getAdminArea(), ", ");
                if (!TextUtils.isEmpty(subtitle)) {
                    return subtitle;
                }

                // Fall through to just region.
            case PRECISION_TOWN_OR_VILLAGE:
            case PRECISION_DISTRICT_OR_CITY:
            case PRECISION_LARGE_GEOGRAPHIC_AREA:

                subtitle = join(getAdminArea(), getCountryName(), ", ");
                if (!TextUtils.isEmpty(subtitle)) {
                    return subtitle;
                }
                break;

            default:
                break;
        }

        return "";
    }
}
