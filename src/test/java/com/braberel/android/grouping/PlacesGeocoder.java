package com.braberel.android.grouping;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The phone's geocoder for tests: answers a reverse lookup with the places a test named that lie
 * within about 1 km of the point (Robolectric's own shadow answers per Geocoder instance, and the
 * app makes a new one for each lookup).
 */
@Implements(Geocoder.class)
public class PlacesGeocoder {

    static final List<Address> places = new ArrayList<>();

    static Address place(double lat, double lon, String feature, String street, String town, String county) {
        Address a = new Address(Locale.US);
        a.setLatitude(lat);
        a.setLongitude(lon);
        a.setFeatureName(feature);
        a.setThoroughfare(street);
        a.setLocality(town);
        a.setSubAdminArea(county);
        a.setAdminArea("Illinois");
        a.setCountryCode("US");
        a.setCountryName("United States");
        places.add(a);
        return a;
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address a : places) {
            if (Math.abs(a.getLatitude() - latitude) < 0.01 && Math.abs(a.getLongitude() - longitude) < 0.01
                    && found.size() < maxResults) {
                found.add(a);
            }
        }
        return found;
    }
}
