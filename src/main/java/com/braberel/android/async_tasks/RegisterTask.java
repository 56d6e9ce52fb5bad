/*
 * Sends the user registration call on a background thread through noAuthRequest, retried by the
 * base task. Caller parameters are copied in order into a query map, and the reply is parsed as
 * UserRegisterResponse. onPostExecute, on the UI thread, routes the result to exactly one of three
 * callback methods, and only when a callback was supplied.
 */
package com.braberel.android.async_tasks;

import com.braberel.android.api_custom.UserRegisterResponse;
import com.mediafire.sdk.MFApiRequest;
import com.mediafire.sdk.MediaFireApiRequest;
import com.mediafire.sdk.MediaFireClient;
import com.mediafire.sdk.MediaFireException;

import java.util.LinkedHashMap;

public class RegisterTask extends RetryAsyncTask<Void, UserRegisterResponse> {

    private final MediaFireClient mediaFire;

    private final Callback callback;

    public RegisterTask(final MediaFireClient mediaFire, final int retries, final Callback callback) {
        super(retries);
        this.mediaFire = mediaFire;
        this.callback = callback;
    }

    @Override
    protected UserRegisterResponse doApiRequestInBackground(final QueryParameter... parameters) throws MediaFireException {
        final LinkedHashMap<String, Object> query = new LinkedHashMap<>();
        // A null or empty parameter array leaves the query empty. A repeated key overwrites the
        // earlier value but keeps the earlier position.
        if(parameters != null && parameters.length != 0){
            for(final QueryParameter queryParameter : parameters){
                query.put(queryParameter.getKey(), queryParameter.getValue());
            }
        }

        final MediaFireApiRequest path = new MFApiRequest("/user/register.php", query, null, null);
        return mediaFire.noAuthRequest(path, UserRegisterResponse.class);
    }

    @Override
    protected void onPostExecute(final UserRegisterResponse response) {
        super.onPostExecute(response);

        // callback
        if(callback != null){
            if(response != null){
                // Both the error and the success branch receive the full parsed response, so
                // either listener method can read its fields.
                if (response.hasError()) {
                    callback.onUserRegisterApiError(response);
                }else{
                    callback.onUserRegisterSuccess(response);
                }
            }else{
                // Reached only when the base task returned null after its attempts. The exception
                // is the last failure recorded, or null if the request returned null without
                // throwing.
                callback.onUserRegisterMediaFireException(getMediaFireException());
            }
        }
    }

    /**
     * Callback interface
     */
     public static interface Callback {

        public void onUserRegisterSuccess(final UserRegisterResponse response);
        public void onUserRegisterApiError(final UserRegisterResponse response);
        public void onUserRegisterMediaFireException(final MediaFireException cause);
    }

}
