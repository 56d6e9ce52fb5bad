package com.braberel.android.database.account;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.braberel.android.util.BuilderPattern;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains data that goes into the "cluster" table within the account database. This represents a
 * single cluster of media (e.g. title, dates, etc.) that has been either shared to a friend,
 * or shared from a friend. Whether a share is incoming or outgoing is designated by "shareDirection".
 */
public class Cluster extends AccountRecord implements AccountDatabase.ClusterColumns {

	/**
	 * Static helper class for building {@link Cluster} objects. Can be standalone, or generated
	 * from an existing {@link Cluster} object.
	 */
	public static class Builder implements BuilderPattern<Cluster> {
		
		private String title;
		private String subtitle;
		private long startDate;
		private long averageDate;
		private long endDate;
		private long shareDate;
		
		private final String shareType;
		private String folderKey;
		private String contactKey;
		
		private int read;
		public int dismissed;
		private long lastFetchJunctureDate;
		private long locationInformationId;
		private long localId;
		private final String shareDirection;

		/**
		 * Creates a new builder object with only the required parameters before building.
		 *
		 * @param direction The direction the share (e.g. "Cluster") is going.
		 * @param type The type of share (e.g. the state in which we shared).
		 */
		public Builder(final ShareDirection direction, final ShareType type) {
			// Both enums are kept as their name(), the same text written to the share_direction
			// and share_type columns. A null direction or type throws here.
			shareDirection = direction.name();
			shareType = type.name();
		}

		/**
		 * Builds a {@link Cluster} object from a base {@link Cluster}.
		 * 
		 * @param copy The {@link Cluster} object to copy properties from.
		 */
		public Builder(final Cluster copy) {
			// Only Cluster's own fields are copied. build() goes through the private constructor,
			// which calls the no-argument AccountRecord constructor, so no superclass state
			// carries over.
			shareDirection = copy.shareDirection;
			shareType = copy.shareType;
			
			title = copy.title;
			subtitle = copy.subtitle;
			startDate = copy.startDate;
			averageDate = copy.averageDate;
			endDate = copy.endDate;
			shareDate = copy.shareDate;
			
			folderKey = copy.folderKey;
			contactKey = copy.contactKey;

			read = copy.read;
			dismissed = copy.dismissed;
			locationInformationId = copy.locationInformationId;
			localId = copy.localId;
			lastFetchJunctureDate = copy.lastFetchJunctureDate;
		}

		/** Sets the title for the {@link Cluster} */
		public Builder title(final String title) { this.title = title; return this; }
		/** Sets the subtitle for the {@link Cluster} */
		public Builder subtitle(final String sub) { this.subtitle = sub; return this; }
		/** Sets the start date for the {@link Cluster} */
		public Builder startDate(final long start) { this.startDate = start; return this; }
		/** Sets the average date for the {@link Cluster} */
		public Builder averageDate(final long avg) { this.averageDate = avg; return this; }
		/** Sets the end date for the {@link Cluster} */
		public Builder endDate(final long end) { this.endDate = end; return this; }
		/** Sets the share date for the {@link Cluster} */
		public Builder shareDate(final long date) { this.shareDate = date; return this; }

		/** Sets the folder key for the {@link Cluster} */
		public Builder folderKey(final String key) { this.folderKey = key; return this; }
		/** Sets the contact key for the {@link Cluster} */
		public Builder contactKey(final String key) { this.contactKey = key; return this; }

		/** Sets whether the {@link Cluster} has been read by the user. */
		public Builder read(final boolean read) { this.read = read ? 1 : 0; return this; }
		/** Sets whether the {@link Cluster} has been dismissed by the user. */
		public Builder dismissed(final boolean dismissed) { this.dismissed = dismissed ? 1 : 0; return this; }
		/** Sets the date of the last fetch juncture for the {@link Cluster} */
		public Builder lastFetchJunctureDate(final long date) { this.lastFetchJunctureDate = date; return this; }

		/** Sets the location information in the {@link Cluster} */
		public Builder locationInformationId(final long id) { this.locationInformationId = id; return this; }
		/** Sets the local id of the {@link Cluster}. */
		public Builder localId(final long id) { this.localId = id; return this; }

		/**
		 * Each call makes a new Cluster from the builder's current values. The builder can be
		 * reused, and later setter calls do not change clusters already built.
		 */
		@Override
		public Cluster build() {
			return new Cluster(this);
		}
	}

	private String title;
	private String subtitle;
	private long startDate;
	private long averageDate;
	private long endDate;
	private long shareDate;

	private final String shareDirection;
	private String shareType;
	private String folderKey;
	private String contactKey;

	private int read;
	private int dismissed;
	private long lastFetchJunctureDate;

	private long locationInformationId;
	private long localId;

	/**
	 * Private constructor to create a {@link Cluster} from a {@link Builder}
	 *
	 * @param builder The builder instance to source information from
	 */
	private Cluster(final Builder builder) {
		title = builder.title;
		subtitle = builder.subtitle;
		startDate = builder.startDate;
		averageDate = builder.averageDate;
		endDate = builder.endDate;
		shareDate = builder.shareDate;
		
		shareDirection = builder.shareDirection;
		shareType = builder.shareType;
		folderKey = builder.folderKey;
		contactKey = builder.contactKey;

		read = builder.read;
		dismissed = builder.dismissed;
		lastFetchJunctureDate = builder.lastFetchJunctureDate;
		locationInformationId = builder.locationInformationId;
		localId = builder.localId;
	}

	/**
	 * Instantiates a new {@link Cluster} from a cursor. The cursor does not have to
	 * have all the values associated with the {@link Cluster} columns for this
	 * to be valid; missing columns fall back to default values.
	 *
	 * @param cursor A cursor to source column information from.
	 */
	public Cluster(final Cursor cursor) {
		super(cursor);

		// getColumnIndex returns -1 for a column the cursor lacks, which every ternary below
		// checks. A query may therefore select only some of the cluster columns.
		int titleIndex = cursor.getColumnIndex("title");
		int subtitleIndex = cursor.getColumnIndex("subtitle");
		int startDateIndex = cursor.getColumnIndex("start_date");
		int averageDateIndex = cursor.getColumnIndex("average_date");
		int endDateIndex = cursor.getColumnIndex("end_date");
		int shareDateIndex = cursor.getColumnIndex("share_date");

		int shareDirectionIndex = cursor.getColumnIndex("share_direction");
		int shareTypeIndex = cursor.getColumnIndex("share_type");
		int folderKeyIndex = cursor.getColumnIndex("folder_key");
		int contactKeyIndex = cursor.getColumnIndex("contact_key");

		int readIndex = cursor.getColumnIndex("read");
		int dismissedIndex = cursor.getColumnIndex("dismissed");
		int junctureDateIndex = cursor.getColumnIndex("last_fetch_juncture_date");
		int locationInformationIdIndex = cursor.getColumnIndex("location_information_id");
		int localIdIndex = cursor.getColumnIndex("local_id");

		// Absent text columns give null, and absent dates give 0. A column that is present but
		// holds SQL NULL also comes back null from getString.
		title = titleIndex == -1 ? null : cursor.getString(titleIndex);
		subtitle = subtitleIndex == -1 ? null : cursor.getString(subtitleIndex);
		startDate = startDateIndex == -1 ? 0 : cursor.getLong(startDateIndex);
		averageDate = averageDateIndex == -1 ? 0 : cursor.getLong(averageDateIndex);
		endDate = endDateIndex == -1 ? 0 : cursor.getLong(endDateIndex);
		shareDate = shareDateIndex == -1 ? 0 : cursor.getLong(shareDateIndex);

		// A missing share_direction reads as INCOMING and a missing share_type as PENDING, not
		// null. getShareDirection and getShareType then see those names.
		shareDirection = shareDirectionIndex == -1 ? ShareDirection.INCOMING.name() : cursor.getString(shareDirectionIndex);
		shareType = shareTypeIndex == -1 ? ShareType.PENDING.name() : cursor.getString(shareTypeIndex);
		folderKey = folderKeyIndex == -1 ? null : cursor.getString(folderKeyIndex);
		contactKey = contactKeyIndex == -1 ? null : cursor.getString(contactKeyIndex);

		// Only a stored 1 counts as true in isRead and isDismissed. Any other value, for example
		// 2, reads back as false.
		read = readIndex == -1 ? 0 : cursor.getInt(readIndex);
		dismissed = dismissedIndex == -1 ? 0 : cursor.getInt(dismissedIndex);
		lastFetchJunctureDate = junctureDateIndex == -1 ? 0 : cursor.getLong(junctureDateIndex);
		// Missing id columns become -1, unlike the dates, which become 0.
		locationInformationId = locationInformationIdIndex == -1 ? -1 : cursor.getLong(locationInformationIdIndex);
		localId = localIdIndex == -1 ? -1 : cursor.getLong(localIdIndex);
	}

	/** @return The title for this {@link Cluster}. */
	@Override
	public String getTitle() { return title; }
	/** Sets the title of the {@link Cluster}. */
	@Override
	public void setTitle(final String title) { this.title = title; }

	/** @return The subtitle for this {@link Cluster}. */
	@Override
	public String getSubtitle() { return subtitle; }
	/** Sets the subtitle of the {@link Cluster}. */
	@Override
	public void setSubtitle(final String subtitle) { this.subtitle = subtitle; }

	/** @return The end date associated with this share. */
	@Override
	public long getEndDate() { return endDate; }
	/** Sets the end date for this share. */
	@Override
	public void setEndDate(final long date) { this.endDate = date; }

	/** @return The start date associated with this share. */
	@Override
	public long getStartDate() { return startDate; }
	/** Sets the start date for this share. */
	@Override
	public void setStartDate(final long date) { this.startDate = date; }

	/** @return The average (all media) date associated with this share. */
	@Override
	public long getAverageDate() { return averageDate; }
	/** Sets the average date of the share. */
	@Override
	public void setAverageDate(final long date) { this.averageDate = date; }

	/** @return The date at which this {@link Cluster} was shared. */
	@Override
	public long getShareDate() { return shareDate; }
	/** Sets the share date of the {@link Cluster}. */
	@Override
	public void setShareDate(final long date) { this.shareDate = date; }

	/** @return The share direction for the {@link Cluster}. */
	@Override
	public ShareDirection getShareDirection(final ShareDirection def) {
		// The stored name and def are both handed to fromString, which decides what an unknown
		// name yields.
		return ShareDirection.fromString(shareDirection, def);
	}

	/** @return The share type for the {@link Cluster}. */
	@Override
	public ShareType getShareType(final ShareType def) {
		return ShareType.fromString(shareType, def);
	}

	/** Sets the share type for the {@link Cluster}. */
	@Override
	public void setShareType(final ShareType type) {
		// type.name() throws on null. The share type can change after build, while the direction
		// is final and cannot.
		this.shareType = type.name();
	}

	/** @return The folder key for the {@link Cluster}. */
	@Override
	public String getFolderKey() { return folderKey; }
	/** Sets the folder key for the {@link Cluster}. */
	@Override
	public void setFolderKey(final String key) { this.folderKey = key; }

	/** @return The contact key for the {@link Cluster}. */
	@Override
	public String getContactKey() { return contactKey; }
	/** Sets the contact key for the {@link Cluster}. */
	@Override
	public void setContactKey(final String key) { this.contactKey = key; }

	/** @return {@code true} if the {@link Cluster} has been read; {@code false} otherwise */
	@Override
	public boolean isRead() { return read == 1; }
	/** Sets whether the {@link Cluster} has been read. */
	@Override
	public void setRead(final boolean read) {
		this.read = read ? 1 : 0;
	}

	/** @return {@code true} if the {@link Cluster} has been dismissed; {@code false} otherwise */
	@Override
	public boolean isDismissed() { return dismissed == 1; }
	/** Sets whether the {@link Cluster} has been dismissed. */
	@Override
	public void setDismissed(final boolean dismissed) {
		this.dismissed = dismissed ? 1 : 0;
	}

	/** @return The date in which the last fetch juncture happened */
	@Override
	public long getLastFetchJunctureDate() { return lastFetchJunctureDate; }
	/** Sets the date in which the last fetch juncture happened. */
	@Override
	public void setLastFetchJunctureDate(final long date) { this.lastFetchJunctureDate = date; }

	/** @return The location information in which this {@link Cluster} happened. */
	@Override
	public long getLocationInformationId() { return locationInformationId; }
	/** Sets the location information that this {@link Cluster} happened. */
	@Override
	public void setLocationInformationId(final long id) { this.locationInformationId = id; }

	/** @return The local identifier of the {@link Cluster}. */
	@Override
	public long getLocalId() { return localId; }
	/** Sets the local id of the {@link Cluster}. */
	@Override
	public void setLocalId(final long id) { this.localId = id; }

	/**
	 * Every column is written, including null strings and -1 ids, so an update with these values
	 * overwrites all of them. The keys must stay identical to the names read in the cursor
	 * constructor.
	 */
	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("subtitle", subtitle);
		values.put("start_date", startDate);
		values.put("average_date", averageDate);
		values.put("end_date", endDate);
		values.put("share_date", shareDate);

		values.put("share_direction", shareDirection);
		values.put("share_type", shareType);
		values.put("folder_key", folderKey);
		values.put("contact_key", contactKey);

		values.put("read", read);
		values.put("dismissed", dismissed);
		values.put("last_fetch_juncture_date", lastFetchJunctureDate);
		values.put("location_information_id", locationInformationId);
		values.put("local_id", localId);
		return values;
	}

	/**
	 * Dumps the values within the {@link Cluster} to the parcel in a particular
	 * order, such that it can be taken out in the same order.
	 * 
	 * @param out Parcel to write values out to
	 * @param flags Flags for the details being written.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order must match Cluster(Parcel) exactly, with the superclass values first. A
		// Parcel carries no field names, so swapping two writeString calls would swap, say, title
		// and subtitle on the reading side.
		super.writeToParcel(out, flags);
		out.writeString(title);
		out.writeString(subtitle);
		out.writeLong(startDate);
		out.writeLong(averageDate);
		out.writeLong(endDate);
		out.writeLong(shareDate);

		out.writeString(shareDirection);
		out.writeString(shareType);
		out.writeString(folderKey);
		out.writeString(contactKey);

		out.writeInt(read);
		out.writeInt(dismissed);
		out.writeLong(lastFetchJunctureDate);
		out.writeLong(locationInformationId);
		out.writeLong(localId);
	}

	/**
	 * Reads values from the parcel into the object, in the order
	 * they were written by {@link #writeToParcel(Parcel, int)}.
	 *
	 * @param in Parcel to disembark values from
	 */
	public Cluster(Parcel in) {
		// The reads follow writeToParcel's order. A new field has to be added at the same position
		// in both methods.
		super(in);
		title = in.readString();
		subtitle = in.readString();
		startDate = in.readLong();
		averageDate = in.readLong();
		endDate = in.readLong();
		shareDate = in.readLong();

		shareDirection = in.readString();
		shareType = in.readString();
		folderKey = in.readString();
		contactKey = in.readString();

		read = in.readInt();
		dismissed = in.readInt();
		lastFetchJunctureDate = in.readLong();
		locationInformationId = in.readLong();
		localId = in.readLong();
	}

	/**
	 * {@link android.os.Parcelable.Creator} for this object
	 */
	public static final Parcelable.Creator<Cluster> CREATOR = new Parcelable.Creator<Cluster>() {

		@Override
		public Cluster createFromParcel(Parcel parcel) {
			return new Cluster(parcel);
		}

		@Override
		public Cluster[] newArray(int size) {
			return new Cluster[size];
		}
	};

	/**
	 * Uses the cursor to create a list of {@link Cluster} objects.
	 *
	 * @param cursor A cursor with the columns for each of the {@link Cluster}'s values.
	 * @return A list of {@link Cluster} objects that the cursor gives.
	 */
	public static List<Cluster> listFromCursor(final Cursor cursor) {
		List<Cluster> clusters = new ArrayList<Cluster>();
		// A null cursor or one with no rows gives an empty list. The cursor is moved past its last
		// row and is not closed here.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				clusters.add(new Cluster(cursor));
			} while (cursor.moveToNext());
		}
		return clusters;
	}

	@Override
	public String toString() {
		return "Cluster{" +
				"title='" + title + '\'' +
				", subtitle='" + subtitle + '\'' +
				", startDate=" + startDate +
				", averageDate=" + averageDate +
				", endDate=" + endDate +
				", shareDate=" + shareDate +
				", shareDirection='" + shareDirection + '\'' +
				", shareType='" + shareType + '\'' +
				", folderKey='" + folderKey + '\'' +
				", contactKey='" + contactKey + '\'' +
				", read=" + read +
				", dismissed=" + dismissed +
				", lastFetchJunctureDate=" + lastFetchJunctureDate +
				", locationInformationId=" + locationInformationId +
				", localId=" + localId +
				'}' + " " + super.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// getClass is used rather than instanceof, so a subclass instance never equals a plain
		// Cluster. Only Cluster's own fields are compared, not AccountRecord's.
		if (o == null || getClass() != o.getClass()) return false;

		Cluster cluster = (Cluster) o;

		if (startDate != cluster.startDate) return false;
		if (averageDate != cluster.averageDate) return false;
		if (endDate != cluster.endDate) return false;
		if (shareDate != cluster.shareDate) return false;
		if (read != cluster.read) return false;
		if (dismissed != cluster.dismissed) return false;
		if (lastFetchJunctureDate != cluster.lastFetchJunctureDate) return false;
		if (locationInformationId != cluster.locationInformationId) return false;
		if (localId != cluster.localId) return false;
		if (title != null ? !title.equals(cluster.title) : cluster.title != null) return false;
		if (subtitle != null ? !subtitle.equals(cluster.subtitle) : cluster.subtitle != null)
			return false;
		if (shareDirection != null ? !shareDirection.equals(cluster.shareDirection) : cluster.shareDirection != null)
			return false;
		if (shareType != null ? !shareType.equals(cluster.shareType) : cluster.shareType != null)
			return false;
		if (folderKey != null ? !folderKey.equals(cluster.folderKey) : cluster.folderKey != null)
			return false;
		return !(contactKey != null ? !contactKey.equals(cluster.contactKey) : cluster.contactKey != null);

	}

	@Override
	public int hashCode() {
		// This uses the same fields as equals, so equal clusters hash alike. Each long is folded
		// to an int by XOR of its high and low halves, e.g. 0x100000001 gives 1 ^ 1 = 0.
		int result = title != null ? title.hashCode() : 0;
		result = 31 * result + (subtitle != null ? subtitle.hashCode() : 0);
		result = 31 * result + (int) (startDate ^ (startDate >>> 32));
		result = 31 * result + (int) (averageDate ^ (averageDate >>> 32));
		result = 31 * result + (int) (endDate ^ (endDate >>> 32));
		result = 31 * result + (int) (shareDate ^ (shareDate >>> 32));
		result = 31 * result + (shareDirection != null ? shareDirection.hashCode() : 0);
		result = 31 * result + (shareType != null ? shareType.hashCode() : 0);
		result = 31 * result + (folderKey != null ? folderKey.hashCode() : 0);
		result = 31 * result + (contactKey != null ? contactKey.hashCode() : 0);
		result = 31 * result + read;
		result = 31 * result + dismissed;
		result = 31 * result + (int) (lastFetchJunctureDate ^ (lastFetchJunctureDate >>> 32));
		result = 31 * result + (int) (locationInformationId ^ (locationInformationId >>> 32));
		result = 31 * result + (int) (localId ^ (localId >>> 32));
		return result;
	}
}
