package com.braberel.android.database.external;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.braberel.android.PoolApplication;
import com.braberel.android.util.CursorUtil;

/**
 * A phone contact read from a ContactsContract.Contacts row (_ID and DISPLAY_NAME). The first and
 * last name and the mobile number come from the contact's data rows, looked up when the object is
 * built. Names and number are null when the contact has none.
 */
public class PhoneContact {

    private final long mId;
    private final String mDisplayName;
    private String mFirstName;
    private String mLastName;
    private String mMobileNumber;

    public PhoneContact(final Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
        mDisplayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

        final ContentResolver contentResolver = PoolApplication.getContext().getContentResolver();
        final String contactId = String.valueOf(mId);

        // The first structured name row gives the first and last name.
        final Cursor nameCursor = contentResolver.query(ContactsContract.Data.CONTENT_URI,
                new String[]{StructuredName.GIVEN_NAME, StructuredName.FAMILY_NAME},
                ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                new String[]{contactId, StructuredName.CONTENT_ITEM_TYPE}, null);
        if (nameCursor != null && nameCursor.moveToFirst()) {
            mFirstName = nameCursor.getString(0);
            mLastName = nameCursor.getString(1);
        }
        CursorUtil.closeCursor(nameCursor);

        // The first phone row of type mobile gives the number.
        final Cursor phoneCursor = contentResolver.query(ContactsContract.Data.CONTENT_URI,
                new String[]{Phone.NUMBER},
                ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE
                        + " = ? AND " + Phone.TYPE + " = ?",
                new String[]{contactId, Phone.CONTENT_ITEM_TYPE, String.valueOf(Phone.TYPE_MOBILE)},
                null);
        if (phoneCursor != null && phoneCursor.moveToFirst()) {
            mMobileNumber = phoneCursor.getString(0);
        }
        CursorUtil.closeCursor(phoneCursor);
    }

    public long getId() {
        return mId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getMobileNumber() {
        return mMobileNumber;
    }

    @Override
    public String toString() {
        return "PhoneContact{" +
                "mId=" + mId +
                ", mDisplayName='" + mDisplayName + '\'' +
                ", mFirstName='" + mFirstName + '\'' +
                ", mLastName='" + mLastName + '\'' +
                ", mMobileNumber='" + mMobileNumber + '\'' +
                '}';
    }
}
