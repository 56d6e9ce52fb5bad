package com.braberel.android.analytics;

import android.app.Activity;
import android.content.Intent;

import com.braberel.android.Host;
import com.braberel.android.database.analytics.Event;
import com.braberel.android.ui.activity.SettingsActivity;
import com.braberel.android.util.AnalyticsUtil;
import com.braberel.android.util.AppSharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /** The hits the analytics service received. */
    private static List<String> hits() {
        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
            hits.add(item.msg);
        }
        return hits;
    }

    private static List<String> stored() {
        List<String> rows = new ArrayList<>();
        for (Event e : Event.getAll()) {
            rows.add(e.getCategory() + "/" + e.getAction() + "/" + e.getLabel() + "=" + e.getValue());
        }
        return rows;
    }

    @Test
    public void eventsAddUpAndAreSentOnceTheyPassTwenty() {
        Host host = new Host();
        host.installMailApp();
        Activity settings = host.launch(SettingsActivity.class, new Intent(host.app, SettingsActivity.class));
        for (int i = 0; i < 19; i++) {
            Host.tap(settings.getWindow().getDecorView(), "Email support");
        }
        assertEquals(List.of("App Info/Install/New Install=1", "Settings/Email Support/Via Settings=19"), stored());
        assertTrue(hits().isEmpty());

        Host.tap(settings.getWindow().getDecorView(), "Email support");
        assertTrue(stored().isEmpty());
        assertEquals(List.of("Hit: {&t=event, &ec=App Info, &ea=Install, &el=New Install, &ev=1}",
                "Hit: {&t=event, &ec=Settings, &ea=Email Support, &el=Via Settings, &ev=20}"), hits());
    }

    @Test
    public void aStartAfterAnUpdateAndACrashLogsBoth() {
        new Host();
        Event.deleteAll();
        AppSharedPreferencesUtil.putInt("key_int_version_code", 60);
        AppSharedPreferencesUtil.putBoolean("key_boolean_app_crashed", true);
        AnalyticsUtil.logAppInfo();
        assertEquals(List.of("App Info/Update/Updated From 60=1", "App Info/Crash/Any Crash=1"), stored());
        assertEquals(64, AppSharedPreferencesUtil.getInt("key_int_version_code", -1));
        assertFalse(AppSharedPreferencesUtil.getBoolean("key_boolean_app_crashed", true));
    }
}
