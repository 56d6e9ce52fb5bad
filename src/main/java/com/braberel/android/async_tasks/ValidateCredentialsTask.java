/*
 * Checks a user's credentials by requesting a session token through the client on a background
 * thread. It makes a single attempt, without the retry base class. doInBackground stores any
 * MediaFireException in a field and returns null. onPostExecute, on the UI thread, then routes the
 * outcome to one of three callback methods if a callback was supplied.
 */
package com.braberel.android.async_tasks;

import android.os.AsyncTask;

import com.mediafire.sdk.MediaFireClient;
import com.mediafire.sdk.MediaFireException;
import com.mediafire.sdk.response_models.user.UserGetSessionTokenResponse;

/**
 * Task for validating a user's credentials
 */
public class ValidateCredentialsTask extends AsyncTask<Void, Void, UserGetSessionTokenResponse> {

    private final MediaFireClient mediaFire;
    private OnValidateCredentialsCallback callback;
    private MediaFireException exception;

    public ValidateCredentialsTask(final MediaFireClient mediaFire, final OnValidateCredentialsCallback callback) {
        this.mediaFire = mediaFire;
        this.callback = callback;
    }

    @Override
    protected UserGetSessionTokenResponse doInBackground(final Void... params) {
        UserGetSessionTokenResponse response = null;
        try {
            // Only MediaFireException is caught and kept for onPostExecute; any other exception is
            // left to propagate.
            response = mediaFire.authenticationRequest(UserGetSessionTokenResponse.class);
        } catch (final MediaFireException e) {
            exception = e;
        }
        return response;
    }

    @Override
    protected void onPostExecute(final UserGetSessionTokenResponse response) {
        super.onPostExecute(response);

        if (callback != null) {
            if (response != null) {
                // A parsed response that carries an API error goes to the error callback, and only
                // an error-free response counts as success.
                if(response.hasError()){
                    callback.onValidateCredentialsApiError(response);
                }else{
                    callback.onValidateCredentialsSuccess(response);
                }
            } else {
                // The exception is null here if authenticationRequest returned null without
                // throwing.
                callback.onValidateCredentialsException(exception);
            }
        }
    }

    /**
     * Callback interface
     */
    public static interface OnValidateCredentialsCallback {
        public void onValidateCredentialsSuccess(final UserGetSessionTokenResponse response);
        public void onValidateCredentialsApiError(final UserGetSessionTokenResponse response);
        public void onValidateCredentialsException(final MediaFireException cause);
    }

}
