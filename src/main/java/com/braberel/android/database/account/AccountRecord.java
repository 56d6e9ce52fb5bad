/*
 * Base for objects mapped to rows of the account database, holding only the row _id, with -1
 * meaning not yet stored. Subclasses supply getContentValues. insertSync, deleteSync and
 * updateSync send those values through a ContentResolver and address the row with "_id = ?" and
 * the current id. In the parcel form the id comes first, so a subclass must call super before
 * writing or reading its own fields.
 */
package com.braberel.android.database.account;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.braberel.android.database.ProviderRecord;

public abstract class AccountRecord implements AccountDatabase.BaseColumns, Parcelable, ProviderRecord {

    private long id;

    protected AccountRecord() {
        this.id = -1L;
    }

    protected AccountRecord(Cursor cursor) {
        int idCol = cursor.getColumnIndex("_id");
        // If the projection has no _id column, the id stays -1.
        id = (idCol == -1) ? -1 : cursor.getLong(idCol);
    }


    public long getId() {
        return id;
    }

    protected void setId(long id) {
        this.id = id;
    }

    @Override
    public String getWhere() {
        return "_id = ?";
    }

    @Override
    public String[] getWhereArgs() {
        String id = String.valueOf(this.id);
        return new String[]{id};
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the id first, matching writeToParcel; a subclass's Parcel constructor must call this
     * before reading its own fields.
     */
    protected AccountRecord(Parcel in) {
        this.id = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(this.id);
    }

    /**
     * Takes the new id from the last path segment of the returned Uri, e.g.
     * local_cluster_notifications/7 gives 7. It returns false when the resolver returns null or
     * the segment is not a number.
     */
    public boolean insertSync(ContentResolver contentResolver, Uri uri) {
        boolean result = false;
        Uri contentUri = contentResolver.insert(uri, getContentValues());
        if (contentUri != null) {
            try {
                String idString = contentUri.getLastPathSegment();
                this.id = Long.parseLong(idString);
                result = true;
            } catch (NumberFormatException e) {
                // nothing to do here
            }
        }
        return result;
    }

    public boolean deleteSync(ContentResolver contentResolver, Uri uri) {
        boolean result = false;
        // True only when exactly one row was deleted; zero rows or several rows both give false.
        int delete = contentResolver.delete(uri, getWhere(), getWhereArgs());
        if (delete == 1) {
            result = true;
        }
        return result;
    }

    public boolean updateSync(ContentResolver contentResolver, Uri uri) {
        boolean result = false;
        // Same rule as deleteSync: success means exactly one row updated.
        int updated = contentResolver.update(uri, getContentValues(), getWhere(), getWhereArgs());
        if (updated == 1) {
            result = true;
        }
        return result;
    }

    @Override
    public String toString() {
        return "AccountRecord{" +
                "id=" + id +
                '}';
    }

}
