// Stand-in for the myTracker SDK (served by no registry here): events are buffered and logged,
// and a flush logs the buffered events and empties the buffer. Nothing leaves the device.
package com.my.tracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MyTracker {
    private static final String TAG = "MyTracker";
    private static final List<String> buffer = new ArrayList<>();
    private static boolean debugMode;
    private static String sdkKey;
    private static int bufferingPeriod;
    private static int launchTimeout;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void initTracker(String key, Context context) {
        sdkKey = key;
        Log.i(TAG, "initTracker with key '" + sdkKey + "', debug " + debugMode);
    }

    public static synchronized void trackEvent(String name, Map<String, String> params) {
        String event = name + " " + params;
        buffer.add(event);
        Log.i(TAG, "trackEvent " + event);
    }

    /**
     * Only logs the events and clears the buffer, unlike myTracker, which sends buffered events to
     * its servers.
     */
    public static synchronized void flush() {
        Log.i(TAG, "flush " + buffer.size() + " events: " + buffer);
        buffer.clear();
    }

    public static void setBufferingPeriod(int seconds) {
        bufferingPeriod = seconds;
        Log.i(TAG, "bufferingPeriod " + bufferingPeriod + " s");
    }

    public static void setLaunchTimeout(int seconds) {
        launchTimeout = seconds;
        Log.i(TAG, "launchTimeout " + launchTimeout + " s");
    }

    /**
     * The id of this install: made on the first call and kept.
     */
    public static synchronized String getInstanceId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("mytracker", Context.MODE_PRIVATE);
        String id = preferences.getString("instanceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("instanceId", id).apply();
        }
        return id;
    }
}
