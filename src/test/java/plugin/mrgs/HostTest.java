package plugin.mrgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Tests through the plug-ins as the host joins them. Firebase's measurement keeps static state that
 * lasts for one test of a sandbox only, so a test that reads Firebase's log has a class of its own
 * (surefire runs each class in a new process).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    protected FlutterHost host;

    @Before
    public void attach() throws Exception {
        FlutterHost.newProcess(RuntimeEnvironment.getApplication());
        host = new FlutterHost();
    }

    protected FlutterHost.Reply call(String method, String arguments) throws Exception {
        FlutterHost.Reply reply = host.call("flutter_mrgs", method, arguments == null ? null : new JSONObject(arguments));
        assertTrue(method + " answered", FlutterHost.waitFor(() -> reply.text != null));
        return reply;
    }

    protected void initialize(String myTrackerKey) throws Exception {
        assertEquals(true, call("initialize", "{appId: 7, secret: 's', appsFlyerDevKey: 'devKey', debug: true, myTrackerKey: '"
                + myTrackerKey + "'}").value);
    }

    protected static void awaitLog(String tag, String text) throws InterruptedException {
        assertTrue(tag + ": " + text, FlutterHost.waitFor(() -> FlutterHost.logged(tag, text)));
    }

    protected static long count(String text) {
        return ShadowLog.getLogs().stream().filter(log -> log.msg.contains(text)).count();
    }
}
