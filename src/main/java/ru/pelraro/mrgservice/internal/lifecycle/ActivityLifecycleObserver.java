/*
 * Hands out one lazily created, process-wide lifecycle observer, which is always the tracker
 * subclass. It also defines the listener interface that receives activity start and stop events.
 */
package ru.pelraro.mrgservice.internal.lifecycle;

import android.app.Activity;

public abstract class ActivityLifecycleObserver {

    private static ActivityLifecycleObserver instance;

    public static ActivityLifecycleObserver getInstance() {
        if (null == instance) {
            synchronized (ActivityLifecycleObserver.class) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from creating two trackers.
                if (null == instance) {
                    instance = new ActivityLifecycleTracker();
                }
            }
        }
        return instance;
    }

    public interface ActivityListener {
        void onActivityStarted(Activity activity);

        void onActivityStopped(Activity activity);
    }

    public abstract void setListener(ActivityListener listener);
}
