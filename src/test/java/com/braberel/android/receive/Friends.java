package com.braberel.android.receive;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;

import com.braberel.android.Host;
import com.braberel.android.R;
import com.braberel.android.ui.activity.CardViewActivity;
import com.braberel.android.PhoneContent;
import com.braberel.android.PoolApplication;
import com.braberel.android.api_custom.data_models.Attachment;
import com.braberel.android.util.AppSharedPreferencesUtil;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mediafire.sdk.MediaFireCredentialsStore;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * Two people on the server stand-in: this phone's owner (registered, signed in on the app, with the
 * friend in the phone's contacts) and a friend on another phone who shares a folder of photos with
 * the owner through the server's HTTP API with a session of their own.
 */
final class Friends {

    private static int next = 1000;

    final String ownerPhone;
    final String friendPhone;
    final String friendName = "Ann Lee";
    private Session friend;
    final List<String> quickKeys = new ArrayList<>();

    private final Host host;

    /** Registers both, signs the owner in on this phone and puts the friend in its contacts. */
    Friends(Host host) throws Exception {
        this(host, true);
    }

    Friends(Host host, boolean inContacts) throws Exception {
        this.host = host;
        // Valid North American numbers (exchange 2xx-9xx, not x11), new ones for each test.
        int n = next++ + (int) (System.nanoTime() % 1000) * 1000;
        String number = (322 + (n / 10000 % 60) * 10) + String.format("%04d", n % 10000);
        ownerPhone = "+1415" + number;
        friendPhone = "+1650" + number;
        String[] owner = register(ownerPhone);
        PoolApplication.getMediaFireClient().getCredentialStore()
                .setEkey(new MediaFireCredentialsStore.EkeyCredentials(owner[0], owner[1]));
        AppSharedPreferencesUtil.putBoolean("pref_boolean_key_show_onboarding_tutorial", false);
        PhoneContent.install();
        if (inContacts) {
            addToContacts();
        }
        String[] f = register(friendPhone);
        friend = new Session(f[0], f[1]);
        friend.call("/contact/add.php", "contacts", "[{\"phone\":\"" + ownerPhone + "\",\"display_name\":\"Me\",\"uniqid\":\"1\"}]",
                "details", "yes", "contact_type", "phone");
    }

    /** The owner saves the friend's number in the phone's contacts app. */
    void addToContacts() {
        ContentValues contact = new ContentValues();
        contact.put("display_name", friendName);
        contact.put("has_phone_number", 1);
        Uri uri = host.app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, contact);
        long id = Long.parseLong(uri.getLastPathSegment());
        ContentValues phone = new ContentValues();
        phone.put("contact_id", id);
        phone.put("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        phone.put("data1", friendPhone);
        phone.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        host.app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, phone);
    }

    /**
     * The friend uploads one photo per size into a new folder and shares it with the owner, with the
     * message the app's ShareIntentService writes (title, date, folder key, attachments).
     */
    String share(String title, int... widths) throws Exception {
        String folder = friend.call("/folder/create.php", "foldername", title + System.nanoTime(),
                "allow_duplicate_name", "yes").get("folder_key").getAsString();
        String token = friend.call("/user/get_action_token.php", "type", "upload", "lifespan", "60")
                .get("action_token").getAsString();
        List<Attachment> attachments = new ArrayList<>();
        long date = 1_500_000_000_000L;
        for (int i = 0; i < widths.length; i++) {
            byte[] photo = photo(widths[i]);
            String name = "IMG_" + i + ".png";
            HttpURLConnection c = (HttpURLConnection) new URL(Host.server().baseUrl()
                    + "/api/1.5/upload/simple.php?session_token=" + token + "&folder_key=" + folder
                    + "&filename=" + name + "&response_format=json").openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(photo);
            }
            String qk = response(c).getAsJsonObject("doupload").get("quickkey").getAsString();
            quickKeys.add(qk);
            attachments.add(new Attachment(qk, "1", date + i * 60_000L, sha256(photo), "IMAGE"));
        }
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("template", "default");
        message.put("title", title);
        message.put("subtitle", "Golden Gate Park");
        message.put("date", String.valueOf(date));
        message.put("folderkey", folder);
        message.put("attachments", attachments);
        String ownerKey = friend.call("/contact/fetch.php").getAsJsonArray("contacts").get(0)
                .getAsJsonObject().get("contact_key").getAsString();
        friend.call("/device/share_resources.php", "resources", folder, "contacts", ownerKey,
                "send_notification", "yes", "broadcast_class", "com.braberel.share", "message", new Gson().toJson(message),
                "message_template", "composite");
        return folder;
    }

    /** The owner opens the app, the check for shares runs and the Received tab is chosen. */
    CardViewActivity openReceivedTab() {
        CardViewActivity cards = host.launch(CardViewActivity.class, CardViewActivity.newIntent(host.app));
        ReceiveCardsTest.fireAlarm(host);
        ((TabLayout) cards.findViewById(R.id.tab_layout)).getTabAt(0).select();
        host.run();
        return cards;
    }

    /**
     * Lets the photo loads this test started finish (at most 5 s): Glide's threads outlive the test
     * and would otherwise sign in the next test's phone with this owner's session.
     */
    void finish() throws Exception {
        Object jobs = field(field(Glide.get(host.app), "engine"), "engineJobFactory");
        ThreadPoolExecutor disk = (ThreadPoolExecutor) field(jobs, "diskCacheService");
        ThreadPoolExecutor source = (ThreadPoolExecutor) field(jobs, "sourceService");
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (disk.getActiveCount() + source.getActiveCount() + disk.getQueue().size() + source.getQueue().size() == 0) {
                return;
            }
            Thread.sleep(50);
        }
    }

    private static Object field(Object o, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The first view with this id that a person can see. */
    static View shown(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static byte[] photo(int width) throws Exception {
        BufferedImage image = new BufferedImage(width, width * 3 / 4, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < width * 3 / 4; y++) {
                image.setRGB(x, y, (x * 255 / width) << 16 | 0x4080);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String[] register(String phone) throws Exception {
        post("/api/1.5/user/pre_validate.php", "application_id", "23", "phone", phone);
        String code = Host.server().lastSms(phone).body().replaceAll("\\D", "");
        JsonObject r = post("/api/1.5/user/register.php", "application_id", "23", "validation_code", code);
        return new String[]{r.get("ekey").getAsString(), r.get("permanent_token").getAsString()};
    }

    private static JsonObject post(String path, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(Host.server().baseUrl() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        JsonObject r = response(c);
        if (!"Success".equals(r.get("result").getAsString())) {
            throw new IllegalStateException(path + ": " + r);
        }
        return r;
    }

    private static JsonObject response(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("response");
        }
    }

    private static String sha256(byte[] data) throws Exception {
        return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(data)));
    }

    private static String md5(String s) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
    }

    /** A signed-in session on the friend's phone (PROTOCOL.md: signature and key update). */
    private static final class Session {
        final String token, time;
        long key;

        Session(String ekey, String password) throws Exception {
            JsonObject r = post("/api/1.5/user/get_session_token.php", "ekey", ekey, "password", password,
                    "application_id", "23", "token_version", "2");
            token = r.get("session_token").getAsString();
            time = r.get("time").getAsString();
            key = r.get("secret_key").getAsLong();
        }

        JsonObject call(String path, String... kv) throws Exception {
            String[] all = new String[kv.length + 6];
            System.arraycopy(kv, 0, all, 0, kv.length);
            all[kv.length] = "response_format";
            all[kv.length + 1] = "json";
            all[kv.length + 2] = "session_token";
            all[kv.length + 3] = token;
            StringBuilder q = new StringBuilder();
            for (int i = 0; i < kv.length + 4; i += 2) {
                q.append(i == 0 ? "" : "&").append(all[i]).append('=').append(all[i + 1]);
            }
            all[kv.length + 4] = "signature";
            all[kv.length + 5] = md5((key % 256) + time + "/api/1.5" + path + "?" + q);
            key = 16807L * key % 2147483647L;
            return post("/api/1.5" + path, all);
        }
    }
}
