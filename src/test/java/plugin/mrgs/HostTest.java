/*
 * A base for tests that drive the plugins through a FlutterHost inside Robolectric. Before each
 * test it resets the SDK and the Application's lifecycle callbacks, then builds a fresh host. call
 * sends a method and waits for the reply; awaitLog and count inspect the log that ShadowLog
 * captures.
 */
package plugin.mrgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;

import ru.pelraro.mrgservice.MRGService;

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
        // This runs before the host is built, so it clears only callbacks left over from an
        // earlier test, not the ones the new host registers.
        newProcess(RuntimeEnvironment.getApplication());
        host = new FlutterHost();
    }

    /**
     * What a new process of the app starts with, where one sandbox holds several launches: the SDK
     * not started, and none of an earlier launch's activity callbacks.
     */
    protected static void newProcess(Application app) throws ReflectiveOperationException {
        Field instance = MRGService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting MRGService.instance to null makes the next initialize build the SDK anew instead
        // of reusing an earlier one.
        instance.set(null, null);
        // Clearing the Application's own list of registered callbacks drops listeners left by an
        // earlier launch, which would otherwise also receive this launch's activity events.
        Field callbacks = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
        callbacks.setAccessible(true);
        ((List<?>) callbacks.get(app)).clear();
    }

    protected FlutterHost.Reply call(String method, String arguments) throws Exception {
        FlutterHost.Reply reply = host.call("flutter_mrgs", method, arguments == null ? null : new JSONObject(arguments));
        // The reply can arrive later, so this polls until its text is set. If that never happens
        // within waitFor's limit, the test fails and the message names the method.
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
        // Unlike awaitLog, this counts matching messages under every tag and does not wait.
        return ShadowLog.getLogs().stream().filter(log -> log.msg.contains(text)).count();
    }
}
