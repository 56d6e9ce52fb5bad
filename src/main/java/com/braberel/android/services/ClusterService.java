package com.braberel.android.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;

import com.braberel.android.database.external.MediaStoreImage;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.services.intent_service.AddCardsIntentService;

import java.util.ArrayList;

/**
 * Watches external MediaStore images and starts AddCardsIntentService when they change. The first
 * change after creation runs at once, and later changes are debounced.
 */
public class ClusterService extends Service implements DelayRunnable.Callback {
    private static final String ACTION_APP_LOAD_START_SERVICE =
            "com.braberel.android.services.action.ACTION_APP_LOAD_START_SERVICE";
    private static final String ACTION_REBOOT_START_SERVICE =
            "com.braberel.android.services.action.ACTION_REBOOT_START_SERVICE";

    /**
     * Debounce window in milliseconds: 10 * 1000 = 10 s of quiet after the last change before
     * cards are added again.
     */
    private static final long TIME_BEFORE_CLUSTER_CREATION = 10 * 1000;
    private static final int MEDIASTORE_LOADER_ID = 0;

    private final AppLogger logger = new AppLogger(getClass().getSimpleName());

    private boolean syncLoadNextCursor;
    private DelayRunnable delayRunnable;
    private MyContentObserver contentObserver;

    public static void startActionStartService(Context context) {
        Intent intent = new Intent(context, ClusterService.class);
        intent.setAction(ACTION_APP_LOAD_START_SERVICE);
        context.startService(intent);
    }

    public static void startActionStartServiceFromReboot(Context context) {
        Intent intent = new Intent(context, ClusterService.class);
        intent.setAction(ACTION_REBOOT_START_SERVICE);
        context.startService(intent);
    }

    public static void stopService(Context context) {
        Intent intent = new Intent(context, ClusterService.class);
        context.stopService(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (contentObserver != null) {
            getContentResolver().unregisterContentObserver(contentObserver);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        logger.debug("onCreate()");

        // Lets the first change after onCreate skip the debounce; onLoadComplete clears it, so it
        // applies only once per service instance.
        syncLoadNextCursor = true;

        contentObserver = new MyContentObserver();
        // With notifyForDescendants true, changes to single image URIs under the collection also
        // reach onChange.
        getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.debug("onStartCommand() intent: " + intent + ", flags: " + flags + ", startId: " + startId);
        if (intent != null) {
            final String action = intent.getAction();
            // The reboot action only starts the service so the observer gets registered; only the
            // app-load action adds cards right away.
            if (ACTION_APP_LOAD_START_SERVICE.equals(action)) {
                loadCurrentCursor();
            }
        }
        return START_REDELIVER_INTENT; // service should be asked to restart
    }

    private void loadCurrentCursor() {
        // start intent service to update cards
        AddCardsIntentService.startActionAddCards(this);
    }

    /**
     * Runs on every observer change. Each call cancels the pending delay and starts a new one. For
     * example, changes at 0 s, 4 s and 7 s add cards once, at about 17 s.
     */
    public void onLoadComplete() {
        if (delayRunnable != null) {
            delayRunnable.cancel();
        }
        if (syncLoadNextCursor) {
            syncLoadNextCursor = false;
            AddCardsIntentService.startActionAddCards(ClusterService.this);
        } else {
            // debounce further changes before adding cards again
            delayRunnable = new DelayRunnable(TIME_BEFORE_CLUSTER_CREATION, this);
            delayRunnable.start();
        }
    }

    @Override
    public void onComplete(boolean cancelled) {
        logger.verbose("onComplete [cancelled: " + cancelled + "]");
        // A cancelled delay was superseded by a newer change, so it adds nothing.
        if (!cancelled) {
            // delay elapsed, start the intent service
            AddCardsIntentService.startActionAddCards(ClusterService.this);
        }
    }

    private class PrepareGroupingRunnable implements Runnable {

        private Cursor cursor;
        private Context context;
        private boolean cancelled;

        private Thread thread;

        private PrepareGroupingRunnable(Cursor cursor, Context context) {
            this.cursor = cursor;
            this.context = context;
        }

        void start() {
            cancelled = false;
            thread = new Thread(this);
            thread.start();
        }

        void cancel() {
            if (!cancelled) {
                if (thread != null) {
                    thread.interrupt();
                    cancelled = true;
                }
            }
        }

        @Override
        public void run() {
            if (cursor == null) {
                logger.debug("PrepareGroupingRunnable | cursor null, returning");
                return;
            }

            ArrayList<MediaStoreImage> mediaCreationList = new ArrayList<>();
            if (cursor.moveToFirst()) {
                // Cancellation is checked between rows, so a cancel stops after the current row
                // and the partial list is never sent.
                do {
                    MediaStoreImage mediaStoreItem = new MediaStoreImage(cursor);
                    mediaCreationList.add(mediaStoreItem);
                } while (!cancelled && cursor.moveToNext());
            }

            if (!cancelled) {
                delayRunnable = null;
                logger.verbose("startActionAddCards");
                AddCardsIntentService.startActionAddCards(context);
            }
        }
    }

    private class MyContentObserver extends ContentObserver {

        public MyContentObserver() {
            // The Handler binds to the looper of the creating thread, which is where onChange is
            // delivered.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            logger.debug("onChange()");
            onLoadComplete();
        }
    }
}
