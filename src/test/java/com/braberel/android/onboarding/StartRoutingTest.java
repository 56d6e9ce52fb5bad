package com.braberel.android.onboarding;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.braberel.android.Host;
import com.braberel.android.PoolApplication;
import com.braberel.android.R;
import com.braberel.android.ui.activity.CardViewActivity;
import com.braberel.android.ui.activity.LaunchActivity;
import com.braberel.android.ui.activity.WelcomeTourActivity;
import com.mediafire.sdk.MediaFireCredentialsStore.EkeyCredentials;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start routing (LaunchActivity): where the app goes on start, by stored credentials, network and
 * the server's answer to the stored session.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRoutingTest {

    private final Host host = new Host();

    /** The activities this start leaves on screen. */
    private List<Class<?>> start() {
        int before = host.activities.size();
        host.launch(LaunchActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(host.app, LaunchActivity.class));
        return host.activities.subList(before, host.activities.size()).stream().map(c -> (Class<?>) c.get().getClass()).collect(Collectors.toList());
    }

    @Test
    public void signedUpUserIsCheckedAndSeesTheCards() throws Exception {
        Host.signIn(Host.register("+14155550101"));

        List<Class<?>> shown = start();

        assertTrue(shown.toString(), shown.contains(CardViewActivity.class));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void withoutCredentialsTheWelcomeTourOpens() {
        assertEquals(List.of(WelcomeTourActivity.class), start());
    }

    @Test
    public void offlineTheCardsOpenWithANotice() throws Exception {
        Host.signIn(Host.register("+14155550102"));
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        List<Class<?>> shown = start();

        assertTrue(shown.toString(), shown.contains(CardViewActivity.class));
        assertEquals(host.app.getString(R.string.no_network_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRejectedSessionSendsTheUserBackToTheWelcomeTour() throws Exception {
        EkeyCredentials real = Host.register("+14155550103");
        PoolApplication.getMediaFireClient().getCredentialStore().setEkey(new EkeyCredentials(real.getEkey(), "wrong"));

        assertEquals(List.of(WelcomeTourActivity.class), start());
    }

    /** onValidateCredentialsException: a server out of reach keeps the session; code 40 (no ekey) does not. */
    @Test
    public void failedChecksKeepTheSessionOnlyWhenTheServerIsOutOfReach() throws Exception {
        Host.signIn(Host.register("+14155550104"));
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("pool.server", "http://127.0.0.1:" + closedPort);
        try {
            List<Class<?>> shown = start();
            assertTrue(shown.toString(), shown.contains(CardViewActivity.class));
            assertEquals(2, PoolApplication.getMediaFireClient().getCredentialStore().getTypeStored());
        } finally {
            System.setProperty("pool.server", Host.server().baseUrl());
        }

        PoolApplication.getMediaFireClient().getCredentialStore().setEkey(new EkeyCredentials(null, null));
        assertEquals(List.of(WelcomeTourActivity.class), start());
    }
}
