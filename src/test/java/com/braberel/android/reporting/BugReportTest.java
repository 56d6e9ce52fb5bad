package com.braberel.android.reporting;

import com.braberel.android.Host;
import com.braberel.android.PoolError;
import com.braberel.android.database.logging.AppLog;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.services.intent_service.BugReportIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BugReportTest {

    /** Whether the app's log holds a line with this message. */
    static boolean logged(String message) {
        for (AppLog log : new AppLogger("test").queryLogs()) {
            if (log.toString().contains(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aReportThatFailsKeepsItsLogsAndRegistersTheAppNextTime() {
        Host host = new Host();
        new AppLogger("Earlier").warning("before any report");
        BugReportIntentService.startActionBugReport(host.app, new PoolError("no server yet"));
        host.run();
        assertTrue("a failed report keeps the logs", logged("before any report"));

        Host.signIn(Host.register(Host.newNumber()));
        BugReportIntentService.startActionBugReport(host.app, new PoolError("now signed in"));
        host.run();
        List<Map<String, String>> tracked = Host.server().trackedErrors();
        Map<String, String> report = tracked.get(tracked.size() - 1);
        assertEquals("[UNKNOWN] now signed in", report.get("short"));
        assertTrue(report.get("full").contains(" w/Earlier [" + Thread.currentThread().getName() + "]: before any report\n"));
        assertFalse(logged("before any report"));
        List<Map<String, String>> log = Host.server().softwareLog();
        log = log.subList(log.size() - 4, log.size());
        assertEquals("the app registers before its first incident", "start_first_run", log.get(0).get("call"));
        assertEquals(report.get("token"), log.get(0).get("token"));
    }
}
