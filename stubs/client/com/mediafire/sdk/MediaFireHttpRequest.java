/*
 * Stand-in for the maker's server SDK (com.mediafire.sdk), written from the app's callers only.
 */
package com.mediafire.sdk;

import java.util.Map;

/**
 * One HTTP exchange to make: the full URL, the body (null for none) and the headers.
 */
public class MediaFireHttpRequest {

    private final String url;
    private final byte[] payload;
    private final Map<String, Object> headers;

    public MediaFireHttpRequest(String url, byte[] payload, Map<String, Object> headers) {
        this.url = url;
        this.payload = payload;
        this.headers = headers;
    }

    public String getUrl() {
        return url;
    }

    public byte[] getPayload() {
        return payload;
    }

    public Map<String, Object> getHeaders() {
        return headers;
    }

    @Override
    public String toString() {
        // The query of a GET may carry a token, so only the part before it is shown.
        int q = url.indexOf('?');
        return "MediaFireHttpRequest{url=" + (q < 0 ? url : url.substring(0, q))
                + ", payload=" + (payload == null ? 0 : payload.length) + " bytes}";
    }
}
