/*
 * Stand-in for the maker's server SDK (com.mediafire.sdk), written from the app's callers only.
 */
package com.mediafire.sdk;

/**
 * A token for the conversion server (type 1, image) or for uploads (type 2).
 */
public interface MediaFireActionToken {
    int getType();

    /** When it was requested, in ms. */
    long getRequestTime();

    /** How long it lasts, in minutes. */
    int getLifespan();

    String getSessionToken();
}
