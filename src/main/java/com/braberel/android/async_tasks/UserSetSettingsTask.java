/*
 * Sends the user set-settings call as a session request on a background thread, with retries from
 * the base task, and records success locally. There is no callback. The only effect of
 * onPostExecute is setting a shared-preferences flag when a response arrives without an API error.
 */
package com.braberel.android.async_tasks;

import com.braberel.android.api_custom.DeviceAddDeviceResponse;
import com.braberel.android.util.AppSharedPreferencesUtil;
import com.mediafire.sdk.MFApiRequest;
import com.mediafire.sdk.MediaFireApiRequest;
import com.mediafire.sdk.MediaFireClient;
import com.mediafire.sdk.MediaFireException;
import com.mediafire.sdk.response_models.ApiResponse;

import java.util.LinkedHashMap;

public class UserSetSettingsTask extends RetryAsyncTask<Void, ApiResponse> {

    private final MediaFireClient mediaFire;

    public UserSetSettingsTask(final MediaFireClient mediaFire, final int retries) {
        super(retries);
        this.mediaFire = mediaFire;
    }

    @Override
    protected ApiResponse doApiRequestInBackground(final QueryParameter... parameters) throws MediaFireException {
        final LinkedHashMap<String, Object> query = new LinkedHashMap<>();
        // An absent or empty parameter array sends an empty query, and a repeated key keeps its
        // last value.
        if(parameters != null && parameters.length != 0){
            for(final QueryParameter queryParameter : parameters){
                query.put(queryParameter.getKey(), queryParameter.getValue());
            }
        }

        final MediaFireApiRequest path = new MFApiRequest("/user/set_settings.php", query, null, null);
        return mediaFire.sessionRequest(path, DeviceAddDeviceResponse.class);
    }

    @Override
    protected void onPostExecute(final ApiResponse response) {
        super.onPostExecute(response);

        // A null response, meaning every attempt failed, or an API error leaves the flag
        // untouched, so an earlier true value is never cleared here.
        if(response != null && !response.hasError()){
            AppSharedPreferencesUtil.putBoolean("key_boolean_user_preferences_set", true);
        }
    }

}
