// Stand-in for the Flutter engine's decoded method call.
package io.flutter.plugin.common;

/**
 * Flutter's MethodCall also offers argument(key) and hasArgument(key); this stub does not.
 */
public final class MethodCall {
    public final String method;
    /**
     * As the standard codec gives them: null, Boolean, Integer, Long, Double, String, ArrayList, HashMap.
     */
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
