package com.braberel.android.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.braberel.android.PoolApplication;
import com.braberel.android.api_custom.DeviceAddDeviceResponse;
import com.braberel.android.api_custom.data_models.MediaFireDevice;
import com.braberel.android.async_tasks.DeviceAddDeviceTask;
import com.braberel.android.async_tasks.RegisterGcmTask;
import com.braberel.android.async_tasks.RetryAsyncTask;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.ui.activity.PoolActivity;
import com.braberel.android.util.AppSharedPreferencesUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.mediafire.sdk.MediaFireException;

/**
 * A helper class to standardize GCM registration behavior across multiple [Activity]s.
 */
public class GcmRegisterActivityHelper implements
        DeviceAddDeviceTask.Callback,
        RegisterGcmTask.Callback {

    /**
     * Registration starts as soon as the helper is built. A missing Play Services APK may show a
     * dialog or finish the activity before anything else runs.
     */
    private static final String TAG =
            GcmRegisterActivityHelper.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private final PoolActivity mActivity;
    private GoogleCloudMessaging mGcm;

    public GcmRegisterActivityHelper(PoolActivity activity) {
        mActivity = activity;

        // get an instance of GCM if Google Play Services is available
        if (checkPlayServices()) {
            // mGcm is set only on this branch, and registerInBackground is called only from here,
            // so the task never receives an unset instance.
            mGcm = GoogleCloudMessaging.getInstance(mActivity);
            String mRegistrationId = getRegistrationId(mActivity);

            if (mRegistrationId.isEmpty()) {
                // This helper is the callback, so a finished GCM registration chains straight into
                // adding the device.
                registerInBackground(mActivity, this);
            } else {
                logger.debug("already registered this device");
            }
        } else {
            logger.info("No valid Google Play Services APK found.");
        }
    }

    private void registerInBackground(Context context, RegisterGcmTask.Callback callback) {
        logger.debug("registerInBackground()");

        RegisterGcmTask task = new RegisterGcmTask(context, mGcm, callback);
        // THREAD_POOL_EXECUTOR lets the task run in parallel instead of queuing behind other
        // AsyncTasks on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, SENDER_ID);
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If it does not, display
     * the Google Play Services error dialog when the error is recoverable, otherwise finish the
     * activity.
     */
    public boolean checkPlayServices() {
        logger.debug("checkPlayServices()");

        // Any result other than SUCCESS returns false. PLAY_SERVICES_RESOLUTION_REQUEST is the
        // request code the dialog's result comes back with in the activity.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, mActivity,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                logger.info("This device is not supported.");
                mActivity.finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the app needs to register.
     */
    private String getRegistrationId(Context context) {
        logger.debug("getRegistrationId()");
        // The empty default makes "never stored" and "needs registration" the same case for the
        // caller.
        String registrationId = AppSharedPreferencesUtil.getString("key_string_gcm_registration_id", "");

        if (registrationId.isEmpty()) {
            logger.info("Registration not found.");
            return "";
        }

        // A stored registration ID is treated as missing if the app version changed.
        int registeredVersion = AppSharedPreferencesUtil.getInt("key_int_gcm_app_version", -1);
        int currentVersion = PoolApplication.getAppVersion(context);
        if (registeredVersion != currentVersion) {
            logger.info("App version changed.");
            return "";
        }

        return registrationId;
    }


    /**
     * RegisterGcmTask.Callback method.
     *
     * @param registrationId - The GCM registration ID of this device.
     */
    @Override
    public void onGcmRegistrationFinished(String registrationId) {
        logger.debug("onGcmRegistrationFinished()");

        // The display name joins the build fields. For example, manufacturer M and model X give
        // "android-M-X".
        RetryAsyncTask.QueryParameter deviceName = new RetryAsyncTask.QueryParameter("display_name",
                "android-" + android.os.Build.MANUFACTURER + "-" + android.os.Build.MODEL);
        RetryAsyncTask.QueryParameter deviceToken = new RetryAsyncTask.QueryParameter("push_token", registrationId);
        RetryAsyncTask.QueryParameter deviceType = new RetryAsyncTask.QueryParameter("device_type", "mobile-android");

        // The result comes back to this helper through onDeviceAddDeviceSuccess or
        // onDeviceAddDeviceFailed.
        DeviceAddDeviceTask task = new DeviceAddDeviceTask(PoolApplication.getMediaFireClient(), 3, this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deviceName, deviceToken, deviceType);
    }

    /**
     * DeviceAddDeviceTask.Callback method.
     *
     * @param response - A device was successfully added.
     */
    @Override
    public void onDeviceAddDeviceSuccess(DeviceAddDeviceResponse response) {
        // A response without a device writes nothing, so any previously stored device id and token
        // are kept.
        MediaFireDevice device = response.getDevice();
        if (device != null) {
            int deviceId = device.getDeviceId();
            String deviceToken = device.getDeviceToken();

            // store the device id and token
            AppSharedPreferencesUtil.putInt("key_int_mediafire_device_id", deviceId);
            AppSharedPreferencesUtil.putString("key_string_mediafire_device_token", deviceToken);
        }
    }

    /**
     * DeviceAddDeviceTask.Callback method.
     *
     * @param exception - A device was not successfully added.
     */
    @Override
    public void onDeviceAddDeviceFailed(MediaFireException exception) {
        // Failure is only logged. No preference is written and no new attempt is started here.
        logger.error("failed to add device due to " + exception + ": "
                + exception.getMessage());
    }
}
