/*
 * Models one friend row of the account database and carries it between a Cursor, ContentValues and
 * a Parcel. Rows are read with the Cursor constructor or listFromCursor, new entries are assembled
 * with Builder, and getContentValues gives back the thirteen columns for writing. The favorite,
 * pool user and invited flags are stored as 0/1 ints to match the columns and exposed as booleans.
 * getSingleName and getFullName derive display text from the name fields, and equals/hashCode
 * compare the fields declared here.
 */
package com.braberel.android.database.account;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.braberel.android.util.BuilderPattern;

import java.util.ArrayList;
import java.util.List;

public class Friend extends AccountRecord implements AccountDatabase.FriendColumns {
  private String displayName;
  private String firstName;
  private String lastName;
  /**
   * rawPhoneNumber keeps the number as given. sanitizedPhoneNumber and sanitizeAttemptErrorCount
   * are stored alongside it and set only through setters, Builder or the cursor; this class does
   * no conversion between them.
   */
  private String rawPhoneNumber;
  private String sanitizedPhoneNumber;
  private int sanitizeAttemptErrorCount;
  private long lastShareDate;
  private int shareCount;
  private String contactKey;
  /**
   * localId is -1 when unknown, whether the object was built with the no-arg constructor or read
   * from a cursor without local_id.
   */
  private long localId;

  /**
   * Flag columns hold 1 for true and 0 for false. The is* getters test for exactly 1, so any other
   * stored value reads as false.
   */
  private int favorite;

  private int poolUser;

  private int invited;

  /**
   * Leaves the flags, share date and share count at 0 and sets localId to -1, the same value the
   * Cursor constructor uses when local_id is absent.
   */
  protected Friend() {
    this.displayName = null;
    this.firstName = null;
    this.lastName = null;
    this.rawPhoneNumber = null;
    this.sanitizedPhoneNumber = null;
    this.sanitizeAttemptErrorCount = 0;
    this.localId = -1L;
  }

  /**
   * Copies every builder value; the flags arrive already converted to 0/1 by the Builder setters.
   */
  protected Friend(final Builder builder) {
    this.displayName = builder.displayName;
    this.firstName = builder.firstName;
    this.lastName = builder.lastName;
    this.favorite = builder.favorite;
    this.poolUser = builder.poolUser;
    this.invited = builder.invited;
    this.rawPhoneNumber = builder.rawPhoneNumber;
    this.sanitizedPhoneNumber = builder.sanitizedPhoneNumber;
    this.sanitizeAttemptErrorCount = builder.sanitizeAttemptErrorCount;
    this.lastShareDate = builder.lastShareDate;
    this.shareCount = builder.shareCount;
    this.contactKey = builder.contactKey;
    this.localId = builder.localId;
  }

  /**
   * Column names are looked up one by one because getColumnIndex returns -1 for a column missing
   * from the projection. Such fields fall back to null for strings, 0 for numbers and -1 for
   * localId instead of throwing.
   */
  public Friend(final Cursor cursor) {
    super(cursor);

    final int idxDisplayName = cursor.getColumnIndex("display_name");
    final int idxFirstName = cursor.getColumnIndex("first_name");
    final int idxLastName = cursor.getColumnIndex("last_name");
    final int idxFavorite = cursor.getColumnIndex("favorite");
    final int idxPoolUser = cursor.getColumnIndex("pool_user");
    final int idxInvited = cursor.getColumnIndex("invited");
    final int idxRawPhoneNumber = cursor.getColumnIndex("raw_phone_number");
    final int idxSanitizedPhoneNumber = cursor.getColumnIndex("sanatized_phone_number");
    final int idxSanitizeAttemptErrorCount = cursor.getColumnIndex("sanatize_attempt_error_count");
    final int idxLastShareDate = cursor.getColumnIndex("last_share_date");
    final int idxShareCount = cursor.getColumnIndex("share_count");
    final int idxContactKey = cursor.getColumnIndex("contact_key");
    final int idxLocalId = cursor.getColumnIndex("local_id");

    this.displayName = idxDisplayName == -1 ? null : cursor.getString(idxDisplayName);
    this.firstName = idxFirstName == -1 ? null : cursor.getString(idxFirstName);
    this.lastName = idxLastName == -1 ? null : cursor.getString(idxLastName);
    this.favorite = idxFavorite == -1 ? 0 : cursor.getInt(idxFavorite);
    this.poolUser = idxPoolUser == -1 ? 0 : cursor.getInt(idxPoolUser);
    this.invited = idxInvited == -1 ? 0 : cursor.getInt(idxInvited);
    this.rawPhoneNumber = idxRawPhoneNumber == -1 ? null : cursor.getString(idxRawPhoneNumber);
    this.sanitizedPhoneNumber = idxSanitizedPhoneNumber == -1 ? null : cursor.getString(idxSanitizedPhoneNumber);
    this.sanitizeAttemptErrorCount = idxSanitizeAttemptErrorCount == -1 ? 0 : cursor.getInt(idxSanitizeAttemptErrorCount);
    this.lastShareDate = idxLastShareDate == -1 ? 0L : cursor.getLong(idxLastShareDate);
    this.shareCount = idxShareCount == -1 ? 0 : cursor.getInt(idxShareCount);
    this.contactKey = idxContactKey == -1 ? null : cursor.getString(idxContactKey);
    this.localId = idxLocalId == -1 ? -1 : cursor.getLong(idxLocalId);
  }

  /**
   * Keys here must match those read in the Cursor constructor, including the sanatized_ spellings,
   * or a written row would not read back into the same field.
   */
  @Override
  public ContentValues getContentValues() {
    final ContentValues cv = new ContentValues();

    cv.put("display_name", this.displayName);
    cv.put("first_name", this.firstName);
    cv.put("last_name", this.lastName);
    cv.put("favorite", this.favorite);
    cv.put("pool_user", this.poolUser);
    cv.put("invited", this.invited);
    cv.put("raw_phone_number", this.rawPhoneNumber);
    cv.put("sanatized_phone_number", this.sanitizedPhoneNumber);
    cv.put("sanatize_attempt_error_count", this.sanitizeAttemptErrorCount);
    cv.put("last_share_date", this.lastShareDate);
    cv.put("share_count", this.shareCount);
    cv.put("contact_key", this.contactKey);
    cv.put("local_id", this.localId);

    return cv;
  }

  @Override
  public String getDisplayName() {
    return this.displayName;
  }

  @Override
  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  @Override
  public String getFirstName() {
    return this.firstName;
  }

  @Override
  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  @Override
  public String getLastName() {
    return this.lastName;
  }

  @Override
  public void setLastName(String lastName) {
    this.lastName = lastName;
  }

  @Override
  public boolean isFavorite() {
    return this.favorite == 1;
  }

  /**
   * True becomes 1 and false becomes 0, so the column stays within the two values isFavorite
   * understands.
   */
  @Override
  public void setFavorite(boolean favorite) {
    this.favorite = favorite ? 1 : 0;
  }

  @Override
  public boolean isPoolUser() {
    return this.poolUser == 1;
  }

  @Override
  public void setPoolUser(boolean poolUser) {
    this.poolUser = poolUser ? 1 : 0;
  }


  @Override
  public boolean isInvited() {
    return this.invited == 1;
  }

  @Override
  public void setInvited(boolean invited) {
    this.invited = invited ? 1 : 0;
  }

  @Override
  public String getRawPhoneNumber() {
    return this.rawPhoneNumber;
  }

  @Override
  public void setRawPhoneNumber(String rawPhoneNumber) {
    this.rawPhoneNumber = rawPhoneNumber;
  }

  @Override
  public String getSanitizedPhoneNumber() {
    return this.sanitizedPhoneNumber;
  }

  @Override
  public void setSanitizedPhoneNumber(String sanitizedPhoneNumber) {
    this.sanitizedPhoneNumber = sanitizedPhoneNumber;
  }

  @Override
  public int getSanitizeAttemptErrorCount() {
    return this.sanitizeAttemptErrorCount;
  }

  @Override
  public void setSanitizeAttemptErrorCount(int sanitizeAttemptErrorCount) {
    this.sanitizeAttemptErrorCount = sanitizeAttemptErrorCount;
  }

  @Override
  public long getLastShareDate() {
    return this.lastShareDate;
  }

  @Override
  public void setLastShareDate(long lastShareDate) {
    this.lastShareDate = lastShareDate;
  }

  @Override
  public int getShareCount() {
    return this.shareCount;
  }

  @Override
  public void setShareCount(int shareCount) {
    this.shareCount = shareCount;
  }

  /**
   * Adds amount without bounds: a negative amount lowers the count, and a sum past
   * Integer.MAX_VALUE wraps to a negative value.
   */
  public void increaseShareCount(final int amount) {
    this.shareCount += amount;
  }

  public void increaseShareCount() {
    this.increaseShareCount(1);
  }

  @Override
  public String getContactKey() {
    return this.contactKey;
  }

  @Override
  public void setContactKey(String contactKey) {
    this.contactKey = contactKey;
  }

  @Override
  public long getLocalId() {
    return this.localId;
  }

  @Override
  public void setLocalId(long localId) {
    this.localId = localId;
  }

  /**
   * Picks one name: displayName when both first and last are empty (null or ""), otherwise
   * firstName, or lastName if firstName is empty. Example: first "" and last "B" gives "B"; first
   * "A" and last "B" gives "A".
   */
  public String getSingleName() {
    return TextUtils.isEmpty(this.firstName) && TextUtils.isEmpty(this.lastName)
        ? this.displayName
        : TextUtils.isEmpty(this.firstName) ? this.lastName : this.firstName;
  }

  /**
   * Uses the same fallbacks as getSingleName, but joins both parts with one space when neither is
   * empty. First "A" and last "B" gives "A B"; first null, last null and display "C" gives "C".
   */
  public String getFullName() {
    return TextUtils.isEmpty(this.firstName) && TextUtils.isEmpty(this.lastName)
        ? this.displayName
        : TextUtils.isEmpty(this.firstName)
        ? this.lastName
        : TextUtils.isEmpty(lastName)
        ? this.firstName
        : this.firstName + " " + this.lastName;
  }

  /**
   * Must read in writeToParcel's order, starting with the AccountRecord part via super. Reading
   * one value out of place shifts all later fields.
   */
  protected Friend(final Parcel in) {
    super(in);
    this.displayName = in.readString();
    this.firstName = in.readString();
    this.lastName = in.readString();
    this.favorite = in.readInt();
    this.poolUser = in.readInt();
    this.invited = in.readInt();
    this.rawPhoneNumber = in.readString();
    this.sanitizedPhoneNumber = in.readString();
    this.sanitizeAttemptErrorCount = in.readInt();
    this.lastShareDate = in.readLong();
    this.shareCount = in.readInt();
    this.contactKey = in.readString();
    this.localId = in.readLong();
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(this.displayName);
    dest.writeString(this.firstName);
    dest.writeString(this.lastName);
    dest.writeInt(this.favorite);
    dest.writeInt(this.poolUser);
    dest.writeInt(this.invited);
    dest.writeString(this.rawPhoneNumber);
    dest.writeString(this.sanitizedPhoneNumber);
    dest.writeInt(this.sanitizeAttemptErrorCount);
    dest.writeLong(this.lastShareDate);
    dest.writeInt(this.shareCount);
    dest.writeString(this.contactKey);
    dest.writeLong(this.localId);
  }

  /**
   * Lets Android recreate a Friend from a Parcel through the protected Parcel constructor.
   */
  public static final Parcelable.Creator<Friend> CREATOR = new Parcelable.Creator<Friend>() {
    @Override
    public Friend createFromParcel(Parcel parcel) {
      return new Friend(parcel);
    }

    @Override
    public Friend[] newArray(int size) {
      return new Friend[size];
    }
  };

  /**
   * A null or empty cursor gives an empty list. Otherwise every row is wrapped from the first
   * onward, leaving the cursor past the last row and not closing it.
   */
  public static List<Friend> listFromCursor(final Cursor cursor) {
    final List<Friend> friends = new ArrayList<Friend>();

    if (cursor != null && cursor.moveToFirst()) {
      do {
        friends.add(new Friend(cursor));
      } while (cursor.moveToNext());
    }

    return friends;
  }

  @Override
  public String toString() {
    return "Friend{"
        + "displayName='" + displayName + '\''
        + ", firstName='" + firstName + '\''
        + ", lastName='" + lastName + '\''
        + ", favorite=" + favorite
        + ", poolUser=" + poolUser
        + ", invited=" + invited
        + ", rawPhoneNumber='" + rawPhoneNumber + '\''
        + ", sanitizedPhoneNumber='" + sanitizedPhoneNumber + '\''
        + ", sanitizeAttemptErrorCount='" + sanitizeAttemptErrorCount + '\''
        + ", lastShareDate=" + lastShareDate
        + ", shareCount=" + shareCount
        + ", contactKey='" + contactKey + '\''
        + ", localId=" + localId
        + "} " + super.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || !(o instanceof Friend)) return false;

    final Friend friend = (Friend) o;

    // Each string test treats two nulls as equal and null against non-null as different.
    if (displayName != null ? !displayName.equals(friend.displayName) : friend.displayName != null) return false;
    if (firstName != null ? !firstName.equals(friend.firstName) : friend.firstName != null) return false;
    if (lastName != null ? !lastName.equals(friend.lastName) : friend.lastName != null) return false;
    if (favorite != friend.favorite) return false;
    if (poolUser != friend.poolUser) return false;
    if (invited != friend.invited) return false;
    if (rawPhoneNumber != null ? !rawPhoneNumber.equals(friend.rawPhoneNumber) : friend.rawPhoneNumber != null) return false;
    if (sanitizedPhoneNumber != null ? !sanitizedPhoneNumber.equals(friend.sanitizedPhoneNumber) : friend.sanitizedPhoneNumber != null)
      return false;
    if (sanitizeAttemptErrorCount != friend.sanitizeAttemptErrorCount) return false;
    if (lastShareDate != friend.lastShareDate) return false;
    if (shareCount != friend.shareCount) return false;
    if (contactKey != null ? !contactKey.equals(friend.contactKey) : friend.contactKey != null) return false;

    return localId == friend.localId;
  }

  @Override
  public int hashCode() {
    // Folds the fields in with the multiply-by-31 scheme, with strings contributing 0 when null.
    // Every field that equals compares feeds in, so Friends equal by equals get the same hash.
    int result = displayName != null ? displayName.hashCode() : 0;
    result = 31 * result + (firstName != null ? firstName.hashCode() : 0);
    result = 31 * result + (lastName != null ? lastName.hashCode() : 0);
    result = 31 * result + favorite;
    result = 31 * result + poolUser;
    result = 31 * result + invited;
    result = 31 * result + (rawPhoneNumber != null ? rawPhoneNumber.hashCode() : 0);
    result = 31 * result + (sanitizedPhoneNumber != null ? sanitizedPhoneNumber.hashCode() : 0);
    result = 31 * result + (contactKey != null ? contactKey.hashCode() : 0);
    result = 31 * result + sanitizeAttemptErrorCount;
    // A long is reduced to an int by XOR-ing its upper 32 bits onto its lower 32; for example,
    // 1L<<32 gives 1.
    result = 31 * result + (int)(lastShareDate ^ (lastShareDate >>> 32));
    result = 31 * result + shareCount;
    result = 31 * result + (contactKey != null ? contactKey.hashCode() : 0);
    result = 31 * result + (int)(localId ^ (localId >>> 32));
    return result;
  }

  /**
   * Requires the three name fields, the raw phone number and localId. Everything else starts at
   * null or 0 (flags false) until set, and each setter returns the builder for chaining.
   */
  public static class Builder implements BuilderPattern<Friend> {
    private final String firstName;
    private final String lastName;
    private final String displayName;
    private final String rawPhoneNumber;
    private String sanitizedPhoneNumber;
    private String contactKey;
    private final long localId;
    private int sanitizeAttemptErrorCount;
    private long lastShareDate;
    private int shareCount;

    private int favorite;

    private int poolUser;

    private int invited;

    public Builder(final String firstName, final String lastName, final String displayName,
                   final String rawPhoneNumber, final long localId) {
      this.firstName = firstName;
      this.lastName = lastName;
      this.displayName = displayName;
      this.rawPhoneNumber = rawPhoneNumber;
      this.localId = localId;
    }

    /**
     * Converts the boolean to the 0/1 int form that the Friend fields and columns use.
     */
    public Builder favorite(final boolean value) {
      this.favorite = value ? 1 : 0;
      return this;
    }

    public Builder poolUser(final boolean value) {
      this.poolUser = value ? 1 : 0;
      return this;
    }

    public Builder invited(final boolean value) {
      this.invited = value ? 1 : 0;
      return this;
    }

    public Builder sanitizedPhoneNumber(final String sanitizedPhoneNumber) {
      this.sanitizedPhoneNumber = sanitizedPhoneNumber;
      return this;
    }

    public Builder sanitizeAttemptErrorCount(final int sanitizeAttemptErrorCount) {
      this.sanitizeAttemptErrorCount = sanitizeAttemptErrorCount;
      return this;
    }

    public Builder lastShareDate(final long lastShareDate) {
      this.lastShareDate = lastShareDate;
      return this;
    }

    public Builder shareCount(final int shareCount) {
      this.shareCount = shareCount;
      return this;
    }

    public Builder contactKey(final String contactKey) {
      this.contactKey = contactKey;
      return this;
    }

    /**
     * Each call creates a new Friend from the builder's current values, so one builder can produce
     * several records.
     */
    @Override
    public Friend build() {
      return new Friend(this);
    }
  }

}
