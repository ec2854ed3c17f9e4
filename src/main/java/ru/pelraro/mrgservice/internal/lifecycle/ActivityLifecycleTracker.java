/*
 * Forwards activity start and stop callbacks from an Application to a single listener, and
 * remembers the latest start seen while no listener is set. register hooks into the callbacks, and
 * setListener swaps the listener and replays the remembered start. A listener attached late
 * therefore still learns which activity was started.
 */
package ru.pelraro.mrgservice.internal.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

public class ActivityLifecycleTracker extends ActivityLifecycleObserver {
    private static final String TAG = "ActivityLifecycleTracker";

    /**
     * Replaced as a whole by setListener; setting null stops forwarding and resumes buffering.
     */
    private ActivityListener listener;

    /* activity whose start was reported while no listener was attached yet */
    private Activity pendingActivity;

    private void dispatchStarted(Activity activity) {
        if (null != listener) {
            Log.v(TAG, "onActivityStarted with activity: " + activity);
            listener.onActivityStarted(activity);
        } else {
            Log.v(TAG, "onActivityStarted and the listener is null, activity: " + activity);
            // Only the latest start is kept: if A and then B start before any listener exists,
            // only B is replayed.
            pendingActivity = activity;
        }
    }

    private void sendMissedEvents() {
        if (null != listener && null != pendingActivity) {
            Log.v(TAG, "sendMissedEvents() with activity: " + pendingActivity);
            listener.onActivityStarted(pendingActivity);
            // Cleared after replay, so a later setListener does not report the same start twice.
            pendingActivity = null;
        }
    }

    /**
     * Stops seen before a listener exists are never replayed; a stop clears its pending start.
     */
    private void dispatchStopped(Activity activity) {
        if (null == listener) {
            Log.v(TAG, "onActivityStopped and the listener is null");
            // Compared by reference, so a stop for a different activity leaves the buffered start
            // in place.
            if (pendingActivity == activity) {
                pendingActivity = null;
            }
            return;
        }

        Log.v(TAG, "onActivityStopped with activity: " + activity);
        listener.onActivityStopped(activity);
    }

    public void register(Application application) {
        // Each call registers another callback object, so calling register twice dispatches every
        // event twice.
        application.registerActivityLifecycleCallbacks(new ActivityCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                dispatchStarted(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                dispatchStopped(activity);
            }
        });
    }

    @Override
    public void setListener(ActivityListener listener) {
        this.listener = listener;
        sendMissedEvents();
    }
}
