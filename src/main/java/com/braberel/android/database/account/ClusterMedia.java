package com.braberel.android.database.account;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The {@link ClusterMedia} links media to clusters.
 */
public class ClusterMedia extends AccountRecord implements AccountDatabase.ClusterMediaColumns {

	private int mediaHidden;
	private final long mediaId;
	private final long clusterId;

	/** Constructs a new {@link ClusterMedia} linking the given cluster and media. */
	private ClusterMedia(final long clusterId, final long mediaId) {
		// Only the two ids are set, and mediaHidden starts at 0, meaning not hidden.
		this.clusterId = clusterId;
		this.mediaId = mediaId;
	}

	/**
	 * Instantiates a new {@link ClusterMedia} from a cursor. The cursor does not have to
	 * have all the values associated with the {@link ClusterMedia} columns for this
	 * to be valid; missing columns fall back to default values.
	 *
	 * @param cursor A cursor to source column information from.
	 */
	public ClusterMedia(final Cursor cursor) {
		super(cursor);

		int mediaHiddenIndex = cursor.getColumnIndex("media_hidden");
		int mediaIdIndex = cursor.getColumnIndex("media_id");
		int clusterIdIndex = cursor.getColumnIndex("cluster_id");

		// A missing media_hidden column means visible, and missing id columns become -1.
		mediaHidden = mediaHiddenIndex == -1 ? 0 : cursor.getInt(mediaHiddenIndex);
		mediaId = mediaIdIndex == -1 ? -1 : cursor.getLong(mediaIdIndex);
		clusterId = clusterIdIndex == -1 ? -1 : cursor.getLong(clusterIdIndex);
	}

	@Override
	public ContentValues getContentValues() {
		// Only this class's three columns are written, none from AccountRecord.
		ContentValues values = new ContentValues();

		values.put("media_hidden", mediaHidden);
		values.put("media_id", mediaId);
		values.put("cluster_id", clusterId);

		return values;
	}

	/** @return {@code true} if the media should be hidden from the user, otherwise {@code false} */
	@Override
	public boolean isMediaHidden() { return mediaHidden == 1; }
	/** Sets whether the media should be hidden from the user. */
	@Override
	public void setMediaHidden(final boolean mediaHidden) { this.mediaHidden = mediaHidden ? 1 : 0; }

	/** @return The media identifier represented by the record. */
	@Override
	public long getMediaId() { return mediaId; }
	/** @return The cluster identifier included by the media record. */
	@Override
	public long getClusterId() { return clusterId; }

	/**
	 * Constructor to create a new {@link ClusterMedia} object
	 * from a {@link Parcel} instance. Shouldn't be called directly,
	 * and is instead called via the {@link #CREATOR} creator.
	 *
	 * @param in A parcel to read values from.
	 */
	private ClusterMedia(final Parcel in) {
		super(in);

		// These are read in writeToParcel's order, after the AccountRecord values.
		mediaHidden = in.readInt();
		mediaId = in.readLong();
		clusterId = in.readLong();
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		super.writeToParcel(dest, flags);

		dest.writeInt(mediaHidden);
		dest.writeLong(mediaId);
		dest.writeLong(clusterId);
	}

	/**
	 * The public {@link android.os.Parcelable} creator for the
	 * {@link ClusterMedia} object.
	 */
	public static final Parcelable.Creator<ClusterMedia> CREATOR = new Parcelable.Creator<ClusterMedia>() {

		@Override
		public ClusterMedia createFromParcel(Parcel source) {
			return new ClusterMedia(source);
		}

		@Override
		public ClusterMedia[] newArray(int size) {
			return new ClusterMedia[size];
		}
	};

	@Override
	public String toString() {
		return "ClusterMedia{" +
				"mediaHidden=" + mediaHidden +
				", mediaId=" + mediaId +
				", clusterId=" + clusterId +
				'}' + " " + super.toString();
	}
}
