/*
 * Converts between org.json and the SDK's containers. Parsing walks the JSONObject tree
 * recursively, turning nested objects and arrays into nested MRGSMap and MRGSList values. Writing
 * goes the other way through JSONObject's map constructor.
 */
package games.my.mrgs.utils;

import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSMap;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON to MRGSMap and back. Objects become MRGSMap, arrays MRGSList, null null, and whole
 * numbers that fit an int Integer.
 */
public final class MRGSJson {

    private MRGSJson() {}

    /**
     * @return null when json is not a JSON object
     */
    public static MRGSMap mapWithString(String json) {
        try {
            // Only a top-level object parses. Input such as "[1]" or malformed text throws
            // JSONException and yields null.
            return (MRGSMap) convert(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    public static String stringWithMap(MRGSMap map) {
        return new JSONObject(map).toString();
    }

    private static Object convert(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            final JSONObject object = (JSONObject) value;
            final MRGSMap map = new MRGSMap();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                final String key = keys.next();
                // Each value is converted recursively, so objects nested at any depth become
                // MRGSMap.
                map.put(key, convert(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            final JSONArray array = (JSONArray) value;
            final MRGSList list = new MRGSList();
            // Array order is preserved, and each element is converted the same way as a map value.
            for (int i = 0; i < array.length(); i++) list.add(convert(array.get(i)));
            return list;
        }
        // A Long is narrowed only if it survives the int round trip. For example, 5L becomes
        // Integer 5, while 3000000000L stays a Long. Doubles are not touched.
        if (value instanceof Long && (Long) value == ((Long) value).intValue()) {
            return ((Long) value).intValue();
        }
        // JSONObject.NULL becomes Java null. Strings, booleans and other numbers pass through
        // unchanged.
        return value == JSONObject.NULL ? null : value;
    }
}
