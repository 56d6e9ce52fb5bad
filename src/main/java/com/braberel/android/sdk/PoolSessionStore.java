/*
 * Keeps a pool of session tokens and action tokens in a content provider so the MediaFire SDK can
 * hand them out and take them back. Reading a session token takes the first available row and
 * deletes it under sessionLock. Reading an action token does the same per token type under
 * actionLock. Because of these locks, two callers never receive the same row. Availability checks
 * count rows or compare an action token's lifespan with the clock, deleting an expired one, and
 * clear empties both tables while holding both locks.
 */
package com.braberel.android.sdk;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.braberel.android.database.session.ActionToken;
import com.braberel.android.database.session.SessionProvider;
import com.braberel.android.database.session.SessionToken;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.util.CursorUtil;
import com.mediafire.sdk.MediaFireActionToken;
import com.mediafire.sdk.MediaFireException;
import com.mediafire.sdk.MediaFireSessionStore;
import com.mediafire.sdk.MediaFireSessionToken;

public class PoolSessionStore implements MediaFireSessionStore {
    private static final String TAG = PoolSessionStore.class.getSimpleName();

    /**
     * Milliseconds per minute, used to turn an action token's lifespan in minutes into
     * milliseconds.
     */
    private static final int ONE_MINUTE = 60 * 1000; // 60 seconds * 1000 ms
    /**
     * Grace period added past the computed expiry before a token counts as expired; isTokenExpired
     * shows a worked case.
     */
    private static final long EXPIRE_THRESHOLD = 10; // 10 ms

    private final AppLogger logger = new AppLogger(TAG);

    private final ContentResolver contentResolver;

    /**
     * Makes the query-then-delete on session-token rows one step; a separate lock for action
     * tokens lets the two kinds of work run in parallel.
     */
    private final Object sessionLock = new Object();
    private final Object actionLock = new Object();

    public PoolSessionStore(Context context) {
        this.contentResolver = context.getContentResolver();
    }

    private ContentResolver getContentResolver() { return contentResolver; }

    @Override
    public MediaFireSessionToken getSessionTokenV2() {
        logger.info("getSessionTokenV2()");
        SessionToken sessionToken = null;
        synchronized (sessionLock) {
            String sortOrder = "display_name ASC";

            // Rows come back ordered by display_name, so the first row in that order is taken.
            // Deleting it inside the lock keeps a second caller from taking the same token.
            // Returns null when the cursor is null or empty.
            Cursor cursor = getContentResolver().query(SessionProvider.URI_SESSION_TOKEN_FIRST_AVAILABLE, null, null, null, sortOrder);
            if (cursor != null && cursor.moveToFirst()) {
                sessionToken = new SessionToken(cursor);
                sessionToken.deleteSync(getContentResolver(), SessionProvider.URI_SESSION_TOKEN_FIRST_AVAILABLE);
            }
            CursorUtil.closeCursor(cursor);
        }
        return sessionToken;
    }

    @Override
    public boolean store(MediaFireSessionToken mediaFireSessionToken) {
        logger.info("store() - " + mediaFireSessionToken);
        // Each SDK getter is copied into the SessionToken constructor argument in the order shown,
        // and the result is whatever insertSync reports.
        final String displayName = mediaFireSessionToken.getTime();
        final long duration = mediaFireSessionToken.getSecretKey();
        final String startTime = mediaFireSessionToken.getPkey();
        final String data = mediaFireSessionToken.getEkey();
        final String transactionId = mediaFireSessionToken.getSessionToken();
        SessionToken sessionToken = new SessionToken(displayName, duration, startTime, data, transactionId);
        return sessionToken.insertSync(getContentResolver(), SessionProvider.URI_SESSION_TOKENS);
    }

    @Override
    public int getSessionTokenV2Count() {
        logger.info("getSessionTokenV2Count()");
        int sessionTokenCount = 0;
        synchronized (sessionLock) {
            Cursor cursor = getContentResolver().query(SessionProvider.URI_SESSION_TOKENS, null, null, null, null);

            // An empty cursor fails moveToFirst and a null cursor fails the first test, so both
            // leave the count at 0.
            if (cursor != null && cursor.moveToFirst()) sessionTokenCount = cursor.getCount();
            CursorUtil.closeCursor(cursor);
        }
        return sessionTokenCount;
    }

    @Override
    public boolean isSessionTokenV2Available() {
        logger.info("isSessionTokenV2Available()");
        synchronized (sessionLock) {
            // Entering sessionLock again here works because Java monitors are reentrant, so the
            // count and the comparison happen under one hold of the lock.
            int sessionCount = getSessionTokenV2Count();
            return (sessionCount > 0);
        }
    }

    @Override
    public MediaFireActionToken getActionToken(int actionTokenType) throws MediaFireException {
        logger.info("getActionToken()");
        ActionToken actionToken = null;
        synchronized (actionLock) {
            String selection = "token_type = ?";
            String[] selectionArgs = new String[1];
            selectionArgs[0] = String.valueOf(actionTokenType);

            // The first row of the requested type is taken and deleted so it is handed out only
            // once. Expiry is not checked here, only in isActionTokenAvailable. Returns null when
            // no row of that type exists.
            Cursor cursor = getContentResolver().query(SessionProvider.URI_ACTION_TOKENS, null, selection, selectionArgs, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                actionToken = new ActionToken(cursor);
                actionToken.deleteSync(getContentResolver(), SessionProvider.URI_ACTION_TOKENS);
            }
            CursorUtil.closeCursor(cursor);
        }
        return actionToken;
    }

    @Override
    public boolean store(MediaFireActionToken mediaFireActionToken) {
        logger.info("store() - " + mediaFireActionToken);
        synchronized (actionLock) {
            int tokenType = mediaFireActionToken.getType();
            long creationTime = mediaFireActionToken.getRequestTime();
            int lifespan = mediaFireActionToken.getLifespan();
            String actionTokenString = mediaFireActionToken.getSessionToken();
            ActionToken actionToken = new ActionToken(tokenType, creationTime, lifespan, actionTokenString);
            return actionToken.insertSync(getContentResolver(), SessionProvider.URI_ACTION_TOKENS);
        }
    }

    @Override
    public boolean isActionTokenAvailable(int actionTokenType) {
        logger.info("isActionTokenAvailable()");
        ActionToken actionToken = null;
        boolean isAvailable = false;
        synchronized (actionLock) {
            switch (actionTokenType) {
                // only token types 1 and 2 are looked up
                case 1:
                case 2:
                    String selection = "token_type = ?";
                    String[] selectionArgs = new String[1];
                    selectionArgs[0] = String.valueOf(actionTokenType);
                    Cursor cursor = getContentResolver().query(SessionProvider.URI_ACTION_TOKENS, null, selection, selectionArgs, null, null);
                    if (cursor != null && cursor.moveToFirst()) actionToken = new ActionToken(cursor);
                    CursorUtil.closeCursor(cursor);

                    // No row gives false. An expired row is deleted so getActionToken cannot hand
                    // it out later, and gives false. Any other row gives true and stays in place
                    // for getActionToken to take.
                    if (actionToken == null) {
                        isAvailable = false;
                    } else if (isTokenExpired(actionToken)) {
                        actionToken.deleteSync(getContentResolver(), SessionProvider.URI_ACTION_TOKENS);
                        isAvailable = false;
                    } else {
                        isAvailable = true;
                    }
            }
        }
        return isAvailable;
    }

    @Override
    public void clear() {
        logger.info("clear()");
        // Takes actionLock before sessionLock; any code that holds both should use the same order
        // so two threads cannot deadlock waiting on each other.
        synchronized (actionLock) {
            synchronized (sessionLock) {
                getContentResolver().delete(SessionProvider.URI_ACTION_TOKENS, null, null);
                getContentResolver().delete(SessionProvider.URI_SESSION_TOKENS, null, null);
            }
        }
    }

    private boolean isTokenExpired(MediaFireActionToken mediaFireActionToken) {
        long requestTime = mediaFireActionToken.getRequestTime();
        int durationInMinutes = mediaFireActionToken.getLifespan();
        // Example: lifespan 5 and request time 1,000,000 give 5 * 60,000 = 300,000 ms and an
        // expiry of 1,300,000. The token counts as expired once the clock reads 1,300,010 or
        // later.
        long durationInMs = durationInMinutes * ONE_MINUTE;
        long expireTime = requestTime + durationInMs;
        long currentTime = System.currentTimeMillis();
        return (currentTime >= (expireTime + EXPIRE_THRESHOLD));
    }
}
