package com.braberel.android.api_custom;

import com.mediafire.sdk.response_models.ApiResponse;

/**
 * Reply of /user/register.php: the ekey and the password to get session tokens with (temp_pw when
 * set, else permanent_token).
 */
public class UserRegisterResponse extends ApiResponse {
    private String ekey;
    private String temp_pw;
    private String permanent_token;

    public String getEkey() {
        return ekey;
    }

    public String getTempPw() {
        return temp_pw;
    }

    public String getPermanentToken() {
        return permanent_token;
    }
}
