// Stand-in for React Native's WritableNativeMap: a plain Java map, as React Native's own
// JavaOnlyMap is. A missing key reads as null (objects) or fails (numbers and booleans).
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class WritableNativeMap implements WritableMap {
    final Map<String, Object> map = new LinkedHashMap<>();

    @Override public boolean hasKey(String name) { return map.containsKey(name); }
    @Override public boolean isNull(String name) { return map.get(name) == null; }
    @Override public ReadableType getType(String name) { return ReadableType.of(map.get(name)); }
    @Override public boolean getBoolean(String name) { return (Boolean) map.get(name); }
    @Override public double getDouble(String name) { return ((Number) map.get(name)).doubleValue(); }
    @Override public int getInt(String name) { return ((Number) map.get(name)).intValue(); }
    @Override public String getString(String name) { return (String) map.get(name); }
    @Override public ReadableMap getMap(String name) { return (ReadableMap) map.get(name); }
    @Override public ReadableArray getArray(String name) { return (ReadableArray) map.get(name); }

    @Override
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            // As in the array stub, a value put with putInt stays an Integer here, whereas React
            // Native's native map returns every number as a Double.
            out.put(e.getKey(), WritableNativeArray.toJava(e.getValue()));
        }
        return out;
    }

    @Override public void putNull(String key) { map.put(key, null); }
    @Override public void putBoolean(String key, boolean value) { map.put(key, value); }
    @Override public void putDouble(String key, double value) { map.put(key, value); }
    @Override public void putInt(String key, int value) { map.put(key, value); }
    @Override public void putString(String key, String value) { map.put(key, value); }
    @Override public void putMap(String key, ReadableMap value) { map.put(key, value); }
    @Override public void putArray(String key, ReadableArray value) { map.put(key, value); }

    @Override public boolean equals(Object o) { return o instanceof WritableNativeMap && ((WritableNativeMap) o).map.equals(map); }
    @Override public int hashCode() { return map.hashCode(); }
    @Override public String toString() { return map.toString(); }
}
