/*
 * Stand-in for the maker's server SDK (com.mediafire.sdk), written from the app's callers only.
 */
package com.mediafire.sdk.response_models;

/**
 * The fields every reply carries; reply classes extend it with their own (Gson maps by field name).
 */
public class ApiResponse implements MediaFireApiResponse {
    private String result;
    private int error;
    private String message;

    @Override
    public boolean hasError() {
        return "Error".equals(result) || error != 0;
    }

    @Override
    public int getError() {
        return error;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
