package com.braberel.android.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;

import com.braberel.android.Host;
import com.braberel.android.PhoneContent;
import com.braberel.android.PoolApplication;
import com.braberel.android.R;
import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.ui.activity.CardViewActivity;
import com.braberel.android.ui.activity.ChooseContactsActivity;
import com.braberel.android.util.AppSharedPreferencesUtil;
import com.mediafire.sdk.MFApiRequest;
import com.mediafire.sdk.MediaFireCredentialsStore;
import com.mediafire.sdk.response_models.notifications.NotificationsPeekCacheResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Share a card with chosen friends; the recipient's account is notified. */
@RunWith(RobolectricTestRunner.class)
public class ShareCardTest {

    private Host host;
    private ContentResolver cr;
    private MediaFireCredentialsStore.EkeyCredentials bobAccount;
    private String bob;
    private String cara;
    private CardViewActivity cards;

    /** Me, with Bob (who has the app) and Cara (who has not) in my contacts, and a card of 2 photos. */
    private void phoneWithCard() throws Exception {
        host = new Host();
        PhoneContent.install();
        cr = host.app.getContentResolver();
        bob = Host.newNumber();
        bobAccount = Host.register(bob);
        cara = Host.newNumber();
        Host.signIn(Host.register(Host.newNumber()));
        AppSharedPreferencesUtil.putBoolean("pref_boolean_key_show_onboarding_tutorial", false);
        PhoneContent.addContact(cr, "Bob", "Stone", bob);
        PhoneContent.addContact(cr, "Cara", "Lind", cara);
        Phones.card(cr, "Picnic", System.currentTimeMillis() - 3600_000, 37.77, -122.42, 2);
        cards = host.launch(CardViewActivity.class, new Intent(host.app, CardViewActivity.class));
    }

    /** Adds friends to the first card through the chooser, which lists the contacts and filters by name. */
    private void chooseAllFriends() {
        Screens.click(Screens.cardView(cards, "tab_fragment_2", 0), R.id.card_footer_without_contacts);
        host.run();
        Activity chooser = host.top();
        assertTrue(chooser instanceof ChooseContactsActivity);
        assertEquals("Pool\nSearch\nDone\nBob Stone\nCara Lind\n", Host.visibleText(chooser));
        SearchView search = (SearchView) shadowOf(chooser).getOptionsMenu().findItem(R.id.search).getActionView();
        search.setQuery("li", false);
        Screens.layout(chooser);
        assertEquals("Pool\nSearch\nDone\nCara Lind\n", Host.visibleText(chooser));
        search.setQuery("", false);
        Screens.layout(chooser);
        RecyclerView contacts = chooser.findViewById(R.id.recyclerView);
        for (int i = 0; i < contacts.getChildCount(); i++) {
            contacts.getChildAt(i).performClick();
        }
        shadowOf(chooser).clickMenuItem(R.id.select_contacts_confirm);
        Screens.returnResult(cards, chooser);
        host.run();
    }

    /** Taps Send on the first card and confirms the first-time warning. */
    private void sendByTap() {
        Screens.click(Screens.cardView(cards, "tab_fragment_2", 0), R.id.card_footer_positive_button);
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Host.visibleText(warning.getWindow().getDecorView()).contains("shares these photos with Bob and Cara"));
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run();
    }

    /** Taps Retry on the failed card and lets its uploads and share run. */
    private void retry() throws InterruptedException {
        Host.tap(cards.getWindow().getDecorView(), "Retry");
        host.run();
        Phones.awaitUploads();
        host.run();
    }

    @Test
    public void sharesCardWithChosenFriendsAndOffersInviteToThoseWithoutTheApp() throws Exception {
        phoneWithCard();
        chooseAllFriends();
        assertTrue(Host.visibleText(cards).contains("Bob Cara"));

        sendByTap();
        Phones.awaitUploads();
        host.run();

        assertEquals("SENT", Screens.column(cr, AccountProvider.URI_TRANSACTIONS, "transaction_status"));
        // Cara has no account: the app offers to invite her by text message.
        AlertDialog invite = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Invite friends\nCara does not have the app yet. Send an invite by text message?\nNot now\nInvite\n",
                Host.visibleText(invite.getWindow().getDecorView()));
        invite.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run();
        Intent sms = host.outside.get(host.outside.size() - 1);
        assertEquals("smsto:" + cara, sms.getDataString());
        // The Activity tab tells of the share.
        ((TabLayout) cards.findViewById(R.id.tab_layout)).getTabAt(3).select();
        Screens.layout(cards);
        String activity = Host.visibleText(cards);
        assertTrue(activity, activity.contains("You shared 2 photos with Cara and Bob\nPhotos sent"));
        // Bob's account has the card waiting.
        Host.signIn(bobAccount);
        LinkedHashMap<String, Object> q = new LinkedHashMap<>();
        q.put("broadcast_class", "com.braberel.share");
        assertEquals(1, PoolApplication.getMediaFireClient().sessionRequest(new MFApiRequest(
                "/notifications/peek_cache.php", q, null, null), NotificationsPeekCacheResponse.class).getNumUnread());
    }

    @Test
    public void retryAfterFailedShareSharesTheUploadedPhotos() throws Exception {
        phoneWithCard();
        chooseAllFriends();
        sendByTap();
        Phones.awaitUploads();
        // The photos are up, then the network goes as the share is sent.
        String server = System.getProperty("pool.server");
        System.setProperty("pool.server", "http://127.0.0.1:1");
        try {
            host.run();
        } finally {
            System.setProperty("pool.server", server);
        }
        assertEquals("SHARE_RESOURCES_FAILED", Screens.column(cr, AccountProvider.URI_TRANSACTIONS, "transaction_status"));

        retry();
        assertEquals("SENT", Screens.column(cr, AccountProvider.URI_TRANSACTIONS, "transaction_status"));
    }

    @Test
    public void retryAfterFailedUploadsSendsThePhotos() throws Exception {
        phoneWithCard();
        chooseAllFriends();
        // The upload threads are busy, so the photos wait until the network has gone.
        CountDownLatch busy = new CountDownLatch(1);
        for (int i = 0; i < 3; i++) {
            PoolApplication.getUploadsExecutor().execute(() -> {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        }
        sendByTap();
        String server = System.getProperty("pool.server");
        System.setProperty("pool.server", "http://127.0.0.1:1");
        try {
            busy.countDown();
            Phones.awaitUploads();
        } finally {
            System.setProperty("pool.server", server);
        }
        host.run();
        assertEquals("UNSUCCESSFUL_MEDIA", Screens.column(cr, AccountProvider.URI_TRANSACTIONS, "transaction_status"));

        retry();
        assertEquals("SENT", Screens.column(cr, AccountProvider.URI_TRANSACTIONS, "transaction_status"));
    }

    @Test
    public void friendSharedWithComesFirstInTheChooserAfterwards() throws Exception {
        host = new Host();
        PhoneContent.install();
        cr = host.app.getContentResolver();
        Host.signIn(Host.register(Host.newNumber()));
        AppSharedPreferencesUtil.putBoolean("pref_boolean_key_show_onboarding_tutorial", false);
        PhoneContent.addContact(cr, "Amy", "Cole", Host.newNumber());
        PhoneContent.addContact(cr, "Cara", "Lind", Host.newNumber());
        Phones.card(cr, "Picnic", System.currentTimeMillis() - 3600_000, 37.77, -122.42, 2);
        Phones.card(cr, "Beach", System.currentTimeMillis() - 7200_000, 36.97, -122.03, 2);
        cards = host.launch(CardViewActivity.class, new Intent(host.app, CardViewActivity.class));
        Screens.click(Screens.cardView(cards, "tab_fragment_2", 0), R.id.card_footer_without_contacts);
        host.run();
        Activity chooser = host.top();
        assertEquals("Pool\nSearch\nDone\nAmy Cole\nCara Lind\n", Host.visibleText(chooser));
        Host.tap(chooser.getWindow().getDecorView(), "Cara Lind");
        shadowOf(chooser).clickMenuItem(R.id.select_contacts_confirm);
        Screens.returnResult(cards, chooser);
        host.run();
        Screens.click(Screens.cardView(cards, "tab_fragment_2", 0), R.id.card_footer_positive_button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run();
        Phones.awaitUploads();
        host.run();

        Screens.click(Screens.cardView(cards, "tab_fragment_2", 0), R.id.card_footer_without_contacts);
        host.run();
        assertEquals("Pool\nSearch\nDone\nCara Lind\nAmy Cole\n", Host.visibleText(host.top()));
    }
}
