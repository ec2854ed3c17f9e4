package ru.pelraro.mrgservice;

import android.util.Log;

/**
 * The SDK's log: every line goes to android.util.Log under one tag.
 */
public class MRGSLog {
    private static final String TAG = "MRGS";

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void vp(String message) {
        Log.v(TAG, message);
    }

    /**
     * Logs the name of the method that called it, e.g. "MRGSFirebaseAnalytics.sendEvent".
     */
    public static void function() {
        for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
            String className = frame.getClassName();
            if (!className.equals(Thread.class.getName()) && !className.equals(MRGSLog.class.getName())) {
                String method = frame.getMethodName();
                // Instrumenting tools may prefix the method name; the part after the last '$' is its own.
                Log.v(TAG, className.substring(className.lastIndexOf('.') + 1) + "."
                        + method.substring(method.lastIndexOf('$') + 1));
                return;
            }
        }
    }
}
