// Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderApi
// (LocationServices.FusedLocationApi). Each request is handed on to
// android.location.LocationManager (API 31+ form): high accuracy asks the GPS provider, other
// priorities the network provider, with the request's interval, fastest interval, displacement,
// number of updates and expiry. Fixes reach the app's listener on the requesting thread's looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<LocationListener, Registration> mRegistrations = new HashMap<>();

    /**
     * Replaces any earlier request of the same listener, as Play services does.
     */
    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                    LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager locationManager =
                (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Registration registration = new Registration(locationManager, listener);
        String provider = request.mPriority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        locationManager.requestLocationUpdates(provider, request.toPlatformRequest(),
                registration.mHandler::post, registration);
        // LocationManager is also given the duration; this ends the request where it is ignored.
        if (request.mExpirationDuration < Long.MAX_VALUE) {
            registration.mHandler.postDelayed(registration, request.mExpirationDuration);
        }
        mRegistrations.put(listener, registration);
    }

    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Registration registration = mRegistrations.remove(listener);
        if (registration != null) {
            registration.mLocationManager.removeUpdates(registration);
            registration.mHandler.removeCallbacks(registration);
        }
    }

    /**
     * Passes fixes on to the app's listener; run() ends the request when it expires.
     */
    private final class Registration implements android.location.LocationListener, Runnable {
        final LocationManager mLocationManager;
        final LocationListener mListener;
        // Like Play services, requires the calling thread to have a Looper.
        final Handler mHandler = new Handler();

        Registration(LocationManager locationManager, LocationListener listener) {
            mLocationManager = locationManager;
            mListener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            mListener.onLocationChanged(location);
        }

        @Override
        public void run() {
            removeLocationUpdates(null, mListener);
        }
    }
}
