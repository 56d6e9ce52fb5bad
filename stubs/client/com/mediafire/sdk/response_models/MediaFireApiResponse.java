/*
 * Stand-in for the maker's server SDK (com.mediafire.sdk), written from the app's callers only.
 */
package com.mediafire.sdk.response_models;

/**
 * What every parsed reply offers; the bound of the client's request methods.
 */
public interface MediaFireApiResponse {
    boolean hasError();

    int getError();

    String getMessage();
}
