package com.braberel.android.share;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.braberel.android.Host;
import com.braberel.android.PoolApplication;
import com.braberel.android.api_custom.UserRegisterResponse;
import com.braberel.android.database.account.Cluster;
import com.braberel.android.database.account.LocationInformation;
import com.braberel.android.database.account.Media;
import com.braberel.android.database.account.MediaType;
import com.braberel.android.database.account.ShareDirection;
import com.braberel.android.database.account.ShareType;
import com.braberel.android.grouping.ClusterContainer;
import com.braberel.android.grouping.MediaContainer;
import com.braberel.android.util.AppSharedPreferencesUtil;
import com.mediafire.sdk.MFApiRequest;
import com.mediafire.sdk.MediaFireCredentialsStore;
import com.mediafire.sdk.response_models.ApiResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** Test set-up on the phone and the server stand-in: accounts, phone contacts, a card of photos. */
public final class Phones {

    private static int next = (int) (System.nanoTime() % 100000);

    private Phones() {
    }

    /** A phone number no other test has registered in this JVM. */
    public static String newNumber() {
        return String.format("+14152%06d", next++ % 1000000);
    }

    /** Registers the phone on the server by SMS code, as the onboarding does, and returns its credentials. */
    public static MediaFireCredentialsStore.EkeyCredentials register(String phone) throws Exception {
        LinkedHashMap<String, Object> q = new LinkedHashMap<>();
        q.put("application_id", "23");
        q.put("phone", phone);
        PoolApplication.getMediaFireClient().noAuthRequest(new MFApiRequest("/user/pre_validate.php", q, null, null), ApiResponse.class);
        q = new LinkedHashMap<>();
        q.put("application_id", "23");
        q.put("validation_code", Host.server().lastSms(phone).body().replaceAll("[^0-9]", ""));
        UserRegisterResponse r = PoolApplication.getMediaFireClient().noAuthRequest(
                new MFApiRequest("/user/register.php", q, null, null), UserRegisterResponse.class);
        return new MediaFireCredentialsStore.EkeyCredentials(r.getEkey(), r.getPermanentToken());
    }

    /** Signs this phone's app in with the account (after another one, if any), tutorial seen. */
    public static void signIn(MediaFireCredentialsStore.EkeyCredentials account) {
        PoolApplication.getMediaFireClient().getSessionStore().clear();
        PoolApplication.getMediaFireClient().getCredentialStore().clear();
        PoolApplication.getMediaFireClient().getCredentialStore().setEkey(account);
        AppSharedPreferencesUtil.putBoolean("pref_boolean_key_show_onboarding_tutorial", false);
    }

    /** Adds a contact to the phone's address book: a structured name and a mobile number (a home one if null). */
    public static void addContact(ContentResolver cr, String first, String last, String mobile) {
        ContentValues c = new ContentValues();
        c.put(ContactsContract.Contacts.DISPLAY_NAME, first + " " + last);
        c.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, 1);
        Uri contact = cr.insert(ContactsContract.Contacts.CONTENT_URI, c);
        String id = contact.getLastPathSegment();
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

    /**
     * A card as the card maker stores it: an outgoing pending cluster of photos taken at the given
     * time and place, each photo a small file on the phone.
     */
    public static Cluster card(ContentResolver cr, String title, long time, double lat, double lon, int photos)
            throws Exception {
        Cluster cluster = new Cluster.Builder(ShareDirection.OUTGOING, ShareType.PENDING).title(title)
                .subtitle("Park").startDate(time).averageDate(time).endDate(time + photos - 1).build();
        ClusterContainer container = new ClusterContainer(cluster,
                new LocationInformation.Builder(lat, lon, time, false).build());
        List<MediaContainer> media = new ArrayList<>();
        File dir = new File(System.getProperty("java.io.tmpdir"), "pool-photos");
        dir.mkdirs();
        for (int i = 0; i < photos; i++) {
            File file = File.createTempFile("IMG_", ".jpg", dir);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) i, 1, 2, 3, (byte) 0xff, (byte) 0xd9});
            }
            file.deleteOnExit();
            // The camera's MediaStore row, so the card maker keeps the photo.
            ContentValues image = new ContentValues();
            image.put(MediaStore.Images.Media.DATA, file.getPath());
            image.put(MediaStore.Images.Media.DATE_ADDED, (time + i) / 1000);
            image.put(MediaStore.Images.Media.DATE_MODIFIED, (time + i) / 1000);
            image.put(MediaStore.Images.Media.DATE_TAKEN, time + i);
            image.put(MediaStore.Images.Media.WIDTH, 4);
            image.put(MediaStore.Images.Media.HEIGHT, 3);
            cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
            media.add(new MediaContainer(new Media.Builder(file.getPath(), MediaType.IMAGE, true, time + i)
                    .sha256Hash("hash" + i).build(),
                    new LocationInformation.Builder(lat, lon, time + i, true).build(), null));
        }
        container.setMediaCreationList(media);
        container.save(cr);
        return cluster;
    }

    /** Waits (bounded) until the uploads on the app's upload threads are done. */
    public static void awaitUploads() throws InterruptedException {
        ThreadPoolExecutor uploads = PoolApplication.getUploadsExecutor();
        for (int i = 0; i < 200 && uploads.getCompletedTaskCount() < uploads.getTaskCount(); i++) {
            Thread.sleep(25);
        }
    }
}
