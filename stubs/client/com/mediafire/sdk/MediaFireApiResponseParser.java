/*
 * Stand-in for the maker's server SDK (com.mediafire.sdk), written from the app's callers only.
 */
package com.mediafire.sdk;

import com.mediafire.sdk.response_models.MediaFireApiResponse;

public interface MediaFireApiResponseParser {
    <T extends MediaFireApiResponse> T parseResponse(MediaFireHttpResponse response, Class<T> classOfT)
            throws MediaFireException;
}
