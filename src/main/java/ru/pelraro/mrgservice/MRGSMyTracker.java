/*
 * Holds the myTracker settings for the process and forwards calls to the MyTracker SDK. MRGService
 * calls setup once when the MyTracker integration is enabled, storing the appId that
 * checkIntegration later sends; the other methods pass straight through.
 */
package ru.pelraro.mrgservice;

import android.content.Context;
import android.os.Bundle;

import com.my.tracker.MyTracker;

import java.util.Map;

import ru.pelraro.mrgservice.utils.optional.Consumer;

/**
 * The SDK's myTracker integration.
 */
public class MRGSMyTracker {
    private static final MRGSMyTracker instance = new MRGSMyTracker();

    private String appId;

    public static MRGSMyTracker getInstance() {
        return instance;
    }

    /**
     * Starts myTracker from the "MyTracker" overrides: appId, and debug as the text "true" or "false".
     */
    void setup(Context context, Bundle settings) {
        appId = settings.getString("appId");
        // Any debug value other than the exact text "true", including none, turns debug mode off.
        MyTracker.setDebugMode("true".equals(settings.getString("debug")));
        MyTracker.initTracker(appId, context);
    }

    String getAppId() {
        // Null until setup runs; checkIntegration then sends a null id.
        return appId;
    }

    public void trackEvent(String name, Map<String, String> params) {
        MyTracker.trackEvent(name, params);
    }

    public void setBufferingPeriod(int seconds) {
        MyTracker.setBufferingPeriod(seconds);
    }

    public void setLaunchTimeout(int seconds) {
        MyTracker.setLaunchTimeout(seconds);
    }

    public void flush() {
        MyTracker.flush();
    }

    /**
     * The lookup may block, so it runs on a thread of its own, and the consumer hears from there.
     */
    public void getInstanceId(Context context, Consumer<String> consumer) {
        new Thread(() -> consumer.accept(MyTracker.getInstanceId(context))).start();
    }
}
