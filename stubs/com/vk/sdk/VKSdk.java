// Stand-in for the VK sign-in SDK: login starts its login activity, whose result a() reads. The
// login activity itself, VK's sign-in service, is not rebuilt: its result comes from the host.
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

import com.vk.sdk.api.c_2;

public class VKSdk {
    public static final int REQUEST_CODE = 282;

    public static void login(Activity activity, String... scope) {
        activity.startActivityForResult(new Intent("com.vk.sdk.LOGIN").putExtra("scope", scope), REQUEST_CODE);
    }

    /**
     * Reads the login activity's result: extras access_token and user_id on success, error_code
     * and error_msg on an error, neither on a cancel. Returns false for another request code.
     */
    public static boolean a(int requestCode, int resultCode, Intent data, g_2<e_2> callback) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        String token = data == null ? null : data.getStringExtra("access_token");
        if (resultCode == Activity.RESULT_OK && token != null) {
            callback.a(new e_2(token, data.getStringExtra("user_id")));
        } else if (data == null || !data.hasExtra("error_code")) {
            callback.a(new c_2(-102, "User cancelled the login"));
        } else {
            callback.a(new c_2(data.getIntExtra("error_code", 0), data.getStringExtra("error_msg")));
        }
        return true;
    }
}
