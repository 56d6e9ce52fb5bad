/*
 * Sets up process-wide state when the app starts and hands it out through static getters: the
 * application Context, the API client, the upload machinery, the analytics sender and the activity
 * tracker. onCreate stores the Context first, because the client and the upload store are built
 * from getContext(). The client, the uploader and the uploads executor are created lazily on first
 * use and then reused, and the uploader draws on the other two. A nested handler becomes the
 * default for uncaught exceptions. It logs the crash, marks the app as crashed, starts a bug
 * report and then passes control back to the handler that was in place before.
 */
package com.braberel.android;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.braberel.android.analytics.AnalyticsSender;
import com.braberel.android.analytics.GoogleAnalyticsSender;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.sdk.PoolClient;
import com.braberel.android.sdk.PoolCredentials;
import com.braberel.android.sdk.PoolHttpRequester;
import com.braberel.android.sdk.PoolParser;
import com.braberel.android.sdk.PoolSessionStore;
import com.braberel.android.sdk.PoolUploadStore;
import com.braberel.android.services.intent_service.BugReportIntentService;
import com.braberel.android.util.AnalyticsUtil;
import com.braberel.android.util.AppUtil;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.mediafire.sdk.uploader.MFUploader;
import com.mediafire.sdk.uploader.MediaFireUploadStore;
import com.mediafire.sdk.uploader.PausableExecutor;

import io.fabric.sdk.android.Fabric;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Pool Application that contains functions to interact with MF client, grab the
 * static Context and the analytics sender. Also installs the
 * UncaughtExceptionHandler.
 */
public class PoolApplication extends Application {

    private static final String TAG = PoolApplication.class.getSimpleName();

    public static final String APPLICATION_ID = "YOUR_APPLICATION_ID";
    public static final String API_KEY = "YOUR_API_KEY";

    private static Context sContext;
    private static MFUploader sMediaFireUploader;
    private static PausableExecutor sUploadsExecutor;
    private static PoolClient sMediaFireClient;
    private static AnalyticsSender mAnalyticsSender;
    private static PoolActivityTracker poolActivityTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate()");

        // Initialize Crashlytics through Fabric
        Fabric.with(this, new Crashlytics());

        // Must run before getMediaFireClient, whose credential and session stores are built from
        // getContext(); called earlier, they would receive a null Context.
        sContext = this;
        sMediaFireClient = getMediaFireClient();

        final GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        analytics.getLogger().setLogLevel(0);
        final Tracker googleAnalyticsTracker = analytics.newTracker(R.xml.app_tracker);
        mAnalyticsSender = new GoogleAnalyticsSender(googleAnalyticsTracker);

        poolActivityTracker = new PoolActivityTracker();
        // Registering the tracker lets isApplicationShowing report foreground state; until
        // onCreate gets here, that method returns false.
        registerActivityLifecycleCallbacks(poolActivityTracker);

        AnalyticsUtil.logAppInfo();

        // Install the crash reporting default exception handler
        Thread.setDefaultUncaughtExceptionHandler(new ReportingUncaughtExceptionHandler(this));
    }

    public static boolean isApplicationShowing() {
        if (poolActivityTracker == null) {
            return false;
        }
        return poolActivityTracker.isShowing();
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Reads this package's versionCode; a missing package is turned into an unchecked
     * RuntimeException rather than returned as a value.
     */
    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static AnalyticsSender getAnalyticsSender() {
        return mAnalyticsSender;
    }

    /**
     * Singleton getter for a MFUploader created using the App's context
     * 
     * @return {@link com.mediafire.sdk.uploader.MFUploader}
     */
    public static MFUploader getMediaFireUploader() {
        // Built on the first call from the shared client, a new upload store and the shared
        // executor, then reused.
        if (sMediaFireUploader == null) {
            int chunkSize = 98;
            sMediaFireUploader = new MFUploader(getMediaFireClient(), getMediaFireUploadStore(), getUploadsExecutor(),
                    chunkSize);
        }
        return sMediaFireUploader;
    }

    public static PausableExecutor getUploadsExecutor() {
        if (sUploadsExecutor == null) {
            int poolSize = 3;
            // Core and maximum pool size are both 3 with a 10-second keep-alive, and tasks queue
            // in a LinkedBlockingQueue created without a capacity bound.
            sUploadsExecutor = new PausableExecutor(poolSize, poolSize, 10L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>());
        }
        return sUploadsExecutor;
    }

    private static MediaFireUploadStore getMediaFireUploadStore() {
        // Returns a new store on every call; getMediaFireUploader calls it only once, when it
        // creates the uploader.
        return new PoolUploadStore(PoolApplication.getContext());
    }

    public static PoolClient getMediaFireClient() {
        if (sMediaFireClient == null) {
            // Assembled once with the application id, the key, API version 1.5 and the app's own
            // credential, session, parser and HTTP classes; the built client is cast to
            // PoolClient.
            PoolClient.Builder builder = new PoolClient.Builder(APPLICATION_ID, API_KEY);
            builder.apiVersion("1.5");
            builder.credentialStore(new PoolCredentials(getContext()));
            builder.sessionStore(new PoolSessionStore(getContext()));
            builder.parser(new PoolParser());
            builder.httpRequester(new PoolHttpRequester());
            sMediaFireClient = (PoolClient) builder.build();
        }
        return sMediaFireClient;
    }

    /**
     * Exception handler that will catch any crashes in our application. Logs
     * the crash and sends a bug report with the thread and stack trace.
     */
    private static class ReportingUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

        private final AppLogger logger = new AppLogger(getClass().getSimpleName());

        private Thread.UncaughtExceptionHandler mOldHandler;
        private Context context;

        ReportingUncaughtExceptionHandler(Context context) {
            this.context = context;
            // Captured at construction, before onCreate installs this handler, so it holds the
            // handler that was the default until then.
            this.mOldHandler = Thread.getDefaultUncaughtExceptionHandler();
        }

        /**
         * Logs exception, updates the crash status, and then sends off a bug
         * report before reverting to the old handler.
         * 
         * @param thread
         *            Thread that had an uncaught exception occur
         */
        @Override
        public void uncaughtException(Thread thread, Throwable exception) {
            // Logs first, then marks the crash and starts the bug report, and only after that
            // hands over to the earlier handler, exiting with status 2 when there was none.
            logger.error("uncaughtException: " + getErrorDescription(thread, exception));

            AppUtil.setAppCrashed(true);
            sendBugReport(thread, exception);

            if (mOldHandler != null) {
                mOldHandler.uncaughtException(thread, exception);
            } else {
                System.exit(2);
            }
        }

        /**
         * Builds a poolError with general crash description and then starts the
         * BugReportIntentService with the poolError information.
         * 
         * @param thread
         *            Thread that had an uncaught exception occur
         */
        private void sendBugReport(Thread thread, Throwable exception) {
            // Without a Context no bug report is sent; the short description is the exception
            // message, and the full one adds the thread and the stack trace.
            if (context != null) {
                String shortDescription = exception.getMessage();
                String errorDescription = getErrorDescription(thread, exception);

                // GENERAL_CRASH_CAUGHT makes PoolError prefix the short description with [CRASH].
                PoolError.Error error = PoolError.Error.GENERAL_CRASH_CAUGHT;

                PoolError poolError = new PoolError(shortDescription, errorDescription, error);
                BugReportIntentService.startActionBugReport(context, poolError);

            }
        }

        /**
         * Writes the thread, then the exception's toString and its stack trace, into one
         * StringWriter; each part falls back to a fixed note when its argument is null.
         */
        private String getErrorDescription(Thread thread, Throwable exception) {
            StringWriter errorDescription = new StringWriter();

            if (thread != null) {
                errorDescription.append("Thread: " + thread.toString() + "\n");
            } else {
                errorDescription.append("Thread is null");
            }

            if (exception != null) {
                errorDescription.append("Exception: " + exception.toString() + "\n");
                errorDescription.append("Stack Track: \n");
                exception.printStackTrace(new PrintWriter(errorDescription));
            } else {
                errorDescription.append("Exception is null");
            }

            return errorDescription.toString();
        }
    }

}
