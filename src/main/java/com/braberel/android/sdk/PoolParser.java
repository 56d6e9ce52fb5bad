/*
 * Logs each HTTP response and the target response class at info level, then leaves parsing
 * entirely to the SDK's base parser.
 */
package com.braberel.android.sdk;

import com.braberel.android.logging.AppLogger;
import com.mediafire.sdk.MFApiResponseParser;
import com.mediafire.sdk.MediaFireException;
import com.mediafire.sdk.MediaFireHttpResponse;
import com.mediafire.sdk.response_models.MediaFireApiResponse;

public class PoolParser extends MFApiResponseParser {

    private static final String TAG = PoolParser.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);


    @Override
    public <T extends MediaFireApiResponse> T parseResponse(final MediaFireHttpResponse httpResponse,
                                                            final Class<T> classOfT) throws MediaFireException {

        // Logging comes before parsing, so a response that fails to parse is still recorded.
        logger.info("parsing " + httpResponse + " with " + classOfT);

        return super.parseResponse(httpResponse, classOfT);
    }
}
