// Stand-in for React Native's WritableNativeArray: a plain Java list, as React Native's own
// JavaOnlyArray is.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class WritableNativeArray implements WritableArray {
    final List<Object> list = new ArrayList<>();

    @Override public int size() { return list.size(); }
    @Override public boolean isNull(int index) { return list.get(index) == null; }
    @Override public boolean getBoolean(int index) { return (Boolean) list.get(index); }
    @Override public double getDouble(int index) { return ((Number) list.get(index)).doubleValue(); }
    @Override public int getInt(int index) { return ((Number) list.get(index)).intValue(); }
    @Override public String getString(int index) { return (String) list.get(index); }
    @Override public ReadableMap getMap(int index) { return (ReadableMap) list.get(index); }
    @Override public ReadableArray getArray(int index) { return (ReadableArray) list.get(index); }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> out = new ArrayList<>();
        for (Object o : list) {
            // Numbers keep the boxed type they were pushed with, so pushInt gives back an Integer;
            // React Native's native array hands every number back as a Double.
            out.add(toJava(o));
        }
        return out;
    }

    static Object toJava(Object value) {
        if (value instanceof ReadableMap) return ((ReadableMap) value).toHashMap();
        if (value instanceof ReadableArray) return ((ReadableArray) value).toArrayList();
        return value;
    }

    @Override public void pushNull() { list.add(null); }
    @Override public void pushBoolean(boolean value) { list.add(value); }
    @Override public void pushDouble(double value) { list.add(value); }
    @Override public void pushInt(int value) { list.add(value); }
    @Override public void pushString(String value) { list.add(value); }
    @Override public void pushMap(ReadableMap value) { list.add(value); }
    @Override public void pushArray(ReadableArray value) { list.add(value); }

    @Override public boolean equals(Object o) { return o instanceof WritableNativeArray && ((WritableNativeArray) o).list.equals(list); }
    @Override public int hashCode() { return list.hashCode(); }
    @Override public String toString() { return list.toString(); }
}
