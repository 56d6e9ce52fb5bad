package com.braberel.android.receive;

import android.app.AlarmManager;
import android.database.Cursor;
import android.support.design.widget.TabLayout;

import com.braberel.android.Host;
import com.braberel.android.R;
import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.ui.activity.CardViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: a friend's shared folder becomes a card in the Received tab. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveCardsTest {

    @Test
    public void peekAlarmBringsAFriendsSharedPhotosIntoTheReceivedTab() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Host host = new Host();
        Friends friends = new Friends(host);
        friends.share("Picnic", 640, 800);
        CardViewActivity cards = host.launch(CardViewActivity.class, CardViewActivity.newIntent(host.app));

        fireAlarm(host);
        ((TabLayout) cards.findViewById(R.id.tab_layout)).getTabAt(0).select();
        host.run();

        assertTrue(Host.visibleText(cards), Host.visibleText(cards).contains("Ann Lee shared these photos with you"));
        assertEquals(friends.quickKeys, incomingQuickKeys(host));
    }

    static void fireAlarm(Host host) {
        ShadowAlarmManager alarms = shadowOf(host.app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        host.runService(shadowOf(alarm.operation).getSavedIntent());
        host.run();
    }

    static List<String> incomingQuickKeys(Host host) {
        List<String> keys = new ArrayList<>();
        try (Cursor c = host.app.getContentResolver().query(AccountProvider.URI_MEDIA, new String[]{"quick_key"},
                "cluster_id IN (SELECT _id FROM clusters WHERE share_direction = 'INCOMING')", null, "created_date")) {
            while (c.moveToNext()) {
                keys.add(c.getString(0));
            }
        }
        return keys;
    }
}
