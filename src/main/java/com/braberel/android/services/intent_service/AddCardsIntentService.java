/*
 * Brings the app's stored media and clusters into line with the device's external image store and
 * turns new images into grouped cards, on the intent service's worker thread. One action drives
 * each run. It broadcasts a start and loads the media-store images. It then removes stored media
 * whose cluster row is gone or whose image the card creator reports deleted, groups and saves new
 * images, and deletes clusters that no longer hold any media before broadcasting the finish. While
 * clusters are saved, provider change notifications are spaced on a growing interval, and a
 * shared-preference flag records whether clustering has finished once.
 */
package com.braberel.android.services.intent_service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.format.DateUtils;

import com.crashlytics.android.Crashlytics;
import com.braberel.android.PoolApplication;
import com.braberel.android.broadcast_receivers.AddCardsBroadcastReceiver;
import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.database.account.LocationInformation;
import com.braberel.android.database.external.MediaStoreImage;
import com.braberel.android.grouping.CardCreator;
import com.braberel.android.grouping.CardMerger;
import com.braberel.android.grouping.ClusterContainer;
import com.braberel.android.grouping.KMeansGrouping;
import com.braberel.android.grouping.MediaContainer;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.notifications.announcements.AnnouncementController;
import com.braberel.android.notifications.announcements.AnnouncementHelper;
import com.braberel.android.util.AppSharedPreferencesUtil;
import com.braberel.android.util.CursorUtil;
import com.braberel.android.util.database_query.ClusterDBUtil;
import com.braberel.android.util.database_query.MediaDBUtil;
import com.mediafire.sdk.MediaFireHasher;

import java.util.ArrayList;
import java.util.List;

public class AddCardsIntentService extends IntentService {

    private static final String TAG = AddCardsIntentService.class.getSimpleName();

	/**
	 * Passed to the card creator as its per-cluster media limit.
	 */
	private static final int MAX_MEDIA_FOR_CLUSTER = 20;

	/**
	 * This is the first gap between cluster notifications while saving. Each notification
	 * multiplies it by the multiplier below, so the long value goes 5000 ms, 7500 ms, 11250 ms,
	 * 16875 ms.
	 */
	private final long TIME_BETWEEN_NOTIFY = 5 * DateUtils.SECOND_IN_MILLIS;
	private final float TIME_BETWEEN_NOTIFY_MULTIPLIER = 1.5f;

	private AppLogger logger = new AppLogger(TAG);

    public static final String ACTION_ADD_CARDS = "com.braberel.android.services.intent_service.action.ADD_CARDS";

    public AddCardsIntentService() {
        super("AddCardsIntentService");
    }

    /**
     * Starts this service to add cards for the images in the media store. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionAddCards(Context context) {
        Intent intent = new Intent(context, AddCardsIntentService.class);
        intent.setAction(ACTION_ADD_CARDS);
        context.startService(intent);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // A null intent or any other action is ignored, and neither broadcast is sent.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_ADD_CARDS.equals(action)) {
	            AddCardsBroadcastReceiver.sendBroadcastStarted(getApplicationContext());
	            List<MediaStoreImage> mediaStoreImages = getMediaStoreImages();
	            addCardsWithMediaStoreItems(mediaStoreImages);

	            // This runs after card creation, so clusters left without media by the deletions
	            // and regrouping above are removed before listeners hear the run has finished.
	            clearClustersWithNoMedia();
	            AddCardsBroadcastReceiver.sendBroadcastFinished(getApplicationContext());
            }
        }
    }

	/**
	 * Queries every external image newest first by date taken, skipping paths inside either
	 * download directory, and wraps each row. A null cursor or zero rows gives an empty list.
	 */
	private List<MediaStoreImage> getMediaStoreImages() {
		// This is the uri for the phones media store of external images
		Uri mediaStoreURI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		// The % wildcards let NOT LIKE match the directory name anywhere in the stored file path,
		// not just as a prefix.
		String removeFromPath1 = "%" + DownloadIntentService.DOWNLOAD_DIRECTORY + "%";
		String removeFromPath2 = "%" + DownloadIntentService.OLD_DOWNLOAD_DIRECTORY + "%";
		// Exclude images inside the app's own download directories
		String excludeFilter = MediaStore.Images.ImageColumns.DATA + " NOT LIKE '" + removeFromPath1 + "' AND "
				+ MediaStore.Images.ImageColumns.DATA + " NOT LIKE '" + removeFromPath2 + "'";
		String orderBy = MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC";

		Cursor mediaStoreCursor = getContentResolver().query(mediaStoreURI, CardCreator.NEEDED_MEDIA_STORE_IMAGE_COLUMNS, excludeFilter,
											null, orderBy);

		List<MediaStoreImage> mediaStoreImageList = new ArrayList<>();
		if (mediaStoreCursor != null && mediaStoreCursor.moveToFirst()) {
			do {
				mediaStoreImageList.add(new MediaStoreImage(mediaStoreCursor));
			}
			while (mediaStoreCursor.moveToNext());
		}
		CursorUtil.closeCursor(mediaStoreCursor);
		return mediaStoreImageList;
	}

	/**
	 * Each pruning step re-fetches the stored media after deleting rows, so that later steps and
	 * the grouping only see rows that still exist.
	 */
	private void addCardsWithMediaStoreItems(List<MediaStoreImage> mediaStoreItems) {

		long startTime = SystemClock.elapsedRealtime();

		List<MediaContainer> storedMedia = MediaContainer.fetchAll(getContentResolver());
		// Re-fetching here means later steps, starting with the deleted-image check, work only
		// with media whose cluster still exists.
		if (deleteMediaWithMissingClusterId(storedMedia)) {
			storedMedia = MediaContainer.fetchAll(getContentResolver());
		}

		List<ClusterContainer> storedClusters = ClusterContainer.fetchAll(getContentResolver());

		CardCreator cardCreator = new CardCreator(mediaStoreItems, storedMedia,
				new CardMerger(),
				new KMeansGrouping(),
				getResources());
		cardCreator.setMaxMediaForCluster(MAX_MEDIA_FOR_CLUSTER);

		long initialCreationFinishedTime = SystemClock.elapsedRealtime();

		logger.debug("CardCreator created");

		// The deleted media are removed from storage, and the list is then re-fetched so new-image
		// detection and grouping work on the pruned rows.
		List<MediaContainer> deletedImages = cardCreator.getDeletedImages(storedMedia);

		logger.debug("[deletedImages.size(): " + deletedImages.size() + "]");
		if (!deletedImages.isEmpty()) {
			CardCreator.removeDeletedImages(deletedImages);
			storedMedia = MediaContainer.fetchAll(getContentResolver());
		}

		long deletionFinishedTime = SystemClock.elapsedRealtime();

		List<MediaContainer> newImages = cardCreator.getNewImages(storedMedia);

		logger.debug("[newImages.size(): " + newImages.size() + "]");

		// Defaults to true until it is first written. With no new images both flags are cleared at
		// once. Otherwise the clustering flag is cleared inside the save loop at its last cluster,
		// so if grouping returns no clusters it stays true.
		boolean firstRun = AppSharedPreferencesUtil.getBoolean("key_boolean_clustering_first_run", true);

		if (newImages.size() == 0) {
			if (firstRun) {
				AppSharedPreferencesUtil.putBoolean("key_boolean_clustering_first_run", false);

				AppSharedPreferencesUtil.putBoolean("key_boolean_suggestion_first_run", false);
			}
		}
		else {
			// Locations are stored, and the report service is started, before grouping begins.
			reportLocationForImages(newImages);

			long reportLocationFinishedTime = SystemClock.elapsedRealtime();

			List<ClusterContainer> newOrUpdatedClusters = cardCreator.groupImagesAndMergeIntoDatabase(storedMedia, storedClusters);

			long groupingFinishedTime = SystemClock.elapsedRealtime();

			updateAndSaveCardsAndImages(newOrUpdatedClusters, cardCreator, firstRun);

			long finishedTime = SystemClock.elapsedRealtime();

			// Each phase is the gap between two successive elapsedRealtime marks, for example
			// delete time = deletionFinishedTime − initialCreationFinishedTime.
			logger
			.info("[total time: " + (finishedTime - startTime) + "]" + "[init time: " + (initialCreationFinishedTime - startTime) + "]["
					+ "delete time: " + (deletionFinishedTime - initialCreationFinishedTime) + "]" + "["
					+ "report location time: " + (reportLocationFinishedTime - deletionFinishedTime) + "]" + "["
					+ "refresh data time: " + (groupingFinishedTime - reportLocationFinishedTime) + "]" + "["
					+ "save time: " + (finishedTime - groupingFinishedTime) + "]" );
		}
	}

	/**
	 * Removes stored media that point at cluster ids absent from the cluster table, and logs a
	 * non-fatal event. Example: clusters {1, 2} and media cluster ids {1, 3} give missing [3], so
	 * every stored media row in cluster 3 is removed and true is returned.
	 */
	private boolean deleteMediaWithMissingClusterId(List<MediaContainer> storedMedia) {
		List<Long> allClusterIds = ClusterDBUtil.getAllIds(getContentResolver());

		List<Long> missingClusterIdList = getMissingClusterIdsInMedia(allClusterIds);
		List<MediaContainer> mediaToBeDeleted = new ArrayList<>();

		for (MediaContainer storedMediaContainer : storedMedia) {
			if (missingClusterIdList.contains(storedMediaContainer.getMedia().getClusterId())) {
				mediaToBeDeleted.add(storedMediaContainer);
			}
		}
		if (!mediaToBeDeleted.isEmpty()) {
			logger.debug("badClusterIdList: " + missingClusterIdList);
			Crashlytics.logException(new Throwable("Bad clusters [number: " + missingClusterIdList.size() + "]"));
			CardCreator.removeDeletedImages(mediaToBeDeleted);
		}

		return !mediaToBeDeleted.isEmpty();
	}

	/**
	 * Returns the distinct cluster ids used by media that are not in the given list. List.contains
	 * makes this a linear scan for each id.
	 */
	private List<Long> getMissingClusterIdsInMedia(List<Long> storedClustersIds) {
		List<Long> clusterIdInMediaList = MediaDBUtil.getDistinctListOfClusterIdsInMedia(getContentResolver());

		List<Long> missingClusterIdList = new ArrayList<>();
		for (Long mediasClusterId : clusterIdInMediaList) {
			if (!storedClustersIds.contains(mediasClusterId)) {
				missingClusterIdList.add(mediasClusterId);
			}
		}
		return missingClusterIdList;
	}

	/**
	 * Takes the set difference of all cluster ids minus those referenced by media. Example:
	 * clusters [1, 2, 4] with media in {1, 2} leaves [4] for deletion. removeAll changes the list
	 * returned by getAllIds in place.
	 */
	private void clearClustersWithNoMedia() {
		List<Long> clusterIdInMediaList = MediaDBUtil.getDistinctListOfClusterIdsInMedia(getContentResolver());
		List<Long> allClusterIds = ClusterDBUtil.getAllIds(getContentResolver());

		allClusterIds.removeAll(clusterIdInMediaList);

		if (!allClusterIds.isEmpty()) {
			logger.debug("orphanedClusterIds: " + allClusterIds);
			Crashlytics.logException(new Throwable("Orphaned clusters [number: " + allClusterIds.size() + "]"));

			CardCreator.deleteClusterIdList(allClusterIds, getContentResolver());
		}
	}

	private void updateAndSaveCardsAndImages(List<ClusterContainer> newOrUpdatedClusters, CardCreator cardCreator, boolean firstRun) {
		// Passed to every save. It becomes false at the first notification below, so every cluster
		// saved after that receives false.
		boolean notifyProviderAtEnd = true;

		AnnouncementController announcementController = new AnnouncementController(getApplicationContext(),
				new AnnouncementHelper(getContentResolver(), getResources()));

		long timeBetweenNotify = TIME_BETWEEN_NOTIFY;
		long notifyTime = SystemClock.elapsedRealtime() + timeBetweenNotify;
		int newOrUpdatedClusterAmount = newOrUpdatedClusters.size();
		for (int i = 0; i < newOrUpdatedClusterAmount; i++) {
			ClusterContainer clusterContainer = newOrUpdatedClusters.get(i);
			// The first-run flag is cleared just before the last cluster is saved.
			if (i == newOrUpdatedClusterAmount - 1 && firstRun) {
				AppSharedPreferencesUtil.putBoolean("key_boolean_clustering_first_run", false);
			}

			MediaFireHasher hasher = PoolApplication.getMediaFireClient().getHasher();

			cardCreator.updateAndSaveCardAndImages(clusterContainer, hasher, notifyProviderAtEnd);

			// A notification fires when the window has elapsed, and always on the last cluster.
			// Example: if each save takes 2 s, it fires after the third save at 6 s. The next
			// deadline is then 6 + 7.5 = 13.5 s, which the seventh save reaches at 14 s.
			if (SystemClock.elapsedRealtime() >= notifyTime
					|| i == newOrUpdatedClusterAmount - 1) {
				notifyProviderAtEnd = false;

				// Immediately perform calculations on new junctures
				HandleJuncturesIntentService.startActionFetchJunctures(getApplicationContext());

				getContentResolver().notifyChange(AccountProvider.URI_CLUSTERS, null);
				timeBetweenNotify *= TIME_BETWEEN_NOTIFY_MULTIPLIER;
				notifyTime = SystemClock.elapsedRealtime() + timeBetweenNotify;
			}

			// Announcements are set up for every cluster, after that cluster is saved.
			announcementController.setupAnnouncementsForCluster(clusterContainer.getCluster());
		}
	}

	/**
	 * Inserts each non-null location with its report-sent mark cleared, and only logs a warning
	 * when the insert returns false. The report service is started even when nothing was inserted.
	 */
	private void reportLocationForImages(List<MediaContainer> imageList) {
		logger.verbose("reportLocationForImages()");
		for (MediaContainer imageInformation : imageList) {

			LocationInformation locationInformation = imageInformation.getLocationInformation();

			if (locationInformation != null) {

				locationInformation.setReportSent(false);
				boolean newLocationInformation = locationInformation.insertSync(PoolApplication.getContext().getContentResolver(),
						AccountProvider.URI_LOCATIONS);

				if (!newLocationInformation) {
					logger.warning("reportLocationForImages - locationInformation insert failed [locationInformation: "
							+ locationInformation + "]");
				}
			}
		}

		Intent intent = ReportLocationIntentService.newIntentForReportStoredLocations(PoolApplication.getContext());
		PoolApplication.getContext().startService(intent);
	}


}
