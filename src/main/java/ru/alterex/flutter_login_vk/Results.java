package ru.alterex.flutter_login_vk;

import com.vk.sdk.api.c_2;
import com.vk.sdk.e_2;

import java.util.HashMap;

/**
 * The maps that the plug-in hands back to Dart.
 */
public class Results {

    public static HashMap<String, Object> loginSuccess(e_2 token) {
        HashMap<String, Object> result = new HashMap<>();
        result.put("cancelled", false);
        result.put("token", token.a);
        result.put("userId", token.b);
        return result;
    }

    public static HashMap<String, Object> loginCancelled() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("cancelled", true);
        return result;
    }

    public static HashMap<String, Object> error(c_2 error) {
        HashMap<String, Object> result = new HashMap<>();
        result.put("code", error.e);
        result.put("message", error.f);
        return result;
    }
}
