package com.braberel.android.location;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

import com.braberel.android.logging.AppLogger;

/**
 * The purpose of this class is to centralize management of the Android AlarmManager. Its entire purpose
 * is so that code calling this manager does not have to pass in and manage PendingIntents.
 */
public class PendingIntentScheduler {
	
	/**
	 * Each scheduler wraps one PendingIntent and remembers the elapsed-realtime trigger of its
	 * last alarm, so callers only pass a delay.
	 */
	private final AppLogger logger = new AppLogger(getClass().getSimpleName());
	
	/**
	 * An armed alarm is replaced only if the new one fires more than this many milliseconds
	 * earlier.
	 */
	private static final long MIN_TIME_DIFFERENFCE_FOR_TIMER_REPLACEMENT = 1000;
	private PendingIntent pendingIntent;
	private long currentTriggerTime;
	public PendingIntentScheduler(PendingIntent pendingIntent) {
		this.pendingIntent = pendingIntent;
	}
	
	/**
	 * Start a timer to trigger the pending intent managed by this object
	 * @param timeDelayInMillis	- the amount of time to wait before firing the event
	 */
	public void startTimer(Context context, long timeDelayInMillis) {
		long elapsedTriggerTime = SystemClock.elapsedRealtime() + timeDelayInMillis;
		boolean updateAlarm = false;
		// True when no alarm is armed (0 after construction or cancelTimer) or the last one has
		// already fired.
		if(currentTriggerTime <= SystemClock.elapsedRealtime()) {
			updateAlarm = true;
		} else if((elapsedTriggerTime + MIN_TIME_DIFFERENFCE_FOR_TIMER_REPLACEMENT) < currentTriggerTime) {
			updateAlarm = true;
		} else {
			logger.verbose("not setting alarm [ currentTriggerTime: " + currentTriggerTime + "][elapsedTriggerTime: " + elapsedTriggerTime + "]");
		}
		if(updateAlarm) {
			logger.verbose("setting alarm");
			currentTriggerTime = elapsedTriggerTime;
			AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			// Uses elapsed realtime so wall-clock changes do not move the alarm, and wakes the
			// device when it fires.
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsedTriggerTime, pendingIntent);
		}
	}
	
	/**
	 * Cancels the timer and sets its last timer value to 0. This allows
	 * subsequent calls to the startTimer method to proceed as if the timer
	 * at the time of the call was the distant past and the AlarmManager had 
	 * fired.
	 */
	void cancelTimer(Context context) {
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		currentTriggerTime = 0;
	}
	
}
