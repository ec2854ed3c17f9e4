/*
 * Wires the flutter_login_vk channel to VKSdk.login. Attaching to the engine makes this object the
 * channel's handler, and attaching to an activity keeps the binding and adds the result listener.
 * A logIn call checks its activity and scope, stores its Result in the shared VkLoginCallback and
 * starts VK's login. The answer goes out through VkLoginResultListener, which holds that same
 * callback.
 */
package ru.alterex.flutter_login_vk;

import com.vk.sdk.VKSdk;

import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Connects the "flutter_login_vk" method channel to the VK SDK's login.
 */
public class FlutterLoginVkPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    /**
     * One callback lives as long as the plug-in and is shared with the result listener, so the
     * Result stored at startLogin is the one the listener can answer.
     */
    private final VkLoginCallback callback = new VkLoginCallback();
    private final VkLoginResultListener resultListener = new VkLoginResultListener(callback);
    private MethodChannel channel;
    private ActivityPluginBinding activityBinding;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), "flutter_login_vk");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        activityBinding = binding;
        binding.addActivityResultListener(resultListener);
    }

    @Override
    public void onDetachedFromActivity() {
        // Needs a prior onAttachedToActivity, since activityBinding is null otherwise.
        activityBinding.removeActivityResultListener(resultListener);
        // Null here makes any later logIn answer NO_ACTIVITY.
        activityBinding = null;
    }

    /**
     * "logIn" takes {"scope": [permission, ...]}; the reply comes when the login activity returns.
     */
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (!"logIn".equals(call.method)) {
            result.notImplemented();
            return;
        }
        // scope is read only when the arguments are a Map; anything else leaves it null and fails
        // the list check.
        Object scope = call.arguments instanceof Map ? ((Map<?, ?>) call.arguments).get("scope") : null;
        ErrorResult error = null;
        // The activity check comes first, so without an activity the answer is NO_ACTIVITY even
        // when the scope is also wrong.
        if (activityBinding == null) {
            error = new ErrorResult("NO_ACTIVITY", "Login needs an activity", null);
        } else if (!(scope instanceof List)) {
            error = ErrorResult.invalidArgs("Login needs a scope list", call.arguments);
        }
        if (error != null) {
            result.error(error.code, error.message, error.details);
            return;
        }
        // The Result is stored before login starts, so it is in place when the activity result
        // comes back.
        callback.startLogin(result);
        // Each scope element goes into a String array; toArray throws ArrayStoreException when an
        // element is not a String.
        VKSdk.login(activityBinding.getActivity(), ((List<?>) scope).toArray(new String[0]));
    }
}
