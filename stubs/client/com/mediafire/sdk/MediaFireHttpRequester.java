/*
 * Stand-in for the maker's server SDK (com.mediafire.sdk), written from the app's callers only.
 */
package com.mediafire.sdk;

public interface MediaFireHttpRequester {
    MediaFireHttpResponse get(MediaFireHttpRequest request) throws MediaFireException;

    MediaFireHttpResponse post(MediaFireHttpRequest request) throws MediaFireException;
}
