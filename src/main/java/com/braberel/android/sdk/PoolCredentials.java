/*
 * Stores the SDK's login credentials in obscured shared preferences named "Pool" and supports ekey
 * credentials only. setEkey wipes the store, then writes the type marker 2 with the ekey and
 * password. getTypeStored and getEkeyCredentials read that marker back, with 0 meaning nothing is
 * stored. Setting or getting any other credential type throws IllegalArgumentException.
 */
package com.braberel.android.sdk;

import android.content.Context;

import com.braberel.android.logging.AppLogger;
import com.braberel.android.shared_preferences.ObscuredSharedPreferences;
import com.mediafire.sdk.MediaFireCredentialsStore;

public class PoolCredentials implements MediaFireCredentialsStore {

    private static final String TAG = PoolCredentials.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    private final ObscuredSharedPreferences store;

    private static final String CREDENTIALS_TYPE = "credentials_type";
    private static final String KEY_EKEY = "ekey";
    private static final String KEY_PASSWORD = "password";

    /**
     * Instantiates a new instance of {@link PoolCredentials} with the specified context.
     * @param context contextual information
     */
    public PoolCredentials(final Context context) {
        super();
        // Every read and write in this class goes through this one preferences file.
        store = ObscuredSharedPreferences.getPrefs(context, "Pool", Context.MODE_PRIVATE);
    }

    @Override
    public void clear() {
        logger.info("clearing credentials");
        // commit writes synchronously, so the store is empty when this returns.
        store.edit().clear().commit();
    }

    @Override
    public void setEmail(final EmailCredentials credentials) {
        throw new IllegalArgumentException("Email credentials not supported");
    }

    @Override
    public void setEkey(final EkeyCredentials credentials) {
        // Clearing first removes any keys left by an earlier save before the new values are
        // written.
        clear();

        logger.info("storing ekey credentials");

        store.edit().
                putInt(CREDENTIALS_TYPE, 2).
                putString(KEY_EKEY, credentials.getEkey()).
                putString(KEY_PASSWORD, credentials.getPassword()).
                commit();
    }

    @Override
    public void setFacebook(final FacebookCredentials credentials) {
        throw new IllegalArgumentException("Facebook credentials not supported");
    }

    @Override
    public void setTwitter(final TwitterCredentials credentials) {
        throw new IllegalArgumentException("Twitter credentials not supported");
    }

    @Override
    public int getTypeStored() {
        return store.getInt(CREDENTIALS_TYPE, 0);
    }

    @Override
    public EmailCredentials getEmailCredentials() {
        throw new IllegalArgumentException("Email credentials not supported");
    }

    @Override
    public EkeyCredentials getEkeyCredentials() {
        // Returns null unless the marker matches the 2 written by setEkey. A missing ekey or
        // password comes back as null inside the credentials object.
        return store.getInt(CREDENTIALS_TYPE, 0) == 2
                ? new EkeyCredentials(store.getString(KEY_EKEY, null), store.getString(KEY_PASSWORD, null))
                : null;
    }

    @Override
    public FacebookCredentials getFacebookCredentials() {
        throw new IllegalArgumentException("Facebook credentials not supported");
    }

    @Override
    public TwitterCredentials getTwitterCredentials() {
        throw new IllegalArgumentException("Twitter credentials not supported");
    }
}
