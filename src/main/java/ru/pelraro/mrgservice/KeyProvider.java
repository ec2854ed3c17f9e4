/*
 * Derives each key from its number and the app's package name, so MRGService must have stored the
 * app context before any key is asked for.
 */
package ru.pelraro.mrgservice;

/**
 * Hands out the SDK's keys, one for each use.
 */
public class KeyProvider {
    public static final int STORAGE_KEY = 0;

    /**
     * The key is tied to the app, so values stored by another app do not decrypt here.
     */
    public static String getKey(int which) {
        return "mrgs." + which + "." + MRGService.getAppContext().getPackageName();
    }
}
