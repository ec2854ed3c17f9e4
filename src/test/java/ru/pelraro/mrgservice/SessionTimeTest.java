/*
 * Simulates app launches through the host's activity events: each stop adds its minutes to a
 * stored total. Checks that a launch reports every cumulative session milestone the total has
 * passed, each only once.
 */
package ru.pelraro.mrgservice;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import plugin.mrgs.FlutterHost;
import plugin.mrgs.HostTest;

public class SessionTimeTest extends HostTest {

    private void launch() throws Exception {
        initialize("123");
        host.event(new JSONObject("{event: 'activityStarted'}"));
    }

    private void relaunch() throws Exception {
        // Works like a process restart: the SDK and callbacks are reset and a new host is built,
        // while stored settings remain.
        newProcess(host.app);
        host = new FlutterHost();
        launch();
    }

    @Test
    public void eachMilestoneIsReportedOnceOnALaterLaunch() throws Exception {
        launch();
        host.event(new JSONObject("{event: 'activityStopped', minutes: 40}"));
        relaunch();
        awaitLog("FA", "name=mrgs_cumulative_session_time_30min,");
        assertEquals(0, count("name=mrgs_cumulative_session_time_60min,"));

        host.event(new JSONObject("{event: 'activityStopped', minutes: 90}"));
        // 40 plus 90 minutes is 130 minutes, kept as 7800 seconds.
        assertEquals(130 * 60, SettingsStorage.getInt("allSessionKey", 0));
        relaunch();
        awaitLog("FA", "name=mrgs_cumulative_session_time_120min,");
        assertEquals(1, count("name=mrgs_cumulative_session_time_30min,"));
        assertEquals(1, count("name=mrgs_cumulative_session_time_60min,"));
        assertEquals(0, count("name=mrgs_cumulative_session_time_180min,"));
    }
}
