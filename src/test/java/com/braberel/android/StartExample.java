package com.braberel.android;

import android.content.Intent;
import android.os.Looper;

import com.braberel.android.ui.activity.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: installs the app in Robolectric, launches its launcher activity and shows each screen it
 * goes through as text and as a PNG under target/screens/. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        System.out.println("server stand-in: " + System.getProperty("pool.server"));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(host.app, LaunchActivity.class);
        int[] n = {0};
        host.onShown = shown -> {
            try {
                shadowOf(Looper.getMainLooper()).idle();
                File png = Host.screenshot(shown, new File("target/screens/" + (++n[0]) + "-"
                        + shown.getClass().getSimpleName() + ".png"));
                System.out.println("== " + shown.getClass().getSimpleName() + " (" + png + ")");
                System.out.println(Host.visibleText(shown));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
        host.launch(LaunchActivity.class, launcher);
    }
}
