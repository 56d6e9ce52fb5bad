/*
 * Stand-in for the maker's server SDK (com.mediafire.sdk), written from the app's callers only.
 */
package com.mediafire.sdk;

/**
 * A session token with the secret key and time that sign each request made with it.
 */
public interface MediaFireSessionToken {
    String getTime();

    long getSecretKey();

    String getPkey();

    String getEkey();

    String getSessionToken();

    /**
     * Advances the secret key after a request (the server does the same).
     */
    void update();
}
