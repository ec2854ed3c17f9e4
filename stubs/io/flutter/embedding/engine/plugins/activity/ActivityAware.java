// Stand-in for the Flutter engine's interface of plug-ins that use the host activity.
package io.flutter.embedding.engine.plugins.activity;

/**
 * Flutter's interface also has the config-change detach and reattach callbacks.
 */
public interface ActivityAware {
    void onAttachedToActivity(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
