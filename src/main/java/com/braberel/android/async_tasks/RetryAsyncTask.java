/*
 * Base for API tasks that retry. The final doInBackground calls doApiRequestInBackground until it
 * returns or the attempt budget runs out, and keeps the last MediaFireException for subclasses to
 * read in onPostExecute. Subclasses supply the request and the handling of the result.
 * QueryParameter carries the key-value pairs given to execute.
 */
package com.braberel.android.async_tasks;

import android.os.AsyncTask;

import com.braberel.android.logging.AppLogger;
import com.mediafire.sdk.MediaFireException;

public abstract class RetryAsyncTask<Progress, Result> extends AsyncTask<RetryAsyncTask.QueryParameter, Progress, Result> {

    public final String TAG = getClass().getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    private final static int MAX_REQUEST_ATTEMPTS = 3;

    private final int retries;
    private MediaFireException mediaFireException;

    public RetryAsyncTask(final int retries) {
        this.retries = retries;
    }

    @Override
    protected final Result doInBackground(final QueryParameter... parameters) {
        logger.debug("doInBackground()");

        // try for the specified number of times, by default this should never be less than 1 though
        int request_attempts = 0;
        // The do-while always makes one attempt, so retries of 0 or 1 both mean a single try. With
        // retries of 3 the counter reaches 1, 2, then 3, and the loop stops after the third
        // failure. Cancellation also stops further attempts.
        do {
            try {
                return doApiRequestInBackground(parameters);
            } catch (final MediaFireException e) {
                e.printStackTrace();
                logger.error("MediaFireException while making request from "+ TAG +": " + e.getMessage());
                mediaFireException = e;
            }
        } while (!isCancelled() && ++request_attempts < retries);

        return null;
    }

    protected abstract Result  doApiRequestInBackground(final QueryParameter... parameters) throws MediaFireException;

    protected MediaFireException getMediaFireException(){
        return mediaFireException;
    }

    public static class QueryParameter{
        private final String key;
        private final Object value;

        public QueryParameter(final String key, final Object value){
            this.key = key;
            this.value = value;
        }

        public String getKey(){
            return key;
        }

        public Object getValue(){
            return value;
        }
    }

}
