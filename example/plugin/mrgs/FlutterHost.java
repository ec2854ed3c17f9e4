/*
 * Stands up, under Robolectric, the host that the Flutter plug-ins expect, and drives them. The
 * constructor prepares the application (log level, permissions, the measurement service's binder,
 * the VK SDK). It then attaches the MRGS plug-in and the VK login plug-in to one messenger, and
 * the VK plug-in to one activity. call sends a method call through that messenger and returns a
 * Reply that fills in whenever the handler answers, which may be later and on another thread.
 * event moves the main looper's clock forward, then plays a lifecycle step or an activity result
 * into the shared activity and its binding, and waitFor and logged let callers poll for the
 * outcome.
 */
package plugin.mrgs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.measurement.AppMeasurementService;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKServiceActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import mrgs.server.MRGSServer;
import ru.alterex.flutter_login_vk.FlutterLoginVkPlugin;

/**
 * The host's part under Robolectric, for the example and the tests: what the Flutter engine does
 * (attaching the plug-ins, carrying method calls and activity results) and what a device and the
 * app's merged manifest give the real packages (permissions, the measurement service's binder).
 */
public class FlutterHost {
    /**
     * Fixed VK app id handed to VKSdk.customInitialize; every host uses the same one.
     */
    private static final int VK_APP_ID = 1;
    /**
     * Static so that one server serves every FlutterHost in the process; its url is published once
     * through the mrgs.server.url system property, which MRGSTransferManager reads on each upload.
     */
    private static MRGSServer server;

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * The one messenger both plug-ins register their channels on; call dispatches through it.
     */
    public final BinaryMessenger messenger = new BinaryMessenger();
    public final FlutterLoginVkPlugin vkPlugin = new FlutterLoginVkPlugin();
    /**
     * Created but not started; event drives its start, resume, pause and stop.
     */
    public final ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create();
    /**
     * Binding over that activity; the VK plug-in adds its result listener here, and event hands
     * activity results to it.
     */
    public final ActivityPluginBinding activityBinding = new ActivityPluginBinding(activity.get());
    /**
     * Set by the first activityStopped and never cleared, so every activityStarted after a stop
     * goes through restart instead of start.
     */
    private boolean stopped;

    /**
     * Starts the MRGS server stand-in once per process, then attaches both plug-ins.
     */
    public FlutterHost() throws IOException {
        // Only the first host in a process starts the server; later hosts reuse it and the
        // property already set.
        if (server == null) {
            server = MRGSServer.start();
            System.setProperty("mrgs.server.url", server.url());
        }
        // Makes Log.isLoggable answer true for tag FA down to VERBOSE, so code that checks it
        // before logging under that tag writes its lines.
        ShadowLog.setLoggable("FA", Log.VERBOSE);
        // Without these grants, a permission check for them against the shadowed application
        // fails.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        ComponentName measurement = new ComponentName(app, AppMeasurementService.class);
        // A bindService to this component is answered with the binder that a created
        // AppMeasurementService returns from onBind for the START intent.
        shadowOf(app).setComponentNameAndServiceForBindService(measurement,
                Robolectric.buildService(AppMeasurementService.class).create().get()
                        .onBind(new Intent("com.google.android.gms.measurement.START").setComponent(measurement)));

        // Runs before the plug-ins attach, so the SDK is initialized by the time any logIn call
        // can reach VKSdk.login.
        VKSdk.customInitialize(app, VK_APP_ID, null);

        // One binding shared by both plug-ins, so their channels live on the same messenger.
        FlutterPlugin.FlutterPluginBinding binding = new FlutterPlugin.FlutterPluginBinding(app, messenger);
        new FlutterMrgsPlugin().onAttachedToEngine(binding);
        vkPlugin.onAttachedToEngine(binding);
        // Attaching to the activity registers the VK plug-in's result listener on activityBinding,
        // which event later calls.
        vkPlugin.onAttachedToActivity(activityBinding);
    }

    /**
     * Calls a method as Dart would. The arguments arrive as the codec gives them.
     */
    public Reply call(String channel, String method, JSONObject arguments) {
        // The label, e.g. "flutter_login_vk.logIn", only names the call in the printed reply.
        Reply reply = new Reply(channel + "." + method);
        // Null arguments stay null; otherwise JsonMapKt.toMap turns the JSON object into a Map
        // first. The reply is returned at once and may still be empty, so callers wait on its
        // text.
        messenger.invokeMethod(channel, new MethodCall(method, arguments == null ? null : JsonMapKt.toMap(arguments)), reply);
        return reply;
    }

    /**
     * A host event, after "minutes" pass: "activityStarted", "activityStopped", or "activityResult"
     * with resultCode and extras: VK's sign-in answers VK's login activity, whose own result the
     * activity gets. With a requestCode, the result is for another request and goes to the activity as is.
     */
    public boolean event(JSONObject event) throws JSONException {
        // Runs the main looper forward by the given minutes first, 0 when absent, so tasks due in
        // that time run before the event; e.g. {"event":"activityStopped","minutes":5} runs five
        // minutes of posted work, then stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(event.optLong("minutes")));
        switch (event.getString("event")) {
            case "activityStarted":
                (stopped ? activity.restart() : activity.start()).resume();
                return true;
            case "activityStopped":
                // Pauses before stopping, so the activity passes through each state in order.
                activity.pause().stop();
                stopped = true;
                return true;
            case "activityResult":
                Intent data = new Intent();
                JSONObject extras = event.optJSONObject("extras");
                // Missing extras give an empty intent. Each extra becomes an int extra when toMap
                // yields an Integer and a String extra otherwise, so an Integer 1 stays an int
                // while a Boolean true becomes the String "true".
                for (Map.Entry<String, ?> extra : extras == null ? Map.<String, Object>of().entrySet() : JsonMapKt.toMap(extras).entrySet()) {
                    if (extra.getValue() instanceof Integer) {
                        data.putExtra(extra.getKey(), (int) extra.getValue());
                    } else {
                        data.putExtra(extra.getKey(), String.valueOf(extra.getValue()));
                    }
                }
                // optInt gives 0 when requestCode is absent; that 0 is replaced below in exactly
                // that case.
                int requestCode = event.optInt("requestCode");
                int resultCode = event.getInt("resultCode");
                // Without requestCode the result is VK's. Take the request the VK plug-in started
                // for result on the activity, build VK's login activity from its intent and feed
                // it the result. Then pass on the request code and the result code and intent that
                // the login activity set for itself.
                if (!event.has("requestCode")) {
                    ShadowActivity.IntentForResult started = shadowOf(activity.get()).getNextStartedActivityForResult();
                    VKServiceActivity login = Robolectric.buildActivity(VKServiceActivity.class, started.intent).get();
                    login.onActivityResultPublic(started.requestCode, resultCode, data);
                    requestCode = started.requestCode;
                    resultCode = shadowOf(login).getResultCode();
                    data = shadowOf(login).getResultIntent();
                }
                // Returns whether any listener on the binding took the result; the VK plug-in's
                // listener is among them.
                boolean handled = activityBinding.onActivityResult(requestCode, resultCode, data);
                System.out.println("activity result " + requestCode + " handled: " + handled);
                return handled;
            default:
                throw new JSONException("unknown event " + event);
        }
    }

    /**
     * Waits up to 30 s for the condition, while the main looper runs what other threads post to it.
     */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // 600 rounds of a 50 ms sleep give the 30 s bound. The looper is idled before each check,
        // so work posted from other threads runs on the main thread first.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /**
     * Whether a line that Android logged under the tag holds the text.
     */
    public static boolean logged(String tag, String text) {
        // Searches every line ShadowLog has kept so far, matching the tag exactly and the message
        // by substring.
        return ShadowLog.getLogs().stream().anyMatch(log -> log.tag.equals(tag) && log.msg.contains(text));
    }

    /**
     * The reply to one call, printed when it comes.
     */
    public static class Reply implements MethodChannel.Result {
        private final String call;
        /**
         * Null until an answer arrives. Volatile because the answer may come on another thread
         * while waitFor reads it.
         */
        public volatile String text;
        /**
         * The success result or the error's details; stays null for notImplemented.
         */
        public volatile Object value;

        Reply(String call) {
            this.call = call;
        }

        @Override
        public void success(Object result) {
            value = result;
            answer("success " + result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            // Only the details go into value; the code and message appear only in text.
            value = errorDetails;
            answer("error " + errorCode + ": " + errorMessage + "; details: " + errorDetails);
        }

        @Override
        public void notImplemented() {
            answer("not implemented");
        }

        /**
         * text is written before printing; a second answer would overwrite the first.
         */
        private void answer(String reply) {
            text = reply;
            System.out.println("reply to " + call + ": " + reply);
        }
    }
}
