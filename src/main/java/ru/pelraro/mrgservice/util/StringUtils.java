/*
 * Provides null-safe emptiness checks and a capitalizer that uppercases the first character and
 * lowercases the rest, so "hELLO" becomes "Hello". Null and empty strings are returned unchanged.
 */
package ru.pelraro.mrgservice.util;

public class StringUtils {
    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isEmpty(CharSequence s) {
        return (s == null || s.length() == 0);
    }

    public static String capitalize(String string) {
        return isNotEmpty(string)
                ? String.valueOf(string.charAt(0)).toUpperCase() +
                String.valueOf(string.subSequence(1, string.length())).toLowerCase()
                : string;
    }
}
