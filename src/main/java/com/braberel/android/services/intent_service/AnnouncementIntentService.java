/*
 * Handles four announcement actions on the intent service's worker thread, each built by one of
 * the static factory methods: an announcement list, a location change, device unplugged and device
 * unlocked. Every action is passed to AnnouncementController. The list action also schedules an
 * alarm from the first announcement's state. The list, unplugged and unlocked actions then
 * complete their wakeful intent on the receiver class that matches them, while the location action
 * completes none.
 */
package com.braberel.android.services.intent_service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.braberel.android.broadcast_receivers.OutgoingAnnoucementReceiver;
import com.braberel.android.broadcast_receivers.UserAwakeBroadcastReceiver;
import com.braberel.android.database.account.Announcement;
import com.braberel.android.database.account.LocationInformation;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.notifications.announcements.AnnouncementController;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p/>
 */
public class AnnouncementIntentService extends IntentService {

	private final AppLogger logger = new AppLogger(this.getClass().getSimpleName());

	private static final String ACTION_HANDLE_ANNOUNCEMENT_LIST = "com.braberel.android.services.action.ACTION_HANDLE_ANNOUNCEMENT_LIST";

	private static final String ACTION_HANDLE_LOCATION_CHANGE = "com.braberel.android.services.action.ACTION_HANDLE_LOCATION_CHANGE";
	private static final String EXTRA_LOCATION_INFORMATION = "com.braberel.android.services.extra.EXTRA_LOCATION_INFORMATION";

	private static final String ACTION_HANDLE_DEVICE_UNPLUGGED = "com.braberel.android.services.action.ACTION_HANDLE_DEVICE_UNPLUGGED";
	private static final String ACTION_HANDLE_DEVICE_UNLOCKED = "com.braberel.android.services.action.ACTION_HANDLE_DEVICE_UNLOCKED";

	private static final String EXTRA_ANNOUNCEMNT_LIST = "com.braberel.android.services.extra.EXTRA_ANNOUNCEMNT_LIST";

	public AnnouncementIntentService() {
		super("AnnouncementIntentService");
	}

	/**
	 * An intent to handle notifications for a list of announcements
	 */
	public static Intent newIntentForAnnouncementList(Context context, ArrayList<Announcement> resultsList) {
		Intent result = new Intent(context, AnnouncementIntentService.class);
		result.setAction(ACTION_HANDLE_ANNOUNCEMENT_LIST);
		// putParcelableArrayListExtra accepts only a list of Parcelable items, so the
		// announcements travel parceled and are read back with getParcelableArrayListExtra.
		result.putParcelableArrayListExtra(EXTRA_ANNOUNCEMNT_LIST, resultsList);
		return result;
	}

	public static Intent newIntentForLocationChange(Context context, LocationInformation location) {
		Intent result = new Intent(context, AnnouncementIntentService.class);
		result.setAction(ACTION_HANDLE_LOCATION_CHANGE);
		// Read back with getParcelableExtra, so the location travels as a Parcelable.
		result.putExtra(EXTRA_LOCATION_INFORMATION, location);
		return result;
	}

	public static Intent newIntentForDeviceUnplugged(Context context) {
		Intent result = new Intent(context, AnnouncementIntentService.class);
		result.setAction(ACTION_HANDLE_DEVICE_UNPLUGGED);
		return result;
	}

	public static Intent newIntentForDeviceUnlocked(Context context) {
		Intent result = new Intent(context, AnnouncementIntentService.class);
		result.setAction(ACTION_HANDLE_DEVICE_UNLOCKED);
		return result;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		logger.debug("onHandleIntent");

		// An action that matches no case falls through without any handling.
		switch (intent.getAction()) {
			case ACTION_HANDLE_ANNOUNCEMENT_LIST: {
				final List<Announcement> announcementList = intent.getParcelableArrayListExtra(EXTRA_ANNOUNCEMNT_LIST);

				handleAnnouncementList(announcementList);

				// This is reached after the list is handled, including when the list was null or
				// empty and only a log line was written.
				OutgoingAnnoucementReceiver.completeWakefulIntent(intent);
				break;
			}
			case ACTION_HANDLE_LOCATION_CHANGE: {
				final LocationInformation location = intent.getParcelableExtra(EXTRA_LOCATION_INFORMATION);

				handleLocationChange(location);
				break;
			}
			case ACTION_HANDLE_DEVICE_UNPLUGGED: {
				AnnouncementController.handleDeviceUnplugged(getApplicationContext());
				// The unplugged and unlocked actions both complete through
				// UserAwakeBroadcastReceiver, not the announcement receiver.
				UserAwakeBroadcastReceiver.completeWakefulIntent(intent);
				break;
			}
			case ACTION_HANDLE_DEVICE_UNLOCKED: {
				AnnouncementController.handleDeviceUnlocked(getApplicationContext());
				UserAwakeBroadcastReceiver.completeWakefulIntent(intent);
				break;
			}
		}
	}

	/**
	 * The announcements are handled in list order by one shared controller.
	 */
	private void handleAnnouncementList(List<Announcement> announcementList) {
		if (announcementList != null && !announcementList.isEmpty()) {
			logger.debug("onHandleIntent [announcementList: " + announcementList + "]");

			AnnouncementController announcementController = new AnnouncementController(getApplicationContext());
			for (Announcement announcement : announcementList) {
				announcementController.handleAnnouncement(announcement);
			}

			// Only the state of the first announcement decides the alarm; the states of the later
			// entries are not read here.
			OutgoingAnnoucementReceiver.startAlarmForAnnouncementState(getApplicationContext(), announcementList.get(0).getState());
		} else {
			logger.debug("handleAnnouncementList empty");
		}
	}

	private void handleLocationChange(LocationInformation locationInformation) {
		// A new controller is created on each call, so nothing carries over between location
		// changes.
		AnnouncementController announcementController = new AnnouncementController(getApplicationContext());
		announcementController.handleLocationChange(locationInformation);
	}
}
