/*
 * Builds the plain HashMaps that the VK plug-in answers Dart with. A successful login carries
 * cancelled false with the token and user id, a cancelled one only cancelled true, and an error
 * only VK's code and message.
 */
package ru.alterex.flutter_login_vk;

import com.vk.sdk.api.VKError;
import com.vk.sdk.VKAccessToken;

import java.util.HashMap;

/**
 * The maps that the plug-in hands back to Dart.
 */
public class Results {

    public static HashMap<String, Object> loginSuccess(VKAccessToken token) {
        HashMap<String, Object> result = new HashMap<>();
        result.put("cancelled", false);
        result.put("token", token.accessToken);
        result.put("userId", token.userId);
        return result;
    }

    public static HashMap<String, Object> loginCancelled() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("cancelled", true);
        return result;
    }

    public static HashMap<String, Object> error(VKError error) {
        HashMap<String, Object> result = new HashMap<>();
        result.put("code", error.errorCode);
        result.put("message", error.errorMessage);
        return result;
    }
}
