/*
 * Stand-in for the maker's server SDK (com.mediafire.sdk), written from the app's callers only.
 */
package com.mediafire.sdk;

/**
 * A request that did not get a usable reply. The codes, as ui/activity/LaunchActivity reads them:
 * 10 the server could not be reached or the connection broke, 20 the server answered with an HTTP
 * status other than 200, 30 the reply could not be parsed (these keep the stored session);
 * 40 no credentials are stored (the user logs in again); 60 an encoding failure (PoolClient);
 * 100 the server refused the stored credentials for a session token, 110 it refused an action token.
 */
public class MediaFireException extends Exception {

    private final int error;

    public MediaFireException(String message, int error) {
        this(message, error, null);
    }

    public MediaFireException(String message, int error, Throwable cause) {
        super(message, cause);
        this.error = error;
    }

    public int getError() {
        return error;
    }

    @Override
    public String toString() {
        return super.toString() + " (error " + error + ")";
    }
}
