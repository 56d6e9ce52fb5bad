/*
 * Stand-in for the maker's server SDK (com.mediafire.sdk), written from the app's callers only.
 */
package com.mediafire.sdk;

import com.mediafire.sdk.response_models.MediaFireApiResponse;

import java.util.Map;

/**
 * The client every server call goes through (MFClient).
 */
public interface MediaFireClient {
    <T extends MediaFireApiResponse> T noAuthRequest(MediaFireApiRequest request, Class<T> classOfT)
            throws MediaFireException;

    <T extends MediaFireApiResponse> T sessionRequest(MediaFireApiRequest request, Class<T> classOfT)
            throws MediaFireException;

    <T extends MediaFireApiResponse> T uploadRequest(MediaFireApiRequest request, Class<T> classOfT)
            throws MediaFireException;

    <T extends MediaFireApiResponse> T authenticationRequest(Class<T> classOfT) throws MediaFireException;

    MediaFireHttpResponse conversionServerRequest(String hash, Map<String, Object> requestParameters)
            throws MediaFireException;

    MediaFireActionToken requestNewActionToken(int type) throws MediaFireException;

    MediaFireCredentialsStore getCredentialStore();

    MediaFireSessionStore getSessionStore();

    MediaFireHasher getHasher();
}
