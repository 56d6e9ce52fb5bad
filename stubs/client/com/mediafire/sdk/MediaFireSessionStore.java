/*
 * Stand-in for the maker's server SDK (com.mediafire.sdk), written from the app's callers only.
 */
package com.mediafire.sdk;

/**
 * Where the client keeps its tokens between requests. getSessionTokenV2 and getActionToken hand a
 * token out (the client stores it back after use); null when there is none.
 */
public interface MediaFireSessionStore {
    MediaFireSessionToken getSessionTokenV2();

    boolean store(MediaFireSessionToken token);

    int getSessionTokenV2Count();

    boolean isSessionTokenV2Available();

    MediaFireActionToken getActionToken(int type) throws MediaFireException;

    boolean store(MediaFireActionToken token);

    boolean isActionTokenAvailable(int type);

    void clear();
}
