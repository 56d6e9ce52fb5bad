/*
 * Holds one cached broadcast row: actor, timestamp, resource, broadcast class, message template,
 * JSON message and an incoming-card flag. It converts that row between a database Cursor,
 * ContentValues for writing back, and a Parcel for passing between components. Rows are read with
 * the Cursor constructor, usually through listFromCursor, and saved with getContentValues, while
 * the Builder assembles new instances one field at a time. The six data fields are final, so the
 * incoming-card flag is the one field here that can change after construction.
 */
package com.braberel.android.database.account;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.braberel.android.util.BuilderPattern;

import java.util.ArrayList;
import java.util.List;

public class GetCacheResult extends AccountRecord implements AccountDatabase.GetCacheResultColumns {

    private final String actor;
    private final long timestamp;
    private final String resource;
    private final String broadcastClass;
    private final String messageTemplate;
    private final String jsonMessage;
    /**
     * Kept as the integer 1 or 0 rather than a boolean, so the same value goes unchanged into
     * ContentValues and the Parcel.
     */
    private int incomingCardCreated;


    /**
     * Copies each Builder value as it stands and is reached through Builder.build.
     */
    private GetCacheResult(Builder builder) {
        this.actor = builder.actor;
        this.timestamp = builder.timestamp;
        this.resource = builder.resource;
        this.broadcastClass = builder.broadcastClass;
        this.messageTemplate = builder.messageTemplate;
        this.jsonMessage = builder.jsonMessage;
        this.incomingCardCreated = builder.incomingCardCreated;
    }

    /**
     * Reads the row the cursor currently points at, so the caller must position it first, and the
     * superclass reads its part of the row before these fields. getColumnIndex returns -1 for a
     * column the query did not select; such a column gives null for strings and 0 for the
     * timestamp and the flag, so a partial projection still builds an object.
     */
    public GetCacheResult(Cursor cursor) {
        super(cursor);
        int actorColumn = cursor.getColumnIndex("actor");
        int timestampColumn = cursor.getColumnIndex("timestamp");
        int resourceColumn = cursor.getColumnIndex("resource");
        int broadcastClassColumn = cursor.getColumnIndex("broadcast_class");
        int messageTemplateColumn = cursor.getColumnIndex("message_template");
        int jsonMessageColumn = cursor.getColumnIndex("json_message");
        int incomingCardCreatedColumn = cursor.getColumnIndex("incoming_card_created");

        this.actor = actorColumn == -1 ? null : cursor.getString(actorColumn);
        this.timestamp = timestampColumn == -1 ? 0 : cursor.getLong(timestampColumn);
        this.resource = resourceColumn == -1 ? null : cursor.getString(resourceColumn);
        this.broadcastClass = broadcastClassColumn == -1 ? null : cursor.getString(broadcastClassColumn);
        this.messageTemplate = messageTemplateColumn == -1 ? null : cursor.getString(messageTemplateColumn);
        this.jsonMessage = jsonMessageColumn == -1 ? null : cursor.getString(jsonMessageColumn);
        this.incomingCardCreated = incomingCardCreatedColumn == -1 ? 0 : cursor.getInt(incomingCardCreatedColumn);
    }

    @Override
    public String getActor() {
        return actor;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String getResource() {
        return resource;
    }

    @Override
    public String getBroadcastClass() {
        return broadcastClass;
    }

    @Override
    public String getMessageTemplate() {
        return messageTemplate;
    }

    @Override
    public String getJsonMessage() {
        return jsonMessage;
    }

    /**
     * Only the stored value 1 counts as true; 0 or any other integer read from the database gives
     * false.
     */
    @Override
    public boolean isIncomingCardCreated() {
        return incomingCardCreated == 1;
    }

    /**
     * Changes only this object; the stored row keeps its old value until getContentValues is
     * written back.
     */
    @Override
    public void setIncomingCardCreated(boolean incomingCardCreated) {
        this.incomingCardCreated = incomingCardCreated ? 1 : 0;
    }

    /**
     * Maps each field to its column name, with the flag stored as the integer 1 or 0.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("actor", actor);
        contentValues.put("timestamp", timestamp);
        contentValues.put("resource", resource);
        contentValues.put("broadcast_class", broadcastClass);
        contentValues.put("message_template", messageTemplate);
        contentValues.put("json_message", jsonMessage);
        contentValues.put("incoming_card_created", incomingCardCreated);
        return contentValues;
    }


    /**
     * Reads in exactly the order and types that writeToParcel writes, after the superclass reads
     * its own part. Changing one side without the other shifts every later field.
     */
    private GetCacheResult(Parcel parcel) {
        super(parcel);
        this.actor = parcel.readString();
        this.timestamp = parcel.readLong();
        this.resource = parcel.readString();
        this.broadcastClass = parcel.readString();
        this.messageTemplate = parcel.readString();
        this.jsonMessage = parcel.readString();
        this.incomingCardCreated = parcel.readInt();
    }

    /**
     * The superclass part is written first, matching the Parcel constructor, which calls
     * super(parcel) before reading these fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(actor);
        dest.writeLong(timestamp);
        dest.writeString(resource);
        dest.writeString(broadcastClass);
        dest.writeString(messageTemplate);
        dest.writeString(jsonMessage);
        dest.writeInt(incomingCardCreated);
    }

    /**
     * Parcelable requires this; createFromParcel hands the parcel to the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<GetCacheResult> CREATOR = new Parcelable.Creator<GetCacheResult>() {
        @Override
        public GetCacheResult createFromParcel(Parcel in) {
            return new GetCacheResult(in);
        }

        @Override
        public GetCacheResult[] newArray(int size) {
            return new GetCacheResult[size];
        }
    };

    /**
     * Returns an empty list for a null cursor or one with no rows. It starts at the first row
     * whatever the cursor's current position, leaves the cursor past the last row and does not
     * close it.
     */
    public static List<GetCacheResult> listFromCursor(Cursor cursor) {
        List<GetCacheResult> getCacheResultList = new ArrayList<GetCacheResult>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                getCacheResultList.add(new GetCacheResult(cursor));
            } while (cursor.moveToNext());
        }
        return getCacheResultList;
    }

    @Override
    public String toString() {
        return "GetCacheResult{" +
                "actor='" + actor + '\'' +
                ", timestamp=" + timestamp +
                ", resource='" + resource + '\'' +
                ", broadcastClass='" + broadcastClass + '\'' +
                ", messageTemplate='" + messageTemplate + '\'' +
                ", jsonMessage='" + jsonMessage + '\'' +
                ", incomingCardCreated=" + incomingCardCreated +
                "} " + super.toString();
    }

    /**
     * Each setter returns void, so calls are made one per statement. A field that is never set
     * keeps Java's default, which is null for strings and 0 for the timestamp and the flag.
     */
    public static class Builder  implements BuilderPattern<GetCacheResult> {

        private String actor;
        private long timestamp;
        private String resource;
        private String broadcastClass;
        private String messageTemplate;
        private String jsonMessage;
        private int incomingCardCreated;

        public void actor(String actor) {
            this.actor = actor;
        }

        public void timestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void resource(String resource) {
            this.resource = resource;
        }

        /**
         * Only the string from getType is stored, so a null argument throws NullPointerException.
         */
        public void broadcastClass(BroadcastType broadcastClass) {
            this.broadcastClass = broadcastClass.getType();
        }

        /**
         * Only the string from getType is stored, so a null argument throws NullPointerException.
         */
        public void messageTemplate(TemplateType messageTemplate) {
            this.messageTemplate = messageTemplate.getType();
        }

        public void jsonMessage(String jsonMessage) {
            this.jsonMessage = jsonMessage;
        }

        /**
         * Converts to the same 1 or 0 form the entity keeps in its own field.
         */
        public void incomingCardCreated(boolean incomingCardCreated) {
            this.incomingCardCreated = incomingCardCreated ? 1 : 0;
        }

        @Override
        public GetCacheResult build() {
            return new GetCacheResult(this);
        }
    }
}
