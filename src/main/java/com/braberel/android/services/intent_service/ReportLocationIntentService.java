package com.braberel.android.services.intent_service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.braberel.android.PoolApplication;
import com.braberel.android.api_custom.data_models.ReportLocation;
import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.database.account.LocationInformation;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.util.ArrayUtil;
import com.braberel.android.util.StringUtil;
import com.braberel.android.util.database_query.LocationDBUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mediafire.sdk.MFApiRequest;
import com.mediafire.sdk.MediaFireApiRequest;
import com.mediafire.sdk.MediaFireException;
import com.mediafire.sdk.response_models.ApiResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Service to report locations to MediaFire servers. Use the static method {@link #startActionReportLocation(android.content.Context,
 * com.braberel.android.database.account.LocationInformation)} to start the service with
 * an associated {@link LocationInformation}.
 * It also handles sending locations that have been previously stored on the device.
 */
public class ReportLocationIntentService extends IntentService {

    private final String TAG = ReportLocationIntentService.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    private static final String ACTION_REPORT_STORED_LOCATIONS = "com.braberel.android.services.action.REPORT_STORED_LOCATIONS";
    private static final String ACTION_REPORT_LOCATION = "com.braberel.android.services.action.REPORT_LOCATION";

    /**
     * we don't need locations older than 7 days sitting on the device.
     */
    private static final long MAX_TIME_TO_KEEP_NON_MEDIA_LOCATIONS = 604800000L;

    /**
     * limits how many locations are sent at one time
     * (it corresponds to number of locations that get reported in a single api request)
     */
    private static final int MAX_BATCH_LOCATIONS_TO_REPORT = 100;

    private static final String EXTRA_PARCELABLE_LOCATION = "com.braberel.android.services.extras.PARCELABLE_LOCATION";

    /**
     * Whether {@link #sendStoredLocations()} has been invoked yet for a particular service invoke
     */
    private boolean sentStored = false;

    public ReportLocationIntentService() {
        super("ReportLocationIntentService");
    }

    /**
     * reports the provided {@link LocationInformation} object to the MF API,
     * or sends the locations stored on the device database and removes old non-media locations.
     */
    @Override
    public void onHandleIntent(Intent intent) {
        logger.debug("onHandleIntentAfterBinding");

        // A null intent is skipped, so nothing is reported or cleaned up for that start.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_REPORT_LOCATION.equals(action)) {
                final LocationInformation location = intent.getParcelableExtra(EXTRA_PARCELABLE_LOCATION);
                reportLocation(location);

            } else if (ACTION_REPORT_STORED_LOCATIONS.equals(action)) {
                // if any locations are stored on device, send them
                sendStoredLocations();

                /*
                 * Try to keep database table size small, don't want non-media data older than 7 days stored here.
				 */
                LocationDBUtil.deleteNonMediaLocationsBeforeTime(System.currentTimeMillis() - MAX_TIME_TO_KEEP_NON_MEDIA_LOCATIONS, this.getContentResolver());
            }
        }
        logger.debug("finished handling intent");
    }


    /**
     * The location travels as a parcelable extra. The work runs later on the IntentService worker
     * thread, queued behind earlier intents.
     */
    public static void startActionReportLocation(Context context, LocationInformation location) {
        Intent intent = new Intent(context, ReportLocationIntentService.class);
        intent.setAction(ACTION_REPORT_LOCATION);
        intent.putExtra(EXTRA_PARCELABLE_LOCATION, location);
        context.startService(intent);
    }

    /**
     * This only builds the intent, so the caller decides when and how to start it.
     */
    public static Intent newIntentForReportStoredLocations(Context context) {
        Intent intent = new Intent(context, ReportLocationIntentService.class);
        intent.setAction(ACTION_REPORT_STORED_LOCATIONS);
        return intent;
    }

    /**
     * A single location is wrapped in a list so it takes the same batching, storing and flagging
     * path as stored locations.
     */
    private void reportLocation(LocationInformation location) {
        logger.debug("reportLocation()");
        List<LocationInformation> locationArrayList = new ArrayList<>();
        locationArrayList.add(location);
        reportLocations(locationArrayList);
    }

    private void reportLocations(List<LocationInformation> locationArrayList) {
        // Each batch is a separate API request that succeeds or fails on its own. For example, 250
        // locations go out as 100, 100 and 50.
        List<List<LocationInformation>> choppedList = ArrayUtil.chopList(locationArrayList, MAX_BATCH_LOCATIONS_TO_REPORT);
        for (List<LocationInformation> maxLocationList : choppedList) {
            iReportLocations(maxLocationList);
        }
    }

    // optimal size is MAX_BATCH_LOCATIONS_TO_REPORT
    private void iReportLocations(List<LocationInformation> locationArrayList) {
        logger.debug("reportLocations()");

        LinkedHashMap<String, Object> query = new LinkedHashMap<>();
        final String locationsJsonArray = makeJsonArrayFromLocationsArrayList(locationArrayList);
        // The JSON from toJsonArray is an object with a "locations" key, and the API parameter
        // takes only the inner array.
        final String locationsParam = stripOuterJsonElement(locationsJsonArray);

        logger.verbose("reporting locations using param: " + locationsParam);
        query.put("locations", locationsParam);

        try {
            MediaFireApiRequest request = new MFApiRequest("/device/report_location.php", query, null, null);
            ApiResponse response = PoolApplication.getMediaFireClient().sessionRequest(request, ApiResponse.class);
            // On an API error the whole batch is stored as unsent, so a later sendStoredLocations
            // picks it up again.
            if (response.hasError()) {
                storeLocations(locationArrayList);
                logger.error("api error while reporting locations: " + response.getMessage());

            } else {
                /* locations sent:
                 * each location updates its boolean value
				 * to reflect that it was sent to MF servers
				 */
                List<Long> locationInformationIdList = new ArrayList<>();

                // Only locations not already flagged are collected, so rows already marked sent
                // are not updated again.
                for (LocationInformation location : locationArrayList) {
                    if (!location.isReportSent()) {
                        location.setReportSent(true);
                        locationInformationIdList.add(location.getId());
                    }
                }
                updateReportSendForLocationInformationList(locationInformationIdList, true, getContentResolver());

                // Flushing the backlog after a success happens at most once per service instance.
                // sentStored is only ever set to true, never reset, so later intents handled by
                // the same instance skip it.
                if (!sentStored) {
                    // if any locations are stored on device, send them
                    sendStoredLocations();
                }
            }

        } catch (MediaFireException e) {
            // couldn't get location to server; report_sent false
            storeLocations(locationArrayList);
            logger.error(e.getClass().getSimpleName() + " while reporting locations: " + e.getMessage());
        }
    }

    /**
     * stores the locations in the Local Locations database table on the device.
     *
     * @param locationArrayList a list of the locations
     */
    private void storeLocations(List<LocationInformation> locationArrayList) {
        // Rows that already have an id are only flagged unsent in place. Rows without one are
        // inserted instead.
        List<Long> locationInformationIdList = new ArrayList<>();
        for (LocationInformation location : locationArrayList) {
            // This is set before insertSync so a newly inserted row is stored as not yet sent.
            location.setReportSent(false);

            if (location.getId() > 0) {
                locationInformationIdList.add(location.getId());
            } else {
                // weren't previously in the db; add to db
                location.insertSync(getContentResolver(), AccountProvider.URI_LOCATIONS);
            }
        }
        updateReportSendForLocationInformationList(locationInformationIdList, false, getContentResolver());
    }

    /**
     * Updates the report_sent boolean value of a set of locations
     *
     * @param locationInformationIdList list of location ids to update
     * @param reportSent                new value for report_sent
     */
    private void updateReportSendForLocationInformationList(List<Long> locationInformationIdList, boolean reportSent, ContentResolver contentResolver) {
        // An empty list is skipped, which avoids running an update with an empty IN clause.
        if (!locationInformationIdList.isEmpty()) {
            // Each update binds at most 100 ids, keeping the IN clause well under SQLite's limit
            // on bound parameters.
            List<List<Long>> choppedList = ArrayUtil.chopList(locationInformationIdList, MAX_BATCH_LOCATIONS_TO_REPORT);
            for (List<Long> maxLocationInformationIdList : choppedList) {
                iUpdateReportSendForLocationInformationList(maxLocationInformationIdList, reportSent, contentResolver);
            }
        }
    }

    private void iUpdateReportSendForLocationInformationList(List<Long> locationInformationIdList, boolean reportSent, ContentResolver contentResolver) {
        ContentValues contentValues = new ContentValues();
        // report_sent is stored as the integer 1 or 0.
        contentValues.put("report_sent", reportSent ? 1 : 0);

        // There is one placeholder per id, matched by position to selectionArgs. For example, 3
        // ids give three placeholders and three string args.
        final String selection = "_id IN (" + StringUtil.getCommaSeparatedQuestionMarks(locationInformationIdList.size()) + ")";

        String[] selectionArgs = new String[locationInformationIdList.size()];

        for (int i = 0; i < locationInformationIdList.size(); i++) {
            selectionArgs[i] = String.valueOf(locationInformationIdList.get(i));
        }

        contentResolver.update(AccountProvider.URI_LOCATIONS, contentValues, selection, selectionArgs);
    }

    /**
     * Checks database table for stored locations. If locations exist, they get sent through the API
     */
    private void sendStoredLocations() {
        logger.debug("sendStoredLocations()");
        /*
         * check for locations stored on device
		 * that have not been reported yet
		 */
        List<LocationInformation> locationArrayList = LocationDBUtil.getUnsentLocations(getContentResolver());
        // An empty result logs and returns without sending anything.
        if (locationArrayList.isEmpty()) {
            logger.debug("no locations stored to send.");
        } else {
            // The flag is set before reporting. Then, when the nested success path in
            // iReportLocations checks sentStored, it does not call back in here.
            if (!sentStored) {
                sentStored = true;
                reportLocations(locationArrayList);
            }
        }
    }

    private String makeJsonArrayFromLocationsArrayList(List<LocationInformation> locationArrayList) {
        ArrayList<ReportLocation.Location> locations = new ArrayList<>();
        for (LocationInformation location : locationArrayList) {

            // Accuracy, speed and bearing go into a free-form data map rather than as top-level
            // location fields.
            Map<String, Object> data = new HashMap<>();
            data.put("accuracy", location.getAccuracy());
            data.put("speed", location.getSpeed());
            data.put("bearing", location.getBearing());

            // Argument order is longitude, then latitude, then epoch time.
            final ReportLocation.Location reportLocation = new ReportLocation.Location(location.getLongitude(),
                    location.getLatitude(),
                    location.getEpochTime()
            );
            reportLocation.setAltitude(location.getAltitude());
            reportLocation.setData(data);
            reportLocation.setMedia(location.hasMedia());

            locations.add(reportLocation);
        }
        final ReportLocation reportLocation = new ReportLocation(locations);
        logger.verbose("makeJsonArrayFromLocationsArrayList() created json array: " + reportLocation.toJsonArray());
        return reportLocation.toJsonArray();
    }

    /**
     * The input must be a JSON object with a "locations" key. Only that value is returned,
     * serialized, so {"locations":[...]} becomes [...].
     */
    private String stripOuterJsonElement(String locationsJsonArray) {
        JsonParser parser = new JsonParser();
        JsonObject rootObject = parser.parse(locationsJsonArray).getAsJsonObject();
        JsonElement element = rootObject.get("locations");
        logger.verbose("stripOuterJsonElement() result: " + element.toString());
        return element.toString();
    }
}
