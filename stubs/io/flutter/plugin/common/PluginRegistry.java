// Stand-in for the Flutter engine's plug-in registry interfaces.
package io.flutter.plugin.common;

import android.content.Intent;

/**
 * Flutter's registry also defines permission and new-intent listeners.
 */
public interface PluginRegistry {
    interface ActivityResultListener {
        /**
         * Returns true when the listener handled the result.
         */
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
