package com.braberel.android.receive;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.database.Cursor;

import com.braberel.android.Host;
import com.braberel.android.R;
import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.ui.activity.CardViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Saving a received card downloads its photos and records it in the Activity tab. */
@RunWith(RobolectricTestRunner.class)
public class SaveReceivedCardTest {

    @Test
    public void saveOnAReceivedCardDownloadsItsPhotosIntoPicturesPool() throws Exception {
        Host host = new Host();
        Friends friends = new Friends(host);
        friends.share("Picnic", 640, 800);
        CardViewActivity cards = friends.openReceivedTab();

        save(host, cards);

        List<String> expected = new ArrayList<>();
        for (int i = 0; i < friends.quickKeys.size(); i++) {
            expected.add(Host.server().baseUrl() + "/download/" + friends.quickKeys.get(i) + "/IMG_" + i + ".png");
        }
        assertEquals(new TreeSet<>(expected), new TreeSet<>(downloads(host)));
        for (DownloadManager.Request r : requests(host)) {
            assertTrue(shadowOf(r).getDestination().getPath().endsWith(
                    "/Pictures/Pool/" + shadowOf(r).getUri().getLastPathSegment()));
        }
        assertEquals("INCOMING SAVED", transactions(host));
        assertFalse(Host.visibleText(cards).contains("Ann Lee shared these photos with you"));
    }

    /** Taps Save on the card shown and confirms the first-time warning. */
    static void save(Host host, CardViewActivity cards) {
        Host.shown(cards.getWindow().getDecorView(), R.id.card_footer_positive_button).performClick();
        host.run();
        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run();
    }

    static List<String> downloads(Host host) {
        List<String> uris = new ArrayList<>();
        for (DownloadManager.Request r : requests(host)) {
            uris.add(shadowOf(r).getUri().toString());
        }
        return uris;
    }

    /** The requests the app gave the DownloadManager, in order. */
    static List<DownloadManager.Request> requests(Host host) {
        ShadowDownloadManager dm = shadowOf(host.app.getSystemService(DownloadManager.class));
        List<DownloadManager.Request> requests = new ArrayList<>();
        for (long id = 0; id < 1000; id++) {
            if (dm.getRequest(id) != null) {
                requests.add(dm.getRequest(id));
            }
        }
        return requests;
    }

    /** Each transaction as "direction status", one a line. */
    static String transactions(Host host) {
        StringBuilder sb = new StringBuilder();
        try (Cursor c = host.app.getContentResolver().query(AccountProvider.URI_TRANSACTIONS,
                new String[]{"share_direction", "transaction_status"}, null, null, "_id")) {
            while (c.moveToNext()) {
                sb.append(sb.length() == 0 ? "" : "\n").append(c.getString(0)).append(' ').append(c.getString(1));
            }
        }
        return sb.toString();
    }
}
