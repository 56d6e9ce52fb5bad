package com.braberel.android.misc;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braberel.android.Host;
import com.braberel.android.PoolApplication;
import com.braberel.android.api_custom.UserRegisterResponse;
import com.mediafire.sdk.MFApiRequest;
import com.mediafire.sdk.MediaFireCredentialsStore;
import com.mediafire.sdk.response_models.ApiResponse;

import java.util.LinkedHashMap;

/** The phone a test starts from: signed in, with contacts in its address book; and a finger for its screen. */
public final class Handset {
    private Handset() { }

    private static int next;

    /** Registers a fresh number with the server and stores its credentials, as the sign-in screens do. */
    public static void signIn() {
        String phone = "+1646555" + String.format("%04d", (System.nanoTime() / 1000 + next++) % 10000);
        try {
            LinkedHashMap<String, Object> q = new LinkedHashMap<>();
            q.put("application_id", "23");
            q.put("phone", phone);
            PoolApplication.getMediaFireClient().noAuthRequest(
                    new MFApiRequest("/user/pre_validate.php", q, null, null), ApiResponse.class);
            String sms = Host.server().lastSms(phone).body();
            q = new LinkedHashMap<>();
            q.put("application_id", "23");
            q.put("validation_code", sms.substring(sms.length() - 6));
            UserRegisterResponse r = PoolApplication.getMediaFireClient().noAuthRequest(
                    new MFApiRequest("/user/register.php", q, null, null), UserRegisterResponse.class);
            PoolApplication.getMediaFireClient().getCredentialStore().setEkey(
                    new MediaFireCredentialsStore.EkeyCredentials(r.getEkey(), r.getPermanentToken()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A contact in the phone's address book with a mobile number (needs PhoneContent installed). */
    public static void contact(ContentResolver r, String first, String last, String mobile) {
        ContentValues v = new ContentValues();
        v.put("display_name", first + " " + last);
        v.put("has_phone_number", 1);
        long id = ContentUris.parseId(r.insert(ContactsContract.Contacts.CONTENT_URI, v));
        v = new ContentValues();
        v.put("contact_id", id);
        v.put("mimetype", StructuredName.CONTENT_ITEM_TYPE);
        v.put("data2", first);
        v.put("data3", last);
        r.insert(ContactsContract.Data.CONTENT_URI, v);
        v = new ContentValues();
        v.put("contact_id", id);
        v.put("mimetype", Phone.CONTENT_ITEM_TYPE);
        v.put("data1", mobile);
        v.put("data2", Phone.TYPE_MOBILE);
        r.insert(ContactsContract.Data.CONTENT_URI, v);
    }

    /** The shown view whose text is exactly this, or null. */
    public static TextView text(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the shown text: the first clickable view from it up. */
    public static void tap(View root, String text) {
        View view = text(root, text);
        if (view == null) {
            throw new AssertionError("not on screen: " + text);
        }
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The first shown view of this class, or null. */
    public static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root)) {
            return cls.cast(root);
        }
        if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
