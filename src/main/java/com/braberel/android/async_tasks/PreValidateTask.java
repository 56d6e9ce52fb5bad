/*
 * Runs the pre-validate user call on a background thread through noAuthRequest, with retries from
 * the base task. The parameters are copied in order into a query map, and onPostExecute, on the UI
 * thread, reports one of three outcomes to an optional callback. The outcomes are success, an API
 * error, or a MediaFireException.
 */
package com.braberel.android.async_tasks;

import com.mediafire.sdk.MFApiRequest;
import com.mediafire.sdk.MediaFireApiRequest;
import com.mediafire.sdk.MediaFireClient;
import com.mediafire.sdk.MediaFireException;
import com.mediafire.sdk.response_models.ApiResponse;

import java.util.LinkedHashMap;

public class PreValidateTask extends RetryAsyncTask<Void, ApiResponse> {

    private final MediaFireClient mediaFire;

    private final Callback callback;

    public PreValidateTask(final MediaFireClient mediaFire, final int retries, final Callback callback) {
        super(retries);
        this.mediaFire = mediaFire;
        this.callback = callback;
    }

    @Override
    protected ApiResponse doApiRequestInBackground(final QueryParameter... parameters) throws MediaFireException {
        final LinkedHashMap<String, Object> query = new LinkedHashMap<>();
        // Without parameters the request is sent with an empty query. A duplicated key keeps only
        // its last value.
        if(parameters != null && parameters.length != 0){
            for(final QueryParameter queryParameter : parameters){
                query.put(queryParameter.getKey(), queryParameter.getValue());
            }
        }

        final MediaFireApiRequest path = new MFApiRequest("/user/pre_validate.php", query, null, null);
        return mediaFire.noAuthRequest(path, ApiResponse.class);
    }

    @Override
    protected void onPostExecute(final ApiResponse response) {
        super.onPostExecute(response);

        // callback
        if(callback != null){
            if(response != null){
                // A response that parsed but carries an API error is handed over whole, so the
                // listener can read the error details. The success callback receives no data.
                if (response.hasError()) {
                    callback.onUserPreValidateApiError(response);
                }else{
                    callback.onUserPreValidateSuccess();
                }
            }else{
                // A null response means every attempt threw. The exception passed on is the last
                // one caught, and it is null if the request returned null without throwing.
                callback.onUserPreValidateMediaFireException(getMediaFireException());
            }
        }
    }

    /**
     * Callback interface
     */
    public static interface Callback {

        public void onUserPreValidateSuccess();
        public void onUserPreValidateApiError(final ApiResponse response);
        public void onUserPreValidateMediaFireException(final MediaFireException cause);
    }

}
