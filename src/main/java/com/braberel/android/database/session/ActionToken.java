/*
 * Holds one row of the action_tokens table as an immutable value. It can be built from plain
 * fields, from a Cursor row or from a Parcel, and written back as ContentValues or as a Parcel.
 * The Cursor and ContentValues paths use the column names from SessionDatabase.ActionTokenColumns.
 * The row id lives in SessionRecord, whose insertSync, deleteSync and updateSync send
 * getContentValues through a ContentResolver. The Parcel constructor must read the fields in the
 * same order that writeToParcel writes them, after the superclass id.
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
public class ActionToken extends SessionRecord implements SessionDatabase.ActionTokenColumns {

    private final int type;
    private final long requestTime;
    /**
     * Minutes of validity; the action_tokens table only accepts 1 to 1440, so a value outside that
     * range is rejected by its CHECK constraint.
     */
    private final int lifespan;
    private final String sessionToken;

    /**
     * Builds an unsaved token: SessionRecord() sets the id to -1 until insertSync stores the new
     * row id.
     */
    public ActionToken(int type, long requestTime, int lifespan, String sessionToken) {
        super();
        this.type = type;
        this.requestTime = requestTime;
        this.lifespan = lifespan;
        this.sessionToken = sessionToken;
    }

    /**
     * Reads only the columns present in the cursor's projection. A column for which getColumnIndex
     * reports -1 gets a fallback instead of throwing, so a narrow projection still builds an
     * object; the id comes from SessionRecord(Cursor).
     */
    public ActionToken(Cursor cursor) {
        super(cursor);
        final int colType = cursor.getColumnIndex(TOKEN_TYPE);
        final int colTime = cursor.getColumnIndex(REQUEST_TIME);
        final int colLife = cursor.getColumnIndex(LIFESPAN_MINUTES);
        final int colToken = cursor.getColumnIndex(SESSION_TOKEN);

        // cursor values
        this.type = colType == -1 ? -1 : cursor.getInt(colType);
        // A missing request_time column falls back to the current clock rather than -1, so such a
        // token looks freshly requested, while type and lifespan fall back to -1 and the token
        // string to null.
        this.requestTime = colTime == -1 ? System.currentTimeMillis() : cursor.getLong(colTime);
        this.lifespan = colLife == -1 ? -1 : cursor.getInt(colLife);
        this.sessionToken = colToken == -1 ? null : cursor.getString(colToken);
    }

    @Override
    public ContentValues getContentValues() {
        // The keys match the action_tokens column names, so the map can go straight to
        // SQLiteDatabase.insert or update; _id is left out, so the database assigns it on insert.
        final ContentValues values = new ContentValues();
        values.put(TOKEN_TYPE, type);
        values.put(REQUEST_TIME, requestTime);
        values.put(LIFESPAN_MINUTES, lifespan);
        values.put(SESSION_TOKEN, sessionToken);
        return values;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.mediafire.sdk.MediaFireActionToken#getType()
     */
    @Override
    public int getType() {
        return type;
    }

    /*
     * (non-Javadoc)
     * @see com.mediafire.sdk.MediaFireActionToken#getRequestTime()
     */
    @Override
    public long getRequestTime() {
        return requestTime;
    }

    /*
     * (non-Javadoc)
     * @see com.mediafire.sdk.MediaFireActionToken#getLifespan()
     */
    @Override
    public int getLifespan() {
        return lifespan;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.mediafire.sdk.MediaFireActionToken#getSessionToken()
     */
    @Override
    public String getSessionToken() {
        return sessionToken;
    }

    /*
     * Parcelable methods
     */
    public static final Parcelable.Creator<ActionToken> CREATOR = new Parcelable.Creator<ActionToken>() {
        @Override
        public ActionToken createFromParcel(Parcel in) {
            return new ActionToken(in);
        }

        @Override
        public ActionToken[] newArray(int size) {
            return new ActionToken[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes: the id via super, then type, requestTime,
     * lifespan and sessionToken. Changing one side without the other shifts every later field.
     */
    protected ActionToken(Parcel in) {
        super(in);
        this.type = in.readInt();
        this.requestTime = in.readLong();
        this.lifespan = in.readInt();
        this.sessionToken = in.readString();
    }

    /**
     * Writes the id first through SessionRecord, matching the read order of the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(type);
        dest.writeLong(requestTime);
        dest.writeInt(lifespan);
        dest.writeString(sessionToken);
    }
}
