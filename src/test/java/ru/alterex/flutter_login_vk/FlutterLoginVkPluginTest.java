/*
 * Tests the logIn method of the flutter_login_vk plugin. The call stays unanswered, with null
 * reply text, until the test feeds an activity result through host.event. host.event also reports
 * whether the plugin handled that result.
 */
package ru.alterex.flutter_login_vk;

import static org.junit.Assert.*;

import com.vk.sdk.api.VKError;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Map;

import plugin.mrgs.FlutterHost;
import plugin.mrgs.HostTest;

public class FlutterLoginVkPluginTest extends HostTest {

    private FlutterHost.Reply logIn(String arguments) throws Exception {
        return host.call("flutter_login_vk", "logIn", new JSONObject(arguments));
    }

    private boolean result(String result) throws Exception {
        return host.event(new JSONObject("{event: 'activityResult', " + result + "}"));
    }

    @Test
    public void tokenOnSuccess() throws Exception {
        FlutterHost.Reply reply = logIn("{scope: ['email', 'friends']}");
        assertNull(reply.text);
        // A resultCode of -1 is Android's RESULT_OK. The access_token and user_id extras become
        // the reply's token and userId.
        assertTrue(result("resultCode: -1, extras: {access_token: 'token-1', user_id: '42'}"));
        assertEquals(Map.of("cancelled", false, "token", "token-1", "userId", "42"), reply.value);
    }

    @Test
    public void cancelIsASuccessThatSaysSo() throws Exception {
        FlutterHost.Reply reply = logIn("{scope: ['email']}");
        // 0 is RESULT_CANCELED, which completes the call with a success that carries only
        // cancelled set to true.
        result("resultCode: 0");
        assertEquals(Map.of("cancelled", true), reply.value);
    }

    @Test
    public void anErrorOtherThanACancelIsAnApiError() throws Exception {
        FlutterHost.Reply reply = logIn("{scope: ['email']}");
        result("resultCode: -1, extras: {error: 'server_error'}");
        // An OK result that carries an error extra fails with API_ERROR, and the reply's details
        // hold VKError.VK_API_ERROR as the code.
        assertTrue(reply.text.startsWith("error API_ERROR: Login failed: "));
        assertEquals(VKError.VK_API_ERROR, ((Map<?, ?>) reply.value).get("code"));
    }

    @Test
    public void aSecondLogInInterruptsTheFirst() throws Exception {
        FlutterHost.Reply first = logIn("{scope: ['email']}");
        FlutterHost.Reply second = logIn("{scope: ['email']}");
        // The first call is answered with INTERRUPTED at once; the result that follows completes
        // only the second.
        assertTrue(first.text.startsWith("error INTERRUPTED"));
        result("resultCode: -1, extras: {access_token: 'token-2', user_id: '43'}");
        assertEquals("token-2", ((Map<?, ?>) second.value).get("token"));
    }

    @Test
    public void noScopeOrNoActivityIsAnErrorReply() throws Exception {
        assertTrue(logIn("{}").text.startsWith("error INVALID_ARGS"));
        host.vkPlugin.onDetachedFromActivity();
        // After detaching from the activity there is nothing to start the login from, so the call
        // fails at once with NO_ACTIVITY.
        assertTrue(logIn("{scope: ['email']}").text.startsWith("error NO_ACTIVITY"));
    }

    @Test
    public void resultsForOtherRequestsAreNotHandled() throws Exception {
        FlutterHost.Reply reply = logIn("{scope: ['email']}");
        // A result for request code 1 is not the plugin's, so result returns false and the login
        // stays unanswered.
        assertFalse(result("requestCode: 1, resultCode: -1, extras: {access_token: 'token-3'}"));
        assertNull(reply.text);
    }
}
