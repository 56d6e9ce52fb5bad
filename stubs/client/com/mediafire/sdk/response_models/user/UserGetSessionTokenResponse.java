/*
 * Stand-in for the maker's server SDK (com.mediafire.sdk), written from the app's callers only.
 */
package com.mediafire.sdk.response_models.user;

import com.mediafire.sdk.response_models.ApiResponse;

public class UserGetSessionTokenResponse extends ApiResponse {
    private String session_token;
    private long secret_key;
    private String time;
    private String pkey;
    private String ekey;

    public String getSessionToken() {
        return session_token;
    }

    public long getSecretKey() {
        return secret_key;
    }

    public String getTime() {
        return time;
    }

    public String getPkey() {
        return pkey;
    }

    public String getEkey() {
        return ekey;
    }
}
