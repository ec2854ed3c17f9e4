/*
 * Converts JSON text into MRGSMaps: mapWithString parses the outer object, and toMap and toValue
 * walk it recursively, taking keys in the order the keys iterator gives them. Parse errors are
 * logged and turn into null.
 */
package ru.pelraro.mrgservice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MRGSJson {

    /**
     * Reads a JSON object. Nested objects become MRGSMaps, arrays Lists and JSON null null. Returns
     * null for null or unreadable text.
     */
    public static MRGSMap mapWithString(String text) {
        if (text == null) {
            return null;
        }
        try {
            return toMap(new JSONObject(text));
        } catch (JSONException e) {
            MRGSLog.error("MRGSJson cannot read " + text + ": " + e.getMessage());
            return null;
        }
    }

    private static MRGSMap toMap(JSONObject json) throws JSONException {
        MRGSMap map = new MRGSMap();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, toValue(json.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // Elements follow the same rules, so nested arrays become nested Lists.
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        // JSONObject.NULL is a sentinel object, so it is swapped for Java null here; numbers,
        // strings and booleans pass through as org.json produced them.
        return value == JSONObject.NULL ? null : value;
    }
}
