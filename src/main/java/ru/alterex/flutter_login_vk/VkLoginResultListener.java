/*
 * Forwards activity results from the Flutter plugin registry to the VK SDK, which reports login
 * outcomes to the shared VkLoginCallback; the returned flag tells the registry whether the SDK
 * handled the result.
 */
package ru.alterex.flutter_login_vk;

import android.content.Intent;

import com.vk.sdk.VKSdk;

import io.flutter.plugin.common.PluginRegistry;

public class VkLoginResultListener implements PluginRegistry.ActivityResultListener {

    private VkLoginCallback callback;

    public VkLoginResultListener(VkLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return VKSdk.onActivityResult(requestCode, resultCode, data, callback);
    }
}
