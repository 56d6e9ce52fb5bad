/*
 * Holds one row of the session_tokens table: a session token string with a time string, a numeric
 * secret key and two key strings. It can be built from plain fields, from a Cursor row or from a
 * Parcel. Unlike the other fields, the secret key changes after construction: update() moves it to
 * the next value of a multiplicative generator. getContentValues carries the new key, so
 * SessionRecord.updateSync writes it back to the row. Cursor and ContentValues use the names from
 * SessionDatabase.SessionTokenColumns, and the Parcel constructor reads in the order writeToParcel
 * writes.
 */
package com.braberel.android.database.session;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stores token data for making authenticated calls to the API.
 * 
 */
public class SessionToken extends SessionRecord implements SessionDatabase.SessionTokenColumns {

    private final String time;
    /**
     * Not final because update() replaces it in place: it multiplies by 16807 modulo 2147483647,
     * so 1 becomes 16807 and 16807 becomes 282475249, while 0 stays 0.
     */
    private long secretKey;
    private final String pkey;
    private final String ekey;
    private final String sessionToken;

    /**
     * Builds an unsaved record whose id stays -1 until SessionRecord.insertSync stores the new row
     * id.
     */
    public SessionToken(String time, long secretKey, String pkey, String ekey,
            String sessionToken) {
        super();
        this.time = time;
        this.secretKey = secretKey;
        this.pkey = pkey;
        this.ekey = ekey;
        this.sessionToken = sessionToken;
    }

    /**
     * Each column missing from the cursor's projection falls back instead of throwing: null for
     * the strings and -1 for the secret key; the id comes from SessionRecord(Cursor).
     */
    public SessionToken(Cursor cursor) {
        super(cursor);
        final int colTime = cursor.getColumnIndex(TIME);
        final int colSecretKey = cursor.getColumnIndex(SECRET_KEY);
        final int colPkey = cursor.getColumnIndex(PKEY);
        final int colEkey = cursor.getColumnIndex(EKEY);
        final int colSessionToken = cursor.getColumnIndex(SESSION_TOKEN);

        // cursor values
        this.time = colTime == -1 ? null : cursor.getString(colTime);
        // The table's CHECK keeps stored keys at zero or above, so -1 here can only come from the
        // column not being projected.
        this.secretKey = colSecretKey == -1 ? -1 : cursor.getLong(colSecretKey);
        this.pkey = colPkey == -1 ? null : cursor.getString(colPkey);
        this.ekey = colEkey == -1 ? null : cursor.getString(colEkey);
        this.sessionToken = colSessionToken == -1 ? null : cursor.getString(colSessionToken);
    }

    @Override
    public ContentValues getContentValues() {
        // Includes the current secretKey, so after update() an updateSync writes the advanced key
        // to the row matched by _id; _id itself is left for the database.
        final ContentValues values = new ContentValues();
        values.put(TIME, time);
        values.put(SECRET_KEY, secretKey);
        values.put(PKEY, pkey);
        values.put(EKEY, ekey);
        values.put(SESSION_TOKEN, sessionToken);
        return values;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.mediafire.sdk.MediaFireSessionToken#getTime()
     */
    @Override
    public String getTime() {
        return time;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.mediafire.sdk.MediaFireSessionToken#getSecretKey()
     */
    @Override
    public long getSecretKey() {
        // Returns the key as it stands now, which differs after each update() call.
        return secretKey;
    }

    /*
     * (non-Javadoc)
     * @see com.mediafire.sdk.MediaFireSessionToken#getPkey()
     */
    @Override
    public String getPkey() {
        return pkey;
    }

    /*
     * (non-Javadoc)
     * @see com.mediafire.sdk.MediaFireSessionToken#getEkey()
     */
    @Override
    public String getEkey() {
        return ekey;
    }

    /**
     * Updates the key accordingly.
     */
    @Override
    public void update() {
        // next value of the Park-Miller (Lehmer) generator
        this.secretKey = (16807L * secretKey) % 2147483647L;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.mediafire.sdk.MediaFireSessionToken#getSessionToken()
     */
    @Override
    public String getSessionToken() {
        return sessionToken;
    }

    /*
     * Parcelable methods
     */
    public static final Parcelable.Creator<SessionToken> CREATOR = new Parcelable.Creator<SessionToken>() {
        @Override
        public SessionToken createFromParcel(Parcel in) {
            return new SessionToken(in);
        }

        @Override
        public SessionToken[] newArray(int size) {
            return new SessionToken[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes: the id via super, then time, secretKey,
     * pkey, ekey and sessionToken; a mismatch shifts every later field.
     */
    protected SessionToken(Parcel in) {
        super(in);
        this.time = in.readString();
        this.secretKey = in.readLong();
        this.pkey = in.readString();
        this.ekey = in.readString();
        this.sessionToken = in.readString();
    }

    /**
     * Writes the id first through SessionRecord; the current secretKey is written, so an advanced
     * key survives the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(time);
        dest.writeLong(secretKey);
        dest.writeString(pkey);
        dest.writeString(ekey);
        dest.writeString(sessionToken);
    }
}
