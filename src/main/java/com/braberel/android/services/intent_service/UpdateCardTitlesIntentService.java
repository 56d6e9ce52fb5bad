/*
 * Fills in titles and subtitles for clusters stored without a title, but only while the network is
 * connected. For each untitled cluster that has a valid stored location, a CardLocationGenerator
 * built from the cluster and that location updates the cluster's title. A second pass then writes
 * back each cluster whose title is no longer null or empty. startActionUpdateCardTitles queues the
 * work, and IntentService runs each request on its worker thread.
 */
package com.braberel.android.services.intent_service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.database.account.Cluster;
import com.braberel.android.database.account.LocationInformation;
import com.braberel.android.grouping.CardLocationGenerator;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.util.NetworkUtil;
import com.braberel.android.util.database_query.ClusterDBUtil;
import com.braberel.android.util.database_query.LocationDBUtil;

import java.util.Iterator;
import java.util.List;

/**
 * Service that sets titles & subtitles of {@link com.braberel.android.database.account.Cluster} items
 * in the database. Simply call {@link #startActionUpdateCardTitles(android.content.Context)} to start.
 * See {@link com.braberel.android.grouping.CardLocationGenerator}.
 */
public class UpdateCardTitlesIntentService extends IntentService {
    private static final String TAG = UpdateCardTitlesIntentService.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    private static final String ACTION_UPDATE_CARD_TITLES = "com.braberel.android.services.action.ACTION_UPDATE_CARD_TITLES";

    public UpdateCardTitlesIntentService() {
        super("UpdateCardTitlesIntentService");
    }

    /**
     * Starts this service to update the titles of cards. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionUpdateCardTitles(Context context) {
        Intent intent = new Intent(context, UpdateCardTitlesIntentService.class);
        intent.setAction(ACTION_UPDATE_CARD_TITLES);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        logger.debug("onHandleIntent()");
        if (intent != null) {
            final String action = intent.getAction();
            logger.debug("onHandleIntent() received action: " + action);
            if (ACTION_UPDATE_CARD_TITLES.equals(action)) {
                handleUpdateCardTitles();
            }
        } else {
            logger.debug("intent null, service finished");
        }
    }

    private void handleUpdateCardTitles() {
        // With no network the method returns without touching the database, and nothing records
        // the skip, so the titles are only filled in if the service is started again.
        if (NetworkUtil.isNetworkConnected()) {
            List<Cluster> cardsToUpdate = ClusterDBUtil.getClustersWithoutTitles(this.getContentResolver());
            Iterator<Cluster> clusterIterator = cardsToUpdate.iterator();
            while (clusterIterator.hasNext()) {
                Cluster card = clusterIterator.next();
                LocationInformation locationInformation = LocationDBUtil.getValidLocationForClusterId(card.getId(), this.getContentResolver());
                // A cluster with no valid location is left unchanged and stays untitled.
                if (locationInformation != null) {
                    CardLocationGenerator cardLocationGenerator = new CardLocationGenerator(card, locationInformation);
                    cardLocationGenerator.updateTitleOfCard();
                }
            }

            // update database on separate iterator, do not mess up
            clusterIterator = cardsToUpdate.iterator();
            // This loop runs only after all generator calls have finished, so updateSync is issued
            // just for clusters whose title came out non-empty; clusters still without a title
            // leave their rows untouched.
            while (clusterIterator.hasNext()) {
                Cluster card = clusterIterator.next();
                if (!(card.getTitle() == null || card.getTitle().isEmpty())) {
                    card.updateSync(this.getContentResolver(), AccountProvider.URI_CLUSTERS);
                }
            }
        }
    }
}
