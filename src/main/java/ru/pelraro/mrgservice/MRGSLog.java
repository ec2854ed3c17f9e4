/*
 * Gives the SDK's classes three levels of logging and a trace of which method ran.
 */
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
     * Logs the name of the method that called it.
     */
    public static void function() {
        // Index 0 is function itself and index 1 its caller; this holds only while function is
        // called directly, not through another helper.
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.v(TAG, caller.getClassName() + "." + caller.getMethodName());
    }
}
