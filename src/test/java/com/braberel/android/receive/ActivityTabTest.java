package com.braberel.android.receive;

import android.app.Fragment;
import android.support.design.widget.TabLayout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.braberel.android.Host;
import com.braberel.android.R;
import com.braberel.android.ui.activity.CardViewActivity;
import com.braberel.android.ui.fragment.SingleCardFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowListPopupWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Activity tab lists saved cards and offers View again, Save again and Try again. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTabTest {

    @Test
    public void viewAgainOpensTheSavedCardFullScreen() throws Exception {
        Host host = new Host();
        Friends friends = new Friends(host);
        friends.share("Picnic", 640, 800);
        CardViewActivity cards = friends.openReceivedTab();
        SaveReceivedCardTest.save(host, cards);

        openActivityTab(host, cards);
        assertTrue(Host.visibleText(cards), Host.visibleText(cards).contains("Ann Lee shared 2 photos with you"));
        option(host, cards, 1);

        Fragment single = cards.getFragmentManager().findFragmentByTag("single_card_fragment");
        assertTrue(single instanceof SingleCardFragment);
        assertEquals(R.id.full_container, single.getId());
    }

    @Test
    public void saveAgainDownloadsThePhotosAgain() throws Exception {
        Host host = new Host();
        Friends friends = new Friends(host);
        friends.share("Picnic", 640, 800);
        CardViewActivity cards = friends.openReceivedTab();
        SaveReceivedCardTest.save(host, cards);

        openActivityTab(host, cards);
        option(host, cards, 0);

        assertEquals(4, SaveReceivedCardTest.downloads(host).size());
        assertEquals("INCOMING SAVED\nINCOMING SAVED", SaveReceivedCardTest.transactions(host));
    }

    /** Offline the save fails; Try again in the Activity tab downloads the photos once back online. */
    @Test
    public void saveWithoutNetworkShowsTryAgainWhichDownloadsThem() throws Exception {
        Host host = new Host();
        Friends friends = new Friends(host);
        friends.share("Picnic", 640, 800);
        CardViewActivity cards = friends.openReceivedTab();
        String server = System.getProperty("pool.server");
        System.setProperty("pool.server", "http://127.0.0.1:1");
        try {
            SaveReceivedCardTest.save(host, cards);
        } finally {
            System.setProperty("pool.server", server);
        }
        assertEquals("INCOMING SAVE_FAILURE", SaveReceivedCardTest.transactions(host));

        openActivityTab(host, cards);
        TextView error = (TextView) Host.shown(cards.getWindow().getDecorView(), R.id.history_error_text_view);
        assertEquals("These photos could not be saved. Try again", error.getText().toString());
        Spanned text = (Spanned) error.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(error);
        host.run();

        assertEquals(2, SaveReceivedCardTest.downloads(host).size());
        assertEquals("INCOMING SAVED", SaveReceivedCardTest.transactions(host));
    }

    private static void openActivityTab(Host host, CardViewActivity cards) {
        ((TabLayout) cards.findViewById(R.id.tab_layout)).getTabAt(3).select();
        host.run();
    }

    /** Opens the entry's options and picks one (0 Save again, 1 View again). */
    private static void option(Host host, CardViewActivity cards, int position) {
        Host.shown(cards.getWindow().getDecorView(), R.id.options_layout).performClick();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(position);
        host.run();
    }
}
