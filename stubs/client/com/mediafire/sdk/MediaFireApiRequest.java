/*
 * Stand-in for the maker's server SDK (com.mediafire.sdk), written from the app's callers only.
 */
package com.mediafire.sdk;

import java.util.Map;

/**
 * An API call: its path below /api/{version} (e.g. "/user/register.php"), its parameters in order,
 * an optional body and optional headers.
 */
public interface MediaFireApiRequest {
    String getPath();

    Map<String, Object> getQueryParameters();

    byte[] getPayload();

    Map<String, Object> getHeaders();
}
