/*
 * Stand-in for the maker's server SDK (com.mediafire.sdk), written from the app's callers only.
 */
package com.mediafire.sdk.response_models.user;

import com.mediafire.sdk.response_models.ApiResponse;

public class UserGetActionTokenResponse extends ApiResponse {
    private String action_token;

    public String getActionToken() {
        return action_token;
    }
}
