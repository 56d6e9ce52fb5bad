/*
 * Decides whether each location fix from the Google Play services listener is worth keeping,
 * stores the ones it keeps, and decides when stored fixes get reported. onLocationChanged reads
 * the last stored non-media fix and runs isCurrentLocationValid, which tries duplicate, listener
 * type, accuracy, missing history and distance rules in that order. For a valid fix it then
 * inserts the fix, runs handleLocationReporting and starts an announcement service. Two
 * PendingIntentScheduler timers are shared through the container: the high accuracy timer is
 * started when validation meets a doubtful fix and cancelled by any fix of accuracy 100 or better,
 * and the report timer is cancelled when a report starts and otherwise armed for the remaining
 * wait.
 */
package com.braberel.android.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.database.account.LocationInformation;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.services.intent_service.AnnouncementIntentService;
import com.braberel.android.services.intent_service.ReportLocationIntentService;
import com.braberel.android.util.database_query.LocationDBUtil;
import com.google.android.gms.location.LocationListener;

public class TrackingLocationListener implements LocationListener {

	private final AppLogger logger = new AppLogger(getClass().getSimpleName());

	/**
	 * A far, inaccurate fix is accepted only when its distance from the last fix exceeds its
	 * accuracy times this value; for example, accuracy 600 needs more than 1200 m.
	 */
	protected static final float ACCURACY_MULTIPLIER_FOR_MIN_DISTANCE_FOR_ACCEPTABLE_ACCURACY = 2.0f;

	// Constants used to filter out locations that we consider irrelevant to the functionality of the app and broadcast to the server
	protected static final int CLOSE_ENOUGH_DISTANCE_TO_REPORT_LOCATION = 50; 
	/**
	 * A new fix more than 200 m from the last reported one starts a report right away.
	 */
	private static final int MIN_DISTANCE_TO_REPORT_LOCATION = 200; 
	/**
	 * 4,500,000 ms (75 minutes) since the last report also forces a report; otherwise the report
	 * timer is armed for whatever is left of this span.
	 */
	private static final int MIN_TIME_TO_REPORT_LOCATION = 4500000; 
	/**
	 * A fix far from the last one is rejected when its accuracy exceeds this limit. Without any
	 * history, a fix is accepted only up to this limit.
	 */
	protected static final int CONDITIONALLY_ACCEPTABLE_ACCURACY_LIMIT = 1200; 
	/**
	 * Accuracy at or below this is accepted without further checks by validation, and it cancels
	 * the high accuracy timer.
	 */
	protected static final int HIGH_ACCURACY_LIMIT = 100; 
	protected static final long MAX_TIME_TO_CHECK_SPEED_FOR_ACCEPTABLE_ACCURACY = 1000 * 60 * 5; 
	/**
	 * The distance in meters is divided by a time in milliseconds, so this limit is in meters per
	 * millisecond; it is applied only when the gap is under five minutes.
	 */
	protected static final float MAX_SPEED_FOR_ACCEPTABLE_ACCURACY = 0.089408f; 
	protected static final long MIN_TIME_TO_REPORT_ACCEPTABLE_ACCURACY = 1000 * 60; // One Minute
	protected static final long TIME_FOR_HIGH_ACCURACY_TIMER = 1000 * 60 * 60; // One Hour
	/**
	 * Two fixes count as duplicates only when they are strictly under both this time gap and the
	 * distance below.
	 */
	protected static final long PRETTY_MUCH_THE_SAME_TIME = 1000 * 10; // Ten seconds
	protected static final long PRETTY_MUCH_THE_SAME_DISTANCE = 10; // Ten meters

	/**
	 * Holds the two schedulers that all listeners built with the same container share, so their
	 * trigger times are shared too.
	 */
	public static class PendingIntentManagerContainer {
		protected PendingIntentScheduler highAccuracyWaitTimer;
		protected PendingIntentScheduler reportLocationWaitTimer;
		public PendingIntentManagerContainer(
				PendingIntentScheduler highAccuracyWaitTimer, 
				PendingIntentScheduler reportLocationWaitTimer) 
		{
			this.highAccuracyWaitTimer = highAccuracyWaitTimer;
			this.reportLocationWaitTimer = reportLocationWaitTimer;
		}
	}

	private Context context;
	private PendingIntentManagerContainer pendingIntentManagerContainer;
	private LocationListenerType type;



	public TrackingLocationListener(Context context, PendingIntentManagerContainer pendingIntentManagerContainer, LocationListenerType type) {
		this.context = context;
		this.pendingIntentManagerContainer = pendingIntentManagerContainer;
		this.type = type;
	}
	/**
	 * Callers that give no type get DISTANCE; the type matters only for the HIGH_ACCURACY branch
	 * of validation and for log labels.
	 */
	public TrackingLocationListener(Context context, PendingIntentManagerContainer pendingIntentManagerContainer) {
		this(context, pendingIntentManagerContainer, LocationListenerType.DISTANCE);
	}

	@Override
	public void onLocationChanged(Location location) {

		logger.debug(type.getName() + " | onLocationChanged() - " + location);
		LocationInformation currentLocation = new LocationInformation(location);

		// Null when nothing is stored yet; validation treats that case separately.
		LocationInformation lastLocation = LocationDBUtil.getLastNonMediaLocation(context.getContentResolver());
		boolean isLocationValid = this.isCurrentLocationValid(currentLocation, lastLocation);

		// This runs even when the fix is rejected, for example as a duplicate. Cancelling also
		// resets the scheduler's trigger time to 0, so its next startTimer always sets an alarm.
		if(currentLocation.getAccuracy() <= HIGH_ACCURACY_LIMIT) {
			pendingIntentManagerContainer.highAccuracyWaitTimer.cancelTimer(context);
		}

		if(isLocationValid) {
			// The fix is inserted before reporting starts. The same LocationInformation object is
			// then passed to the announcement intent.
			currentLocation.insertSync(context.getContentResolver(), AccountProvider.URI_LOCATIONS);
			handleLocationReporting(location);
			Intent announcementIntent = AnnouncementIntentService.newIntentForLocationChange(context, currentLocation);
			context.startService(announcementIntent);
		}
	}

	/**
	 * The first matching branch decides the result. The duplicate check comes first, so even a
	 * HIGH_ACCURACY listener's fix is dropped when it is within 10 s and 10 m of the last one.
	 * Closeness is computed up front and is false when lastLocation is null.
	 */
	private boolean isCurrentLocationValid(LocationInformation currentLocation, LocationInformation lastLocation) {

		boolean toReturn = false; 

		boolean isLocationCloseEnough = areLocationsClose(lastLocation, currentLocation);

		if(areLocationsProbablyEqual(currentLocation, lastLocation)) {	// Two identical locations in a row
			logger.verbose("The location appears to be a duplicate, TOSS IT!");
			toReturn = false;
		} else if(type == LocationListenerType.HIGH_ACCURACY) {
			logger.verbose("This was a high accuracy request, it is assumed to be a good location");
			toReturn = true;
		} else if (currentLocation.getAccuracy() <= HIGH_ACCURACY_LIMIT) { 	// If you did not arrive via high accuracy, you must validate
			logger.verbose("The location has a high accuracy");
			toReturn = true;
		} else if(lastLocation == null) {
			logger.verbose("The last location is null");
			toReturn = handleNoPreviousLocation(currentLocation);
		} else if(isLocationCloseEnough) {	
			logger.verbose("The locations are close, it is assumed to be a good location");
			toReturn = true;
		} else if(!isLocationCloseEnough) {		// The current location is only a low accuracy location and is not close to the last
			logger.verbose("The locations are NOT close and it is not high accuracy");
			toReturn = handleFarInaccurateLocation(currentLocation, lastLocation);
		}

		return toReturn;

	}

	/**
	 * lastLocation is non-null here. Whatever the verdict, the high accuracy timer is then asked
	 * to fire one hour after the last fix.
	 */
	private boolean handleFarInaccurateLocation(LocationInformation currentLocation, LocationInformation lastLocation) {

		float[] distance = new float[3];
		Location.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(), currentLocation.getLatitude(), currentLocation.getLongitude(), distance);
		long timeDifferential = currentLocation.getEpochTime() - lastLocation.getEpochTime();

		boolean tempToReturn;

		if(currentLocation.getAccuracy() > CONDITIONALLY_ACCEPTABLE_ACCURACY_LIMIT) {
			logger.verbose("invalid, accuracy sucks");
			tempToReturn = false;
		} else if(timeDifferential < MIN_TIME_TO_REPORT_ACCEPTABLE_ACCURACY) {
			logger.verbose("invalid, there is no way you travelled far enough this fast");
			tempToReturn = false;
		} else if(timeDifferential < MAX_TIME_TO_CHECK_SPEED_FOR_ACCEPTABLE_ACCURACY && (distance[0] / timeDifferential) > MAX_SPEED_FOR_ACCEPTABLE_ACCURACY) {
			logger.verbose("invalid, travelled more than 200mph with not accurate location");
			tempToReturn = false;
		} else if (distance[0] > (currentLocation.getAccuracy() * ACCURACY_MULTIPLIER_FOR_MIN_DISTANCE_FOR_ACCEPTABLE_ACCURACY)) {
			logger.verbose("Even with the poor current accuracy, it is accurate and far <i>enough</i> to be valid");
			tempToReturn = true;
		} else {
			logger.verbose("invalid, the accuracy radius is too close to the last location");
			tempToReturn = false;
		}

		// Example: a last fix 20 minutes old gives a 40-minute delay. A timestamp in the future is
		// clamped to 0 so the delay never exceeds an hour. startTimer keeps an existing pending
		// alarm unless the new one is more than a second earlier.
		long timeSinceLastLocation = System.currentTimeMillis() - lastLocation.getEpochTime();
		if(timeSinceLastLocation < 0) timeSinceLastLocation = 0;
		pendingIntentManagerContainer.highAccuracyWaitTimer.startTimer(context, TIME_FOR_HIGH_ACCURACY_TIMER - timeSinceLastLocation);

		return tempToReturn;
	}

	/**
	 * With no history, a fix with accuracy up to 100 is accepted outright, one up to 1200 is
	 * accepted, and a worse one is rejected. Any fix worse than 100 asks for the high accuracy
	 * timer with zero delay.
	 */
	private boolean handleNoPreviousLocation(LocationInformation currentLocationInformation) {
		boolean tempToReturn = false;
		if(currentLocationInformation.getAccuracy() > HIGH_ACCURACY_LIMIT) {
			if(currentLocationInformation.getAccuracy() <= CONDITIONALLY_ACCEPTABLE_ACCURACY_LIMIT) {
				tempToReturn = true;
			}
			pendingIntentManagerContainer.highAccuracyWaitTimer.startTimer(context, 0);
		} else {
			tempToReturn = true;
		}
		return tempToReturn;
	}

	private boolean isLocationFarEnoughAndAccurateEnough(LocationInformation myCurrentLocation, LocationInformation lastKnownLocation) {
		float[] distance = new float[3];
		Location.distanceBetween(myCurrentLocation.getLatitude(), myCurrentLocation.getLongitude(), lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(), distance);
		return (lastKnownLocation.getAccuracy() <= CONDITIONALLY_ACCEPTABLE_ACCURACY_LIMIT && distance[0] > (lastKnownLocation.getAccuracy() * ACCURACY_MULTIPLIER_FOR_MIN_DISTANCE_FOR_ACCEPTABLE_ACCURACY));
	}

	/**
	 * A null side is never equal, so the first stored fix can never be a duplicate. Only
	 * distance[0], the plain distance in meters, is read from the results array.
	 */
	private boolean areLocationsProbablyEqual(LocationInformation loc1, LocationInformation loc2) {

		boolean tempToReturn = false;

		if(loc1 == null || loc2 == null) {
			tempToReturn = false;
		} else {
			float[] distance = new float[3];
			Location.distanceBetween(loc1.getLatitude(), loc1.getLongitude(), loc2.getLatitude(), loc2.getLongitude(), distance);
			tempToReturn = Math.abs(loc1.getEpochTime() - loc2.getEpochTime()) < PRETTY_MUCH_THE_SAME_TIME && distance[0] < PRETTY_MUCH_THE_SAME_DISTANCE;
		}

		return tempToReturn;

	}

	/**
	 * Returns true only for a distance strictly under 50 m; a null side gives false.
	 */
	private boolean areLocationsClose(LocationInformation loc1, LocationInformation loc2) {
		boolean tempToReturn = false;
		if(loc1 == null || loc2 == null) {
			tempToReturn = false;
		} else {
			float[] distance = new float[3];
			Location.distanceBetween(loc1.getLatitude(), loc1.getLongitude(), loc2.getLatitude(), loc2.getLongitude(), distance);
			tempToReturn = distance[0] < CLOSE_ENOUGH_DISTANCE_TO_REPORT_LOCATION;
		}
		return tempToReturn;
	}

	/**
	 * Reports when no location has been reported yet, when the fix is over 200 m from the last
	 * reported one, or when at least 4,500,000 ms have passed since that report.
	 */
	protected void handleLocationReporting(Location currentLocation) {
		LocationInformation lastReportedLocation = LocationDBUtil.getLastReportedNonMediaLocation(context.getContentResolver());

		boolean shouldReport = false;
		if(lastReportedLocation == null) {
			shouldReport = true;
		} else {
			float[] distanceResults = new float[3];
			Location.distanceBetween(
					lastReportedLocation.getLatitude(), lastReportedLocation.getLongitude(),
					currentLocation.getLatitude(), currentLocation.getLongitude(),
					distanceResults);
			float timeDiff = System.currentTimeMillis() - lastReportedLocation.getEpochTime();
			if(distanceResults[0] > MIN_DISTANCE_TO_REPORT_LOCATION || timeDiff >= MIN_TIME_TO_REPORT_LOCATION) {
				shouldReport = true;
			}
		}
		if(shouldReport) {
			// Cancelling first resets the report timer's trigger time, so the next not-yet-due
			// check arms a fresh alarm.
			pendingIntentManagerContainer.reportLocationWaitTimer.cancelTimer(context);
			Intent startServiceIntent = ReportLocationIntentService.newIntentForReportStoredLocations(context);
			context.startService(startServiceIntent);
		} else {

			// We don't report your location, but we still need to set an alarm anyway so we
			// get a chance to check again later.
			long timeToTimerFire = MIN_TIME_TO_REPORT_LOCATION;
			// lastReportedLocation is always non-null in this branch, because null forces a
			// report. Example: a report 1,800,000 ms ago gives 2,700,000 ms. A future timestamp is
			// clamped to 0, giving the full span.
			if(lastReportedLocation != null) {
				long timeDifferenceSinceLastReportedLocation = System.currentTimeMillis() - lastReportedLocation.getEpochTime();
				if(timeDifferenceSinceLastReportedLocation < 0) timeDifferenceSinceLastReportedLocation = 0;
				timeToTimerFire = MIN_TIME_TO_REPORT_LOCATION - timeDifferenceSinceLastReportedLocation;			
			}
			pendingIntentManagerContainer.reportLocationWaitTimer.startTimer(context, timeToTimerFire);
		}
	}
}
