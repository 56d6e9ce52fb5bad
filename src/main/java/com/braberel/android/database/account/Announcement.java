/*
 * A stored row that tracks one cluster's announcement: a fixed cluster id and category plus a
 * mutable state code and state timestamp. It is built new, with id -1, STATE_TYPE_NONE and
 * timestamp 0, or from a cursor, or from a Parcel. getContentValues writes the same column names
 * the cursor constructor reads, and the parcel form appends the four fields after the inherited
 * id. Equality and hashing use the four fields and not the id.
 */
package com.braberel.android.database.account;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * new announcement tracker row
 */

public class Announcement extends AccountRecord implements AccountDatabase.AnnouncementColumns {
    public static final int CATEGORY_OUTGOING_CLUSTER = 1;

    /**
     * State codes stored in the state column; they are spaced by 10, and this class does not
     * restrict which one may follow another.
     */
    public static final int STATE_TYPE_NONE = 0;
    public static final int STATE_TYPE_NEW_CLUSTER = 10;
    public static final int STATE_TYPE_READY = 20;
    public static final int STATE_TYPE_WAITING_DAY = 30;
    public static final int STATE_TYPE_WAITING_NIGHT = 40;
    public static final int STATE_TYPE_WAITING_MORNING = 50;
    public static final int STATE_TYPE_ABORTED = 60;
    public static final int STATE_TYPE_FINISHED = 70;
    public static final int STATE_TYPE_NOTIFIED = 80;

    /**
     * Only state and stateTimestamp can change after construction; clusterId and category are
     * final.
     */
    private final long clusterId;
    private final int category;
    private int state;
    private long stateTimestamp;

    /**
     * Used to create a new outgoing Announcement that has never been saved locally (i.e. doesn't have a valid local _id)
     *
     * @param clusterId - the ID of the cluster associated with the Announcement being processed
     * @param category  - the Category
     */
    public Announcement(long clusterId, int category) {
        super();
        this.clusterId = clusterId;
        this.category = category;
        this.state = STATE_TYPE_NONE;
        this.stateTimestamp = 0;
    }

    /**
     * used to create a new Announcement object from data read in from the local database
     *
     * @param cursor - cursor pointing to the DB row
     */
    public Announcement(Cursor cursor) {
        super(cursor);
        int clusterIdCol = cursor.getColumnIndex("cluster_id");
        int categoryCol = cursor.getColumnIndex("category");
        int stateCol = cursor.getColumnIndex("state");
        int stateTimestampCol = cursor.getColumnIndex("state_timestamp");


        // A column absent from the cursor gives -1, except category, which defaults to 0.
        clusterId = (clusterIdCol == -1) ? -1 : cursor.getLong(clusterIdCol);
        category = (categoryCol == -1) ? 0 : cursor.getInt(categoryCol);
        state = (stateCol == -1) ? -1 : cursor.getInt(stateCol);
        stateTimestamp = (stateTimestampCol == -1) ? -1 : cursor.getLong(stateTimestampCol);
    }


    @Override
    public long getClusterId() {
        return clusterId;
    }


    @Override
    public int getCategory() {
        return category;
    }


    public int getState() {
        return state;
    }


    public void setState(int state) {
        this.state = state;
    }


    public long getStateTimestamp() {
        return stateTimestamp;
    }


    public void setStateTimestamp(long stateTimestamp) {
        this.stateTimestamp = stateTimestamp;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // _id is left out, so an insert lets the database assign it, and an update keeps the row
        // addressed by getWhere.
        values.put("cluster_id", clusterId);
        values.put("category", category);
        values.put("state", state);
        values.put("state_timestamp", stateTimestamp);
        return values;
    }

    @Override
    public String getWhere() {
        return "_id = ?";
    }

    @Override
    public String[] getWhereArgs() {
        String id = String.valueOf(getId());
        return new String[]{id};
    }

    /**
     * Reads id, clusterId, category, state and stateTimestamp in exactly the order writeToParcel
     * writes them; changing one order without the other corrupts every field.
     */
    public Announcement(Parcel in) {
        super(in);
        this.clusterId = in.readLong();
        this.category = in.readInt();
        this.state = in.readInt();
        this.stateTimestamp = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeLong(this.clusterId);
        out.writeInt(this.category);
        out.writeInt(this.state);
        out.writeLong(this.stateTimestamp);
    }

    public static final Parcelable.Creator<Announcement> CREATOR = new Parcelable.Creator<Announcement>() {
        @Override
        public Announcement createFromParcel(Parcel source) {
            return new Announcement(source);
        }

        @Override
        public Announcement[] newArray(int size) {
            return new Announcement[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass comparison, so a subclass instance never equals an Announcement.
        if (o == null || getClass() != o.getClass()) return false;

        Announcement that = (Announcement)o;

        // The id is not compared, so an unsaved copy equals a stored row with the same four
        // values.
        if (clusterId != that.clusterId) return false;
        if (category != that.category) return false;
        if (state != that.state) return false;
        return stateTimestamp == that.stateTimestamp;

    }

    @Override
    public int hashCode() {
        int result = (int)(clusterId ^ (clusterId >>> 32));
        result = 31 * result + (int)(category ^ (category >>> 32));
        result = 31 * result + (int)(state ^ (state >>> 32));
        result = 31 * result + (int)(stateTimestamp ^ (stateTimestamp >>> 32));
        return result;
    }
}
