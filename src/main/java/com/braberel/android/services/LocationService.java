package com.braberel.android.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.braberel.android.location.LocationListenerType;
import com.braberel.android.location.PendingIntentScheduler;
import com.braberel.android.location.TrackingLocationListener;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.services.intent_service.ReportLocationIntentService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Keeps two continuous fused-location subscriptions, one by distance and one by time. It also
 * serves one-shot high or normal accuracy requests, holding them until the client connects.
 */
public class LocationService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String ACTION_START_SERVICE =
            "com.braberel.android.services.action.START_SERVICE";
    private static final String ACTION_START_SERVICE_SINGLE_REQUEST_HIGH_ACCURACY =
            "com.braberel.android.services.action.ACTION_START_SERVICE_SINGLE_REQUEST_HIGH_ACCURACY";
    private static final String ACTION_START_SERVICE_SINGLE_REQUEST_NORMAL_ACCURACY =
            "com.braberel.android.services.action.ACTION_START_SERVICE_SINGLE_REQUEST_NORMAL_ACCURACY";

    /**
     * Distance updates come nominally every 60 s and never faster than 30 s, and only after a move
     * of at least 150 m.
     */
    private static final long LOCATION_DISTANCE_REQUEST_INTERVAL = 60 * 1000; // 1 minutes
    private static final long LOCATION_DISTANCE_REQUEST_FASTEST_INTERVAL = 30 * 1000; // 30 seconds
    private static final float LOCATION_DISTANCE_SMALLEST_DISPLACEMENT = 150; // 150 meters

    /**
     * Time updates come nominally every 90 min and never faster than every 15 min, with no
     * displacement limit.
     */
    private static final long LOCATION_TIME_REQUEST_INTERVAL = 90 * 60 * 1000; // 90 minutes
    private static final long LOCATION_TIME_REQUEST_FASTEST_INTERVAL = 15 * 60 * 1000; // 15 minutes

    /**
     * A one-shot request that gets no fix ends after this long: 60 * 60 * 1000 ms for high
     * accuracy, 30 min for normal.
     */
    private static final long HIGH_ACCURACY_REQUEST_EXPIRATION = 60 * 60 * 1000; // 1 hour

    private static final long NORMAL_ACCURACY_REQUEST_EXPIRATION = 30 * 60 * 1000; // 30 minutes

    private static final String TAG = LocationService.class.getSimpleName();

    private final AppLogger logger = new AppLogger(TAG);

    private GoogleApiClient mGoogleApiClient;

    private TrackingLocationListener mTimeLocationListener;
    private TrackingLocationListener mDistanceLocationListener;
    private TrackingLocationListener.PendingIntentManagerContainer mPendingIntentManagerContainer;

    private LocationRequest mDistanceLocationRequest;
    private LocationRequest mTimeLocationRequest;
    private boolean mPerformHighAccuracyRequest = false;

    private boolean mPerformNormalAccuracyRequest = false;

    /**
     * Starts this service.
     */
    public static void startService(Context context) {
        Intent intent = new Intent(context, LocationService.class);
        intent.setAction(ACTION_START_SERVICE);
        context.startService(intent);
    }

    /**
     * Creates an intent for a single high accuracy location request.
     */
    private static Intent newIntentForSingleRequestHighAccuracy(Context context) {
        Intent intent = new Intent(context, LocationService.class);
        intent.setAction(ACTION_START_SERVICE_SINGLE_REQUEST_HIGH_ACCURACY);
        return intent;
    }

    /**
     * Creates an intent for a single normal accuracy location request.
     */
    public static Intent newIntentForSingleRequestNormalAccuracy(Context context) {
        // Public so other code can start or schedule a single normal accuracy fix.
        Intent intent = new Intent(context, LocationService.class);
        intent.setAction(ACTION_START_SERVICE_SINGLE_REQUEST_NORMAL_ACCURACY);
        return intent;
    }

    public static void stopService(Context context) {
        Intent intent = new Intent(context, LocationService.class);
        context.stopService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both removals go through the client, so they come before disconnect().
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, mDistanceLocationListener);

        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, mTimeLocationListener);

        mGoogleApiClient.disconnect();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.debug("onStartCommand() intent: " + intent + ", flags: " + flags + ", startId: " + startId);
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case ACTION_START_SERVICE:
                        startupIfNeeded();
                        break;
                    // startupIfNeeded must run first, because it is what makes mGoogleApiClient
                    // non-null before isConnected() is called.
                    case ACTION_START_SERVICE_SINGLE_REQUEST_HIGH_ACCURACY: {
                        startupIfNeeded();
                        if (mGoogleApiClient.isConnected()) {
                            highAccuracyRequest();
                        } else {
                            // perform request once we connect
                            mPerformHighAccuracyRequest = true;
                        }
                        break;
                    }
                    case ACTION_START_SERVICE_SINGLE_REQUEST_NORMAL_ACCURACY: {
                        startupIfNeeded();
                        if (mGoogleApiClient.isConnected()) {
                            normalAccuracyRequest();
                        } else {
                            // perform request once we connect
                            mPerformNormalAccuracyRequest = true;
                        }
                        break;
                    }
                }
            }
        }

        return START_REDELIVER_INTENT; // service should be asked to restart
    }

    /**
     * Inits all necessary objects and connects the GoogleApiClient.
     */
    private void startupIfNeeded() {
        // create all necessary objects
        createTimerContainer();
        createLocationRequests();
        buildGoogleApiClient();
        // The listeners capture mPendingIntentManagerContainer, so the container must be built
        // before them. Every builder is null-guarded, so repeated start intents reuse the same
        // objects.
        setupLocationListeners();

        // connect GoogleApiClient if not yet connected or connecting
        if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
            logger.verbose("not connected to google api. connecting...");
            mGoogleApiClient.connect();
        }
    }

    /**
     * Performs a high accuracy request.
     */
    private void highAccuracyRequest() {
        // Cleared first so that a later onConnected does not repeat a request already made.
        mPerformHighAccuracyRequest = false;

        LocationRequest highAccuracyLocationRequest = new LocationRequest();
        highAccuracyLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Interval 0 with one update asks for a single fix as soon as possible. The expiration
        // ends the request if no fix arrives.
        highAccuracyLocationRequest.setInterval(0);
        highAccuracyLocationRequest.setNumUpdates(1);
        highAccuracyLocationRequest.setExpirationDuration(HIGH_ACCURACY_REQUEST_EXPIRATION);

        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient,
                highAccuracyLocationRequest,
                new TrackingLocationListener(
                        this,
                        mPendingIntentManagerContainer,
                        LocationListenerType.HIGH_ACCURACY)
        );
    }

    /**
     * Performs a normal accuracy request.
     */
    private void normalAccuracyRequest() {
        mPerformNormalAccuracyRequest = false;

        LocationRequest normalAccuracyLocationRequest = new LocationRequest();
        normalAccuracyLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        normalAccuracyLocationRequest.setInterval(0);
        normalAccuracyLocationRequest.setNumUpdates(1);
        normalAccuracyLocationRequest.setExpirationDuration(NORMAL_ACCURACY_REQUEST_EXPIRATION);

        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient,
                normalAccuracyLocationRequest,
                new TrackingLocationListener(
                        this,
                        mPendingIntentManagerContainer,
                        LocationListenerType.NORMAL_ACCURACY)
        );
    }

    /**
     * Creates the TimerContainer (which can be passed to any listener which needs it).
     */
    private void createTimerContainer() {
        // Built once and kept for the life of the service.
        if (mPendingIntentManagerContainer == null) {
            // timer container
            final Intent requestHighAccuracyLocationServiceIntent = newIntentForSingleRequestHighAccuracy(this);
            // FLAG_UPDATE_CURRENT keeps one PendingIntent for each intent.
            final PendingIntent pi = PendingIntent.getService(this, 0,
                    requestHighAccuracyLocationServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            final PendingIntentScheduler highAccuracyLocationRequestTimer = new PendingIntentScheduler(pi);

            final Intent reportLocationIntent = ReportLocationIntentService.newIntentForReportStoredLocations(this);
            final PendingIntent reportLocationPendingIntent = PendingIntent.getService(this, 0,
                    reportLocationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            final PendingIntentScheduler locationReportTimer = new PendingIntentScheduler(reportLocationPendingIntent);

            mPendingIntentManagerContainer =
                    new TrackingLocationListener.PendingIntentManagerContainer(highAccuracyLocationRequestTimer, locationReportTimer);
        }
    }

    /**
     * Creates various location requests
     */
    private void createLocationRequests() {
        if (mDistanceLocationRequest == null) {
            mDistanceLocationRequest = new LocationRequest();
            mDistanceLocationRequest.setInterval(LOCATION_DISTANCE_REQUEST_INTERVAL);
            mDistanceLocationRequest.setFastestInterval(LOCATION_DISTANCE_REQUEST_FASTEST_INTERVAL);
            mDistanceLocationRequest.setSmallestDisplacement(LOCATION_DISTANCE_SMALLEST_DISPLACEMENT);
            mDistanceLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        }

        if (mTimeLocationRequest == null) {
            mTimeLocationRequest = new LocationRequest();
            mTimeLocationRequest.setInterval(LOCATION_TIME_REQUEST_INTERVAL);
            mTimeLocationRequest.setFastestInterval(LOCATION_TIME_REQUEST_FASTEST_INTERVAL);
            mTimeLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        }
    }

    /**
     * Builds the google api client if not yet built.
     */
    private synchronized void buildGoogleApiClient() {
        // Synchronized and null-guarded, so the service keeps one client and connection callbacks
        // always come back to this instance.
        if (mGoogleApiClient == null) {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
            builder.addConnectionCallbacks(this);
            builder.addOnConnectionFailedListener(this);
            builder.addApi(LocationServices.API);
            builder.build();

            mGoogleApiClient = builder.build();
        }
    }

    /**
     * Sets up the location listeners.
     */
    private void setupLocationListeners() {
        if (mDistanceLocationListener == null) {
            mDistanceLocationListener = new TrackingLocationListener(
                    this,
                    mPendingIntentManagerContainer,
                    LocationListenerType.DISTANCE
            );
        }

        if (mTimeLocationListener == null) {
            mTimeLocationListener = new TrackingLocationListener(
                    this,
                    mPendingIntentManagerContainer,
                    LocationListenerType.TIME);
        }
    }

    /**
     * Requests location updates from the FusedLocationApi.
     */
    private void startLocationUpdates() {
        // request updates
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                mDistanceLocationRequest, mDistanceLocationListener);

        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                mTimeLocationRequest, mTimeLocationListener);

        if (mPerformHighAccuracyRequest) {
            highAccuracyRequest();
        }

        if (mPerformNormalAccuracyRequest) {
            normalAccuracyRequest();
        }
    }

    /**
     * Runs when a GoogleApiClient object successfully connects.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        logger.debug("onConnected()");
        startLocationUpdates();
    }

    /**
     * The connection to Google Play services was lost; only logged.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        logger.debug("onConnectionSuspended()");
    }


    /**
     * The connection to Google Play services failed; only logged.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        logger.debug("onConnectionFailed()");
    }
}
