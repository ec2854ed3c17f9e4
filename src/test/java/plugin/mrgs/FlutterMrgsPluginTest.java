/*
 * End-to-end tests of the flutter_mrgs channel. Each test initializes the SDK through HostTest,
 * calls plugin methods, then checks replies, stored values or log lines from MRGS and the SDKs it
 * drives.
 */
package plugin.mrgs;

import static org.junit.Assert.*;

import org.junit.Test;

import ru.pelraro.mrgservice.analytics.appsflyer.CustomerIdStorage;

public class FlutterMrgsPluginTest extends HostTest {

    @Test
    public void isInitializedAfterInitialize() throws Exception {
        // HostTest.attach has reset the SDK, so nothing is initialized yet.
        assertEquals(false, call("isInitialized", null).value);
        initialize("123");
        assertEquals(true, call("isInitialized", null).value);
    }

    @Test
    public void myTrackerInstanceIdIsKept() throws Exception {
        initialize("123");
        Object id = call("getMRGSMyTrackerInstanceId", null).value;
        // The MyTracker stub makes the id from a UUID without dashes, giving 32 lowercase hex
        // digits. It stores the id, so the second call returns the same one.
        assertTrue(id.toString().matches("[0-9a-f]{32}"));
        assertEquals(id, call("getMRGSMyTrackerInstanceId", null).value);
    }

    @Test
    public void appsFlyerId() throws Exception {
        initialize("123");
        assertTrue(call("getAppsFlyerId", null).text.matches("success \\d+-\\d+"));
    }

    @Test
    public void customerUserIdGoesWithLaterRequests() throws Exception {
        initialize("123");
        assertEquals("OK", call("setCustomerUserId", "{userId: 'player-7'}").value);
        call("sendMRGSMetricsEvent", "{eventName: 'opened'}");
        // The id set through MRGS must appear in the JSON of a later metrics request that MRGS
        // logs.
        awaitLog("MRGS", "\"userId\":\"player-7\"");
    }

    @Test
    public void appsFlyerCustomerUserIdIsKept() throws Exception {
        initialize("123");
        assertEquals("OK", call("setCustomerUserIdAppsFlyer", "{userId: 'player-8'}").value);
        // A fresh CustomerIdStorage reads the persisted value, which MRGSAppsFlyer.setup restores
        // on the next launch.
        assertEquals("player-8", new CustomerIdStorage(host.app).getCustomerUserId());
        awaitLog("AppsFlyer_6.13.0", "setCustomerUserId = player-8");
    }

    @Test
    public void checkIntegrationLogsTheServersVerdict() throws Exception {
        // With an empty myTracker key, the integration check reports the empty app id. newProcess
        // then clears the SDK instance, so the second initialize with key "123" starts the SDK
        // anew in the same sandbox.
        initialize("");
        assertEquals("OK", call("checkIntegration", null).value);
        awaitLog("MRGS", "MRGSIntegrationCheck: myTracker app id is empty");
        newProcess(host.app);
        initialize("123");
        call("checkIntegration", null);
        awaitLog("MRGS", "MRGSIntegrationCheck: integration is fine");
        awaitLog("MRGS", "Firebase module initialized: true");
    }

    @Test
    public void myTrackerEventsSettingsAndFlush() throws Exception {
        initialize("123");
        call("sendMRGSMyTrackerEvent", "{eventName: 'level_up', eventParams: '{\"level\": \"3\"}'}");
        call("setMRGSMyTrackerBufferingPeriod", "{bufferingPeriod: 60}");
        call("setMRGSMyTrackerLaunchTimeOut", "{launchTimeOut: 30}");
        assertEquals("OK", call("flushMRGSMyTracker", null).value);
        // Each line matches a format the MyTracker stub logs; the flush line lists the single
        // event buffered before it.
        for (String line : new String[]{"trackEvent level_up {level=3}", "bufferingPeriod 60 s", "launchTimeout 30 s",
                "flush 1 events: [level_up {level=3}]"}) {
            assertTrue(line, FlutterHost.logged("MyTracker", line));
        }
    }

    @Test
    public void appsFlyerEvent() throws Exception {
        initialize("123");
        call("sendAppsFlyerEvent", "{eventName: 'af_level', eventParams: '{\"af_level\": 5}'}");
        awaitLog("MRGS", "MRGSAppsFlyer sendEvent af_level {af_level=5}");
        awaitLog("AppsFlyer_6.13.0", "sendTrackingWithEvent: af_level");
    }

    @Test
    public void metricsTakeTheOverloadOfTheValuesGiven() throws Exception {
        initialize("123");
        // The values that reach the request show which overload was chosen. m1 sends value, level
        // and objectId. m2 sends value and level. m3 keeps value but loses objectId. m4 keeps only
        // the name and loses level.
        call("sendMRGSMetricsEvent", "{eventName: 'm1', value: 5, level: 3, objectId: 7}");
        call("sendMRGSMetricsEvent", "{eventName: 'm2', value: 5, level: 3}");
        call("sendMRGSMetricsEvent", "{eventName: 'm3', value: 5, objectId: 7}");
        call("sendMRGSMetricsEvent", "{eventName: 'm4', level: 3}");
        for (String params : new String[]{"{\"level\":3,\"name\":\"m1\",\"value\":5,\"objectId\":7}",
                "{\"level\":3,\"name\":\"m2\",\"value\":5}", "{\"name\":\"m3\",\"value\":5}", "{\"name\":\"m4\"}"}) {
            awaitLog("MRGS", "\"SENDING_PARAMS\":" + params);
        }
    }

    @Test
    public void unknownMethodsAndMissingArguments() throws Exception {
        assertEquals("not implemented", call("getEverything", null).text);
        // A missing userId gives an error reply rather than a crash, and the next call shows the
        // plugin still answers.
        assertTrue(call("setCustomerUserId", "{}").text.startsWith("error error: null cannot be cast"));
        assertEquals("OK", call("setCustomerUserId", "{userId: 'next'}").value);
    }
}
