/*
 * Checks through the "FA" log of Firebase Analytics that sendFirebaseEvent drops an event with an
 * empty name and logs a named one with its parameters.
 */
package plugin.mrgs;

import static org.junit.Assert.*;

import org.junit.Test;

public class FirebaseEventTest extends HostTest {

    @Test
    public void firebaseEventIsLoggedUnlessUnnamed() throws Exception {
        initialize("123");
        call("sendFirebaseEvent", "{eventName: '', eventParams: '{\"level\": 1}'}");
        call("sendFirebaseEvent", "{eventName: 'level_up', eventParams: '{\"level\": 5}'}");
        awaitLog("FA", "Logging event: origin=app,name=level_up,");
        assertTrue(FlutterHost.logged("FA", "level=5}]"));
        // Exactly one app-origin event proves that the unnamed call logged nothing.
        assertEquals(1, count("Logging event: origin=app,"));
    }
}
