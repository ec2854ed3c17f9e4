/*
 * Runs the example script against one FlutterHost. Each non-blank line of the calls file is either
 * a host event, passed to event, or a method call, sent with call and its Reply kept. After the
 * file is read, it waits until every kept Reply has an answer, then keeps the main looper running
 * until the Android log stops growing.
 */
package plugin.mrgs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The example: a Flutter host that attaches the plug-ins and runs the calls file (-Dcalls, one
 * JSON object a line: {"channel", "method", "args"} or a host event {"event", "minutes", ...}),
 * printing each reply, the Android log and the MRGS server's lines.
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterHostExample {

    @Test
    public void run() throws Exception {
        FlutterHost host = new FlutterHost();
        List<FlutterHost.Reply> replies = new ArrayList<>();
        // Defaults to example/calls.jsonl, relative to the working directory, when -Dcalls is not
        // given.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.jsonl")))) {
            if (line.isBlank()) {
                continue;
            }
            System.out.println("> " + line);
            JSONObject json = new JSONObject(line);
            if (json.has("event")) {
                host.event(json);
            } else {
                // Calls without a channel go to "flutter_mrgs"; absent args give null arguments.
                replies.add(host.call(json.optString("channel", "flutter_mrgs"), json.getString("method"),
                        json.optJSONObject("args")));
            }
        }
        assertTrue("every call is answered", FlutterHost.waitFor(() -> replies.stream().allMatch(r -> r.text != null)));
        // Then what comes later, the server's answers and what the SDK does with them: done once
        // the log has stayed the same for three seconds (30 s at the most).
        for (int size = -1, quiet = 0, second = 0; quiet < 3 && second < 30; second++) {
            shadowOf(Looper.getMainLooper()).idle();
            // quiet counts consecutive seconds with an unchanged log size; size starts at -1, so
            // the first second never counts as quiet.
            quiet = ShadowLog.getLogs().size() == size ? quiet + 1 : 0;
            size = ShadowLog.getLogs().size();
            Thread.sleep(1000);
        }
    }
}
