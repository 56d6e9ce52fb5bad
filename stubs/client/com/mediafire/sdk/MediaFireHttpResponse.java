/*
 * Stand-in for the maker's server SDK (com.mediafire.sdk), written from the app's callers only.
 */
package com.mediafire.sdk;

/**
 * The HTTP status and body bytes the server answered with.
 */
public class MediaFireHttpResponse {

    private final int statusCode;
    private final byte[] body;

    public MediaFireHttpResponse(int statusCode, byte[] body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public byte[] getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "MediaFireHttpResponse{status=" + statusCode + ", body=" + body.length + " bytes}";
    }
}
