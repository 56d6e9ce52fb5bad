package com.braberel.android.database.account;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The {@link ClusterFriend} represents the association between a {@link Cluster} and
 * a {@link Friend}.
 *
 * <p>This class should be saved to the database using the {@link android.content.ContentProviderOperation}
 * or {@link android.content.ContentResolver} interface.
 */
public class ClusterFriend extends Friend implements AccountDatabase.ClusterFriendColumns {

	private final static String TAG = ClusterFriend.class.getSimpleName();

	/**
	 * Static helper class for building {@link ClusterFriend} objects.
	 */
	public static class Builder extends Friend.Builder {

		private int attached;
		private int suggested;

		private final long clusterId;
		private final long friendId;

		/**
		 * Creates a new {@link ClusterFriend} builder that can be used to create a
		 * new {@link ClusterFriend} object (e.g. using {@link #build()}), or further
		 * customized using the associative methods.
		 *
		 * @param clusterId The cluster identifier to associate the friend with.
		 * @param friendId The friend identifier to include as part of the build.
		 */
		public Builder(final long clusterId, final long friendId) {
			// With only the two ids given, the Friend fields start as null and the local id as -1.
			super(null,null,null,null,-1);

			this.clusterId = clusterId;
			this.friendId = friendId;
		}

		/**
		 * Creates a new {@link ClusterFriend} builder that can be used to create a
		 * *new* {@link ClusterFriend}, or further customized using the associative methods.
		 *
		 * @param clusterId The cluster identifier to associate the friend with.
		 * @param friendId The friend identifier to include as part of the build.
		 * @param firstName The first name of the contact.
		 * @param lastName The last name of the contact.
		 * @param displayName The display name of the contact.
		 * @param phoneNumber The phone number of the contact.
		 * @param localId The local identifier of the friend.
		 */
		public Builder(final long clusterId, final long friendId, final String firstName, final String lastName,
				final String displayName, final String phoneNumber, final long localId) {
			super(firstName, lastName, displayName, phoneNumber, localId);

			this.clusterId = clusterId;
			this.friendId = friendId;
		}

		/** Sets whether the {@link ClusterFriend} has been (or should be) attached. */
		public Builder attached(final boolean attached) { this.attached = attached ? 1 : 0; return this; }
		/** Sets whether the {@link ClusterFriend} has been (or should be) suggested. */
		public Builder suggested(final boolean suggested) { this.suggested = suggested ? 1 : 0; return this; }

		@Override
		public ClusterFriend build() {
			return new ClusterFriend(this);
		}
	}

	private int attached;
	private int suggested;

	private final long clusterId;
	private final long friendId;

	/**
	 * Private constructor to create a ClusterFriend from a {@link Builder}.
	 *
	 * @param builder The builder instance to source information from.
	 */
	private ClusterFriend(final ClusterFriend.Builder builder) {
		// Friend's part of the builder is applied first; this class only adds the junction fields.
		super(builder);

		attached = builder.attached;
		suggested = builder.suggested;

		clusterId = builder.clusterId;
		friendId = builder.friendId;
	}

	/**
	 * Instantiates a new {@link ClusterFriend} from a cursor. The cursor does not have to
	 * have all the values associated with the {@link ClusterFriend} columns for this
	 * to be valid; missing columns fall back to default values.
	 *
	 * @param cursor A cursor to source column information from.
	 */
	public ClusterFriend(final Cursor cursor) {
		super(cursor);

		int attachedIndex = cursor.getColumnIndex("attached");
		int suggestedIndex = cursor.getColumnIndex("suggested");
		
		int clusterIdIndex = cursor.getColumnIndex("cluster_id");
		int friendIdIndex = cursor.getColumnIndex("friend_id");

		attached = attachedIndex == -1 ? 0 : cursor.getInt(attachedIndex);
		suggested = suggestedIndex == -1 ? 0 : cursor.getInt(suggestedIndex);
		// Missing id columns become -1, and missing attached or suggested columns read as false.
		clusterId = clusterIdIndex == -1 ? -1 : cursor.getLong(clusterIdIndex);
		friendId = friendIdIndex == -1 ? -1 : cursor.getLong(friendIdIndex);
	}

	@Override
	public ContentValues getContentValues() {
		// Only the four junction columns are put here, with nothing from Friend. An insert or
		// update with these values therefore sets only cluster-friend data.
		ContentValues contentValues = new ContentValues();

		contentValues.put("attached", attached);
		contentValues.put("suggested", suggested);
		contentValues.put("cluster_id", clusterId);
		contentValues.put("friend_id", friendId);

		return contentValues;
	}

	@Override
	public String getWhere() {
		// A row is picked out by the friend and cluster pair. The placeholders are friend_id then
		// cluster_id, the same order as getWhereArgs.
		return "friend_id = ? AND cluster_id = ?";
	}

	@Override
	public String[] getWhereArgs() {
		// friendId comes first and clusterId second, matching the ? order in getWhere. Swapping
		// them would match a different pair.
		return new String[] { String.valueOf(friendId), String.valueOf(clusterId) };
	}

	/** @return {@code true} if the {@link ClusterFriend} has been attached (or should be); {@code false} otherwise. */
	@Override
	public boolean isAttached() { return attached == 1; }
	/** Sets whether the {@link ClusterFriend} has been attached. */
	@Override
	public void setAttached(final boolean attached) {
		// The flag is stored as 0 or 1; isAttached treats only 1 as true.
		this.attached = attached ? 1 : 0;
	}

	/** @return {@code true} if the {@link ClusterFriend} has been suggested; {@code false} otherwise. */
	@Override
	public boolean isSuggested() { return suggested == 1; }
	/** Sets whether the {@link ClusterFriend} has been suggested. */
	@Override
	public void setSuggested(final boolean suggested) {
		this.suggested = suggested ? 1 : 0;
	}

	/** @return The cluster identifier for the {@link ClusterFriend}. */
	@Override
	public long getClusterId() { return clusterId; }
	/** @return The friend identifier for the {@link ClusterFriend}. */
	@Override
	public long getFriendId() { return friendId; }

	/**
	 * Constructor to create a new related {@link ClusterFriend} object from a
	 * {@link Parcel} instance. Shouldn't be called directly, and is instead
	 * called via the {@link #CREATOR} creator.
	 *
	 * @param in A parcel to read values from.
	 */
	private ClusterFriend(final Parcel in) {
		// The read order mirrors writeToParcel: Friend's values first, then attached, suggested,
		// clusterId and friendId.
		super(in);

		attached = in.readInt();
		suggested = in.readInt();
		clusterId = in.readLong();
		friendId = in.readLong();
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// The superclass writes first so Friend's values precede this class's, matching the parcel
		// constructor.
		super.writeToParcel(dest, flags);

		dest.writeInt(attached);
		dest.writeInt(suggested);
		dest.writeLong(clusterId);
		dest.writeLong(friendId);
	}

	/**
	 * The public {@link Parcelable} creator for the {@link ClusterFriend} object.
	 */
	public static final Parcelable.Creator<ClusterFriend> CREATOR = new Parcelable.Creator<ClusterFriend>() {

		@Override
		public ClusterFriend createFromParcel(Parcel source) {
			return new ClusterFriend(source);
		}

		@Override
		public ClusterFriend[] newArray(int size) {
			return new ClusterFriend[size];
		}
	};

	@Override
	public String toString() {
		return "ClusterFriend{" +
				"attached=" + attached +
				", suggested=" + suggested +
				", clusterId=" + clusterId +
				", friendId=" + friendId +
				'}' + " " + super.toString();
	}
}
