package com.braberel.android.reporting;

import android.os.Build;

import com.braberel.android.Host;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    /**
     * What the phone's runtime does with a crash once the app's handler hands it on: ends the app.
     * Set before the app starts; one test here, so that no earlier app's handler stands before it.
     */
    private static final List<Throwable> ended = new ArrayList<>();

    @BeforeClass
    public static void phoneRuntime() {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> ended.add(e));
    }

    @Test
    public void aCrashSendsABugReportWithLogsAndPreferences() throws Exception {
        Host host = new Host();
        Host.signIn(Host.register(Host.newNumber()));
        IllegalStateException crash = new IllegalStateException("boom");
        Thread worker = new Thread(() -> { throw crash; }, "worker");
        worker.start();
        worker.join();
        host.run();

        List<Map<String, String>> calls = Host.server().softwareLog();
        calls = calls.subList(calls.size() - 4, calls.size());
        Map<String, String> report = calls.get(3);
        assertEquals("start_first_run", calls.get(0).get("call"));
        assertEquals("64", calls.get(0).get("build_version"));
        assertEquals("complete_first_run", calls.get(1).get("call"));
        assertEquals("start_incident", calls.get(2).get("call"));
        assertEquals("track_error", report.get("call"));
        assertEquals(report.get("token"), calls.get(0).get("token"));
        assertEquals("2", report.get("class"));
        assertEquals("[CRASH] boom", report.get("short"));

        String full = report.get("full");
        assertTrue(full.contains("Exception: java.lang.IllegalStateException: boom\nStack Track: \n"));
        assertTrue(full.contains("key: key_boolean_app_crashed -> value: true\n"));
        assertTrue(full.contains(" e/ReportingUncaughtExceptionHandler [worker]: uncaughtException: Thread: "));
        assertTrue(full.contains("\nBuild.ID: " + Build.ID + "\n"));
        assertTrue(full.contains("\nBuild.SERIAL: " + Build.SERIAL + "\n"));
        assertTrue(full.contains("TABLE FRIENDS"));

        assertFalse("the logs sent are deleted", BugReportTest.logged("uncaughtException: Thread: Thread[worker,"));
        assertEquals(List.of(crash), ended);
    }
}
