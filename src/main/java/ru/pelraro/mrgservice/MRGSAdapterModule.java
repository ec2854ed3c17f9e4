/*
 * Gives the four activity lifecycle hooks empty bodies, so a subclass overrides only the ones it
 * needs.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;

public abstract class MRGSAdapterModule implements LifecycleCallbacks {

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }
}
