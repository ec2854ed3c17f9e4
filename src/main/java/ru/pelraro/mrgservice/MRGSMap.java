/*
 * Adds two readers to HashMap: valueForKey is plain get, and the two-argument get, unlike
 * getOrDefault, also replaces a stored null.
 */
package ru.pelraro.mrgservice;

import java.util.HashMap;

/**
 * The SDK's map of JSON objects, requests and stored values.
 */
public class MRGSMap extends HashMap<Object, Object> {

    public Object valueForKey(Object key) {
        return get(key);
    }

    /**
     * Gives defaultValue when the key is absent or holds null.
     */
    public Object get(Object key, Object defaultValue) {
        Object value = get(key);
        return value == null ? defaultValue : value;
    }
}
