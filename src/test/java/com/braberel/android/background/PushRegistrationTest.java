package com.braberel.android.background;

import android.content.Intent;

import com.braberel.android.Host;
import com.braberel.android.PoolApplication;
import com.braberel.android.ui.activity.CardViewActivity;
import com.braberel.android.util.AppSharedPreferencesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The card screen registers the phone for push (GCM stand-in) and adds it as a device on
 * the server, keeping the ids in the preferences.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.braberel.android")
public class PushRegistrationTest {

    private Host host;

    @Before
    public void start() {
        host = new Host();
    }

    @Test
    public void theCardScreenRegistersThePhoneForPushAndAddsTheDevice() throws Exception {
        Host.signIn(Host.register("+15550001701"));

        host.launch(CardViewActivity.class, new Intent(host.app, CardViewActivity.class));

        String registrationId = GoogleCloudMessaging.getInstance(host.app).register("YOUR_GCM_SENDER_ID");
        assertEquals(registrationId, AppSharedPreferencesUtil.getString("key_string_gcm_registration_id", ""));
        assertEquals(PoolApplication.getAppVersion(host.app), AppSharedPreferencesUtil.getInt("key_int_gcm_app_version", -1));
        assertTrue(AppSharedPreferencesUtil.getInt("key_int_mediafire_device_id", 0) > 0);
        assertFalse(AppSharedPreferencesUtil.getString("key_string_mediafire_device_token", "").isEmpty());
    }

    @Test
    public void aPhoneRegisteredUnderThisVersionIsNotRegisteredAgain() throws Exception {
        Host.signIn(Host.register("+15550001702"));
        AppSharedPreferencesUtil.putString("key_string_gcm_registration_id", "earlier-id");
        AppSharedPreferencesUtil.putInt("key_int_gcm_app_version", PoolApplication.getAppVersion(host.app));

        host.launch(CardViewActivity.class, new Intent(host.app, CardViewActivity.class));

        assertEquals("earlier-id", AppSharedPreferencesUtil.getString("key_string_gcm_registration_id", ""));
        assertEquals(0, AppSharedPreferencesUtil.getInt("key_int_mediafire_device_id", 0));
    }

    @Test
    public void anUpdatedAppRegistersThePhoneAgain() throws Exception {
        Host.signIn(Host.register("+15550001703"));
        AppSharedPreferencesUtil.putString("key_string_gcm_registration_id", "earlier-id");
        AppSharedPreferencesUtil.putInt("key_int_gcm_app_version", PoolApplication.getAppVersion(host.app) - 1);

        host.launch(CardViewActivity.class, new Intent(host.app, CardViewActivity.class));

        assertFalse("earlier-id".equals(AppSharedPreferencesUtil.getString("key_string_gcm_registration_id", "")));
        assertTrue(AppSharedPreferencesUtil.getInt("key_int_mediafire_device_id", 0) > 0);
    }
}
