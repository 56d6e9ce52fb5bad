package com.braberel.android.receive;

import android.support.design.widget.TabLayout;

import com.braberel.android.Host;
import com.braberel.android.R;
import com.braberel.android.ui.activity.CardViewActivity;
import com.braberel.android.PhoneContent;
import com.braberel.android.api_custom.data_models.Attachment;
import com.braberel.android.util.AppSharedPreferencesUtil;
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

import javax.imageio.ImageIO;

/**
 * Two people on the server stand-in: this phone's owner (registered, signed in on the app, with the
 * friend in the phone's contacts) and a friend on another phone who shares a folder of photos with
 * the owner through the server's HTTP API with a session of their own.
 */
final class Friends {

    final String ownerPhone = Host.newNumber();
    final String friendPhone = Host.newNumber();
    private final Session friend;
    final List<String> quickKeys = new ArrayList<>();

    private final Host host;

    /** Registers both, signs the owner in on this phone and puts the friend in its contacts. */
    Friends(Host host) throws Exception {
        this(host, true);
    }

    Friends(Host host, boolean inContacts) throws Exception {
        this.host = host;
        Host.signIn(Host.register(ownerPhone));
        AppSharedPreferencesUtil.putBoolean("pref_boolean_key_show_onboarding_tutorial", false);
        PhoneContent.install();
        if (inContacts) {
            addToContacts();
        }
        // The friend's phone has a session of its own, over HTTP: the app's client would keep it
        // in this phone's session store, where it would stand in for the owner's.
        MediaFireCredentialsStore.EkeyCredentials f = Host.register(friendPhone);
        friend = new Session(f.getEkey(), f.getPassword());
        friend.call("/contact/add.php", "contacts", "[{\"phone\":\"" + ownerPhone + "\",\"display_name\":\"Me\",\"uniqid\":\"1\"}]",
                "details", "yes", "contact_type", "phone");
    }

    /** The owner saves the friend, Ann Lee, in the phone's contacts app. */
    void addToContacts() {
        PhoneContent.addContact(host.app.getContentResolver(), "Ann", "Lee", friendPhone);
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
