// Stand-in for React Native's Arguments: builds the plain Java maps and arrays, from native
// values or from the JSON that JS sends.
package com.facebook.react.bridge;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }

    public static WritableNativeMap makeNativeMap(Map<String, Object> objects) {
        WritableNativeMap map = new WritableNativeMap();
        if (objects != null) {
            for (Map.Entry<String, Object> e : objects.entrySet()) {
                put(map, e.getKey(), e.getValue());
            }
        }
        return map;
    }

    /** A JSON value as JS hands it over: objects and arrays become maps and arrays. */
    static Object fromJson(Object json) {
        if (json == null || json == JSONObject.NULL) return null;
        if (json instanceof JSONObject) {
            WritableNativeMap map = new WritableNativeMap();
            JSONObject o = (JSONObject) json;
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String key = it.next();
                put(map, key, fromJson(o.opt(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            WritableNativeArray array = new WritableNativeArray();
            JSONArray a = (JSONArray) json;
            for (int i = 0; i < a.length(); i++) {
                push(array, fromJson(a.opt(i)));
            }
            return array;
        }
        if (json instanceof Number) return ((Number) json).doubleValue();
        return json;
    }

    /**
     * A value of any other type is stored as its toString() text, where React Native's conversion
     * throws an IllegalArgumentException for a type it cannot convert, so a Java array also
     * becomes text here rather than an array.
     */
    private static void put(WritableMap map, String key, Object value) {
        if (value == null) map.putNull(key);
        else if (value instanceof Boolean) map.putBoolean(key, (Boolean) value);
        else if (value instanceof Number) map.putDouble(key, ((Number) value).doubleValue());
        else if (value instanceof ReadableMap) map.putMap(key, (ReadableMap) value);
        else if (value instanceof ReadableArray) map.putArray(key, (ReadableArray) value);
        else if (value instanceof Map) map.putMap(key, makeNativeMap((Map<String, Object>) value));
        else if (value instanceof Collection) map.putArray(key, makeArray((Collection<?>) value));
        else map.putString(key, value.toString());
    }

    private static void push(WritableArray array, Object value) {
        if (value == null) array.pushNull();
        else if (value instanceof Boolean) array.pushBoolean((Boolean) value);
        else if (value instanceof Number) array.pushDouble(((Number) value).doubleValue());
        else if (value instanceof ReadableMap) array.pushMap((ReadableMap) value);
        else if (value instanceof ReadableArray) array.pushArray((ReadableArray) value);
        else if (value instanceof Map) array.pushMap(makeNativeMap((Map<String, Object>) value));
        else if (value instanceof Collection) array.pushArray(makeArray((Collection<?>) value));
        else array.pushString(value.toString());
    }

    private static WritableArray makeArray(Collection<?> values) {
        WritableArray array = new WritableNativeArray();
        for (Object v : values) {
            push(array, v);
        }
        return array;
    }
}
