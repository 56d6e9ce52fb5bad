package com.braberel.android;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * The phone's own content that Robolectric does not serve: the MediaStore's images and the Contacts
 * provider, held in SQLite so queries keep their selection and order. Runs and tests fill it through
 * the content resolver, as the camera and the contacts app would.
 */
public class PhoneContent extends ContentProvider {

    private SQLiteDatabase db;

    /** Registers the MediaStore and the Contacts provider with Robolectric. */
    public static void install() {
        Robolectric.buildContentProvider(PhoneContent.class).create(MediaStore.AUTHORITY);
        Robolectric.buildContentProvider(PhoneContent.class).create(ContactsContract.AUTHORITY);
    }

    /**
     * Adds a contact to the phone's address book as the contacts app does: a contact row, its
     * structured name and a mobile number (a home one, +14155550123, if null).
     */
    public static void addContact(ContentResolver cr, String first, String last, String mobile) {
        ContentValues c = new ContentValues();
        c.put(ContactsContract.Contacts.DISPLAY_NAME, first + " " + last);
        c.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, 1);
        long id = ContentUris.parseId(cr.insert(ContactsContract.Contacts.CONTENT_URI, c));
        ContentValues name = new ContentValues();
        name.put(ContactsContract.Data.CONTACT_ID, id);
        name.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        name.put(StructuredName.GIVEN_NAME, first);
        name.put(StructuredName.FAMILY_NAME, last);
        cr.insert(ContactsContract.Data.CONTENT_URI, name);
        ContentValues phone = new ContentValues();
        phone.put(ContactsContract.Data.CONTACT_ID, id);
        phone.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        phone.put(Phone.NUMBER, mobile == null ? "+14155550123" : mobile);
        phone.put(Phone.TYPE, mobile == null ? Phone.TYPE_HOME : Phone.TYPE_MOBILE);
        cr.insert(ContactsContract.Data.CONTENT_URI, phone);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, date_added INTEGER,"
                + " date_modified INTEGER, width INTEGER, height INTEGER, datetaken INTEGER,"
                + " bucket_display_name TEXT, bucket_id TEXT, description TEXT, isprivate INTEGER,"
                + " latitude REAL, longitude REAL, orientation INTEGER)");
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                + " has_phone_number INTEGER)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT)");
        return true;
    }

    private static String table(Uri uri) {
        if (MediaStore.AUTHORITY.equals(uri.getAuthority())) {
            return "images";
        }
        return uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db.delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db.update(table(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
