package com.braberel.android.friends;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.braberel.android.Host;
import com.braberel.android.PhoneContent;
import com.braberel.android.R;
import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.database.account.LocationInformation;
import com.braberel.android.services.intent_service.ReportLocationIntentService;
import com.braberel.android.share.Phones;
import com.braberel.android.share.Screens;
import com.braberel.android.ui.activity.CardViewActivity;
import com.braberel.android.util.AppSharedPreferencesUtil;
import com.mediafire.sdk.MediaFireCredentialsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Bob, one of my contacts with the app, was near where and when I took photos (both phones
 * reported their locations); my card of those photos gets Bob as a suggested friend.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendSuggestionTest {

    private static final double LAT = 37.7700;
    private static final double LON = -122.4200;

    private Host host;
    private ContentResolver cr;
    private MediaFireCredentialsStore.EkeyCredentials me;
    private MediaFireCredentialsStore.EkeyCredentials bobAccount;
    private final long photoTime = System.currentTimeMillis() - 3600_000;

    private void phones() throws Exception {
        host = new Host();
        PhoneContent.install();
        cr = host.app.getContentResolver();
        String bob = Host.newNumber();
        bobAccount = Host.register(bob);
        me = Host.register(Host.newNumber());
        PhoneContent.addContact(cr, "Bob", "Stone", bob);
        AppSharedPreferencesUtil.putBoolean("pref_boolean_key_show_onboarding_tutorial", false);
    }

    /** My photos, made into a card. */
    private void card() throws Exception {
        Phones.card(cr, "Picnic", photoTime, LAT, LON, 2);
    }

    /** Bob's phone (here this phone signed in as Bob) reports that he was 50 m away 5 minutes after the photos. */
    private void bobReportsHisLocation() {
        Host.signIn(bobAccount);
        ReportLocationIntentService.startActionReportLocation(host.app,
                new LocationInformation.Builder(LAT + 0.00045, LON, photoTime + 300_000, false).build());
        host.run();
        Host.signIn(me);
    }

    @Test
    public void cardTakenNearAFriendShowsHimSuggested() throws Exception {
        phones();
        bobReportsHisLocation();
        card();

        CardViewActivity cards = host.launch(CardViewActivity.class, new Intent(host.app, CardViewActivity.class));

        assertEquals("SUGGESTED", Screens.column(cr, AccountProvider.URI_CLUSTERS, "share_type"));
        ((TabLayout) cards.findViewById(R.id.tab_layout)).getTabAt(1).select();
        Screens.layout(cards);
        String suggested = Host.visibleText(Screens.cardView(cards, "tab_fragment_1", 0));
        assertTrue(suggested, suggested.contains("Picnic") && suggested.contains("Bob"));
    }

    /** Bob reports only after my card was looked at; a card of the last day is looked at again after 20 minutes. */
    @Test
    public void aRecentCardLooksForFriendsAgainAfterTwentyMinutes() throws Exception {
        phones();
        Host.signIn(me);
        card();
        host.launch(CardViewActivity.class, new Intent(host.app, CardViewActivity.class));
        assertEquals("PENDING", Screens.column(cr, AccountProvider.URI_CLUSTERS, "share_type"));
        bobReportsHisLocation();
        ContentValues lookedAt = new ContentValues();
        lookedAt.put("last_fetch_juncture_date", System.currentTimeMillis() - 21 * 60_000);
        cr.update(AccountProvider.URI_CLUSTERS, lookedAt, null, null);

        host.launch(CardViewActivity.class, new Intent(host.app, CardViewActivity.class));
        assertEquals("SUGGESTED", Screens.column(cr, AccountProvider.URI_CLUSTERS, "share_type"));
    }
}
