/*
 * Relays the outcome of a VK login to one waiting Flutter method-channel call. startLogin stores
 * the reply handle, and the SDK's onResult or onError later answers it. A user cancel is answered
 * as a successful "cancelled" result rather than as an error.
 */
package ru.alterex.flutter_login_vk;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.api.VKError;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public class VkLoginCallback implements VKCallback<VKAccessToken> {

    /**
     * Holds at most one unanswered call. Both send methods clear it after replying, so a later or
     * repeated SDK callback finds null and is ignored rather than answering twice.
     */
    private MethodChannel.Result pendingResult;

    private void sendSuccess(HashMap<String, Object> result) {
        if (pendingResult != null) {
            pendingResult.success(result);
            pendingResult = null;
        }
    }

    private void sendError(ErrorResult error) {
        if (pendingResult != null) {
            pendingResult.error(error.code, error.message, error.details);
            pendingResult = null;
        }
    }

    @Override
    public void onError(VKError error) {
        // A cancel is reported as a regular result, not as an error
        if (error.errorCode == VKError.VK_CANCELED) {
            sendSuccess(Results.loginCancelled());
        } else {
            sendError(ErrorResult.apiError("Login failed: " + error.errorMessage, error));
        }
    }

    @Override
    public void onResult(VKAccessToken res) {
        sendSuccess(Results.loginSuccess(res));
    }

    /**
     * If a login is still pending, the older call is first failed with INTERRUPTED, and then the
     * new call takes its place.
     */
    public void startLogin(MethodChannel.Result pendingResult) {
        if (this.pendingResult != null) {
            sendError(ErrorResult.interrupted("Interrupted by another login call", null));
        }

        this.pendingResult = pendingResult;
    }

}
