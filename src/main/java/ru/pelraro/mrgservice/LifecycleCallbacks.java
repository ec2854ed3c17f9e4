/*
 * Declares what MRGService needs from a module: a name and version for its log line, and one
 * initialize call at start. It also declares activity callbacks, of which MRGService's lifecycle
 * listener calls onResume on each start and onPause on each stop.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.os.Bundle;

/**
 * A module of the SDK: MRGService initializes each one and hands it the activity lifecycle.
 */
public interface LifecycleCallbacks {
    String getModuleName();

    /**
     * Returns whether the module is ready. preferences are the options given to MRGService,
     * runtimePreferences its per-integration overrides.
     */
    boolean initialize(MRGService mrgService, Bundle preferences, Bundle runtimePreferences);

    String getVersionString();

    void onCreate(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onDestroy(Activity activity);
}
