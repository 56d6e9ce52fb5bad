package com.braberel.android.async_tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.braberel.android.PoolApplication;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.util.AppSharedPreferencesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Background asynctask for gcm registration
 */
public class RegisterGcmTask extends AsyncTask<String, Void, String> {
    private static final String TAG = RegisterGcmTask.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    private final Context mContext;
    /**
     * Not final because doInBackground fills it in lazily when null was passed in.
     */
    private GoogleCloudMessaging mGoogleCloudMessaging;
    private final Callback mCallback;

    public RegisterGcmTask(final Context context, final GoogleCloudMessaging googleCloudMessaging, final Callback callback) {
        mContext = context;
        mGoogleCloudMessaging = googleCloudMessaging;
        mCallback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        logger.debug("onGcmRegistrationStarted");
    }

    @Override
    protected String doInBackground(final String... params) {
        // Returns either the registration id or a string starting with "Error". onPostExecute
        // tells the two apart by that prefix.
        String msg;
        String regid;
        try {
            if (mGoogleCloudMessaging == null) {
                mGoogleCloudMessaging = GoogleCloudMessaging.getInstance(mContext);
            }
            // The params are the sender ids handed to GoogleCloudMessaging.register.
            regid = mGoogleCloudMessaging.register(params);
            msg = regid;

            // Blocks this background thread for about two seconds before the id is stored.
            sendRegistrationIdToBackend();

            // Persist the regID - no need to register again.
            storeRegistrationId(mContext, regid);
        } catch (IOException ex) {
            msg = "Error :" + ex.getMessage();
        }
        return msg;
    }

    @Override
    protected void onPostExecute(final String msg) {
        super.onPostExecute(msg);

        // callback
        if (mCallback != null) {
            // if gcm registration fails, only warn
            if(msg.startsWith("Error")){
                // The callback is never told about a failure. Because this log call sits inside
                // the callback check, a failure with a null callback is not logged either.
                logger.error("GcmRegistrationFailed: "+ msg);
            }else{
                // gcm success
                mCallback.onGcmRegistrationFinished(msg);
            }
        }
    }

    private void sendRegistrationIdToBackend() {
        try {
            Thread.sleep(2 * 1000); // sleep for 2 sec.
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag that catching InterruptedException cleared, so later
            // code on this thread can still see it.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    private void storeRegistrationId(final Context context, final String regId) {
        // The version is saved with the id so that a later app version can detect a registration
        // made under an older one.
        final int appVersion = PoolApplication.getAppVersion(context);
        logger.info("Saving regId on app version " + appVersion);
        AppSharedPreferencesUtil.putString(
                "key_string_gcm_registration_id", regId
        );
        // store the app version as well
        // when it gets updated, we may need to reregister
        AppSharedPreferencesUtil.putInt(
                "key_int_gcm_app_version", appVersion
        );
    }

    /**
     * Background gcm alert so calling activity knows that user gcm has been obtained
     */
    public static interface Callback {
        /**
         * Called on the UI thread, and only when registration succeeds.
         */
        public void onGcmRegistrationFinished(final String gcmRegistrationId);
    }

}
