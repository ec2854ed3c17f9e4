/*
 * Static access to the app's private preferences file "mrgs.settings", plus a clock in seconds and
 * AES encryption helpers. Every call looks the file up again through MRGService.getAppContext, so
 * that context must exist before any read or write. Writes use apply, which updates the in-memory
 * values at once and writes to disk later, so a get right after a put already sees the new value.
 */
package ru.pelraro.mrgservice;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK's settings, kept in one preferences file of the app.
 */
public class SettingsStorage {

    private static SharedPreferences preferences() {
        return MRGService.getAppContext().getSharedPreferences("mrgs.settings", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defaultValue) {
        return preferences().getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defaultValue) {
        return preferences().getLong(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        preferences().edit().putLong(key, value).apply();
    }

    /**
     * The current time in whole seconds since 1970.
     */
    public static int getUnixTime() {
        // Integer division drops the milliseconds before the cast to int; for example,
        // 1700000000999 ms becomes 1700000000 s.
        return (int) (System.currentTimeMillis() / 1000);
    }

    public static byte[] encrypt(byte[] data, byte[] key) {
        return crypt(Cipher.ENCRYPT_MODE, data, key);
    }

    /**
     * Returns null when the data was not encrypted with this key.
     */
    public static byte[] decrypt(byte[] data, byte[] key) {
        return crypt(Cipher.DECRYPT_MODE, data, key);
    }

    // AES with the SHA-256 digest of the key text as its key.
    private static byte[] crypt(int mode, byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // Hashing turns a key of any length into 32 bytes, so the cipher always runs as
            // AES-256, and the same key text always gives the same cipher key.
            cipher.init(mode, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key), "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            // Every security failure, such as an unknown algorithm or bad padding on decrypt, is
            // logged and becomes null, so callers of both encrypt and decrypt must check for null.
            MRGSLog.error("SettingsStorage crypt failed: " + e);
            return null;
        }
    }
}
