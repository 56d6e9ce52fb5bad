/*
 * Stand-in for the maker's server SDK (com.mediafire.sdk), written from the app's callers only.
 */
package com.mediafire.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class MFApiRequest implements MediaFireApiRequest {

    private final String path;
    private final Map<String, Object> query;
    private final byte[] payload;
    private final Map<String, Object> headers;

    /**
     * Null maps count as empty. The query keeps the caller's order (the session signature depends
     * on it).
     */
    public MFApiRequest(String path, Map<String, Object> query, byte[] payload, Map<String, Object> headers) {
        this.path = path;
        this.query = query == null ? new LinkedHashMap<String, Object>() : query;
        this.payload = payload;
        this.headers = headers == null ? new LinkedHashMap<String, Object>() : headers;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public Map<String, Object> getQueryParameters() {
        return query;
    }

    @Override
    public byte[] getPayload() {
        return payload;
    }

    @Override
    public Map<String, Object> getHeaders() {
        return headers;
    }

    @Override
    public String toString() {
        return "MFApiRequest{path=" + path + ", query=" + query.keySet()
                + ", payload=" + (payload == null ? 0 : payload.length) + " bytes}";
    }
}
