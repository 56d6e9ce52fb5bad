/*
 * Wraps the SDK's HTTP requester with fixed connection and read timeouts, and logs each GET and
 * POST together with its response at info level.
 */
package com.braberel.android.sdk;

import com.braberel.android.logging.AppLogger;
import com.mediafire.sdk.MFHttpRequester;
import com.mediafire.sdk.MediaFireException;
import com.mediafire.sdk.MediaFireHttpRequest;
import com.mediafire.sdk.MediaFireHttpResponse;

public class PoolHttpRequester extends MFHttpRequester {

    private static final String TAG = PoolHttpRequester.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    /**
     * Passed to the base constructor as the connection and read timeouts respectively.
     */
    private static final int CONNECTION_TIMEOUT = 45000;
    private static final int READ_TIMEOUT = 45000;

    public PoolHttpRequester() {
        super(CONNECTION_TIMEOUT, READ_TIMEOUT);
    }

    @Override
    public MediaFireHttpResponse get(final MediaFireHttpRequest request) throws MediaFireException {

        // Logging happens only after the call returns, so a request that throws MediaFireException
        // is not logged here.
        final MediaFireHttpResponse response = super.get(request);

        logger.info("http get: " + request + ", response: " + response);

        return response;
    }

    @Override
    public MediaFireHttpResponse post(final MediaFireHttpRequest request) throws MediaFireException {

        final MediaFireHttpResponse response = super.post(request);

        logger.info("http post: " + request + ", response: " + response);

        return response;
    }

}
