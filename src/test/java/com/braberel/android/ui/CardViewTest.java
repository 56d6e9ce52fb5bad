package com.braberel.android.ui;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.braberel.android.Host;
import com.braberel.android.PhoneContent;
import com.braberel.android.R;
import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.grouping.Photos;
import com.braberel.android.share.Phones;
import com.braberel.android.share.Screens;
import com.braberel.android.ui.activity.CardViewActivity;
import com.braberel.android.ui.views.TabView;
import com.braberel.android.util.AppSharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.braberel.android.grouping.Photos.DAY;
import static com.braberel.android.grouping.Photos.MIN;
import static com.braberel.android.grouping.Photos.T0;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The card screen with its tabs, cards and photo grids. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp")
public class CardViewTest {

    @Test
    public void cardScreenShowsTheCardsOfThePhotos() throws Exception {
        Host host = new Host();
        PhoneContent.install();
        Host.signIn(Host.register("+12175550123"));
        AppSharedPreferencesUtil.putBoolean("pref_boolean_key_show_onboarding_tutorial", false);
        Photos.take(host.app, "a", T0, null, null);
        Photos.take(host.app, "b", T0 + 10 * MIN, null, null);
        Photos.take(host.app, "c", T0 + 2 * DAY, null, null);

        // opened on Received (as from a received-card notification) while the cards are made
        Intent intent = CardViewActivity.newIntent(host.app).setAction("com.braberel.android.action.ACTION_SHOW_RECEIVED");
        CardViewActivity activity = host.launch(CardViewActivity.class, intent);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        assertEquals(0, tabs.getSelectedTabPosition());
        assertEquals(List.of(false, false, true), marks(tabs)); // new cards in All Photos

        tabs.getTabAt(2).select();
        host.run();

        assertEquals(List.of(false, false, false), marks(tabs)); // seen at its top
        RecyclerView cards = (RecyclerView) activity.getFragmentManager().findFragmentByTag("tab_fragment_2")
                .getView().findViewById(R.id.recyclerView);
        assertEquals(2, cards.getAdapter().getItemCount());
        assertEquals(List.of(1, 2), photosPerCard(cards));
        assertTrue(Host.visibleText(activity).contains("NOV\n2023"));
        try (Cursor c = host.app.getContentResolver().query(AccountProvider.URI_CLUSTERS, null, "read = 0", null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void aSwipeTakenBackBringsTheCardBackBelowTheInviteCard() throws Exception {
        Host host = new Host();
        PhoneContent.install();
        ContentResolver cr = host.app.getContentResolver();
        Host.signIn(Host.register(Host.newNumber()));
        AppSharedPreferencesUtil.putBoolean("pref_boolean_key_show_onboarding_tutorial", false);
        AppSharedPreferencesUtil.putBoolean("key_boolean_should_show_invite_friends_card", true);
        AppSharedPreferencesUtil.putBoolean("key_boolean_has_invite_friends_card_animated", true);
        Phones.card(cr, "Picnic", System.currentTimeMillis() - 3600_000, 37.77, -122.42, 2);
        ContentValues suggested = new ContentValues();
        suggested.put("share_type", "SUGGESTED");
        cr.update(AccountProvider.URI_CLUSTERS, suggested, null, null);
        CardViewActivity cards = host.launch(CardViewActivity.class, CardViewActivity.newIntent(host.app));
        Host.tap(cards.getWindow().getDecorView(), "Suggested");
        View card = Screens.cardView(cards, "tab_fragment_1", 0);

        Screens.swipe(card, -0.9f * cards.getResources().getDisplayMetrics().widthPixels);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.run();

        Screens.layout(cards);
        assertEquals(0f, Screens.cardView(cards, "tab_fragment_1", 0).getTranslationX(), 0f);
    }

    static List<Boolean> marks(TabLayout tabs) {
        List<Boolean> marks = new ArrayList<>();
        for (int tab = 0; tab < 3; tab++) {
            marks.add(((TabView) tabs.getTabAt(tab).getCustomView()).isNotified());
        }
        return marks;
    }

    static List<Integer> photosPerCard(RecyclerView cards) {
        List<Integer> counts = new ArrayList<>();
        for (int i = 0; i < cards.getChildCount(); i++) {
            RecyclerView grid = (RecyclerView) cards.getChildAt(i).findViewById(R.id.recycler_view);
            counts.add(grid.getAdapter().getItemCount());
        }
        return counts;
    }
}
