/*
 * Synchronous React Native storage bridge over ZJUserStorage that keeps every value as a string.
 * setMultItem and setMultItemList add a type prefix to each value, and getMultItem strips that
 * prefix to rebuild an int, double, boolean, map or array. getItem and setItem pass raw strings
 * through unchanged. getConstants exports the same prefixes so script code can write or read
 * prefixed strings itself. Every React method is blocking-synchronous, so each call holds the
 * JavaScript thread until storage returns.
 */
package com.brirodor.Engine.API;

import androidx.annotation.Nullable;

import com.rallalia.ZJBaseUtils.UserStorage.ZJUserStorage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.brirodor.Engine.Tool.RNTool;
import com.brirodor.Engine.XLXEngineData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XLXStorage extends XLXEBaseModule {
    /**
     * Each _Value constant is the prefix put in front of stored text, and its paired constant is
     * the name under which getConstants exports that prefix.
     */
    private static final String kRnStorageInt_Value = "__rn_storage_int__";
    private static final String kRnStorageInt = "kRnStorageInt";
    private static final String kRnStorageFloat_Value = "__rn_storage_float__";
    private static final String kRnStorageFloat = "kRnStorageFloat";
    private static final String kRnStorageBool_Value = "__rn_storage_bool__";
    private static final String kRnStorageBool = "kRnStorageBool";
    private static final String kRnStorageObject_Value = "__rn_storage_object__";
    private static final String kRnStorageObject = "kRnStorageObject";
    private static final String kRnStorageArray_Value = "__rn_storage_array__";
    private static final String kRnStorageArray = "kRnStorageArray";

    private void saveItem(String key, Object data) {
        if (key == null) {
            return;
        }
        // A null value is passed on as a null string rather than removing the key.
        if (data == null) {
            ZJUserStorage.getInstance().putString(key, null);
            return;
        }
        String value;
        // ArrayList and HashMap are the types produced by ReadableArray.toArrayList and
        // ReadableMap.toHashMap, so nested JS arrays and objects are stored as prefixed JSON text.
        if (data instanceof ArrayList) {
            value = XLXStorage.kRnStorageArray_Value + new JSONArray((ArrayList<?>) data).toString();
        }
        else if (data instanceof HashMap) {
            value = XLXStorage.kRnStorageObject_Value + new JSONObject((HashMap<?, ?>) data).toString();
        }
        else if (data instanceof Double || data instanceof Float) {
            // Numbers from a React map or array arrive as Double, so 5 from JavaScript is stored
            // as the float prefix followed by "5.0"; the int branch is taken only for Integer or
            // Long values.
            value = XLXStorage.kRnStorageFloat_Value + String.valueOf(data);
        }
        else if (data instanceof Integer || data instanceof Long) {
            value = XLXStorage.kRnStorageInt_Value + String.valueOf(data);
        }
        else if (data instanceof Boolean) {
            value = XLXStorage.kRnStorageBool_Value + String.valueOf(data);
        }
        else {
            // Strings and any other type are stored without a prefix, so they are read back as
            // plain strings.
            value = String.valueOf(data);
        }
        ZJUserStorage.getInstance().putString(key, value);
    }

    // ============================
    // === ReactContextBaseJavaModule
    // ============================

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put(XLXStorage.kRnStorageInt, XLXStorage.kRnStorageInt_Value);
        constants.put(XLXStorage.kRnStorageFloat, XLXStorage.kRnStorageFloat_Value);
        constants.put(XLXStorage.kRnStorageBool, XLXStorage.kRnStorageBool_Value);
        constants.put(XLXStorage.kRnStorageObject, XLXStorage.kRnStorageObject_Value);
        constants.put(XLXStorage.kRnStorageArray, XLXStorage.kRnStorageArray_Value);
        return constants;
    }

    @ReactMethod(isBlockingSynchronousMethod=true)
    public String getItem(String key) {
        return ZJUserStorage.getInstance().getString(key);
    }

    @ReactMethod(isBlockingSynchronousMethod=true)
    public WritableMap getMultItem(ReadableArray keys) {
        WritableMap map = Arguments.createMap();
        for (Object key : keys.toArrayList()) {
            String keyStr = String.valueOf(key);
            String value = ZJUserStorage.getInstance().getString(keyStr);
            if (value == null) {
                map.putNull(keyStr);
            }
            else if (value.startsWith(XLXStorage.kRnStorageInt_Value)) {
                // replaceFirst treats the prefix as a regex, which here matches literally because
                // the prefixes hold only letters and underscores; the remaining text must parse as
                // an int, e.g. "__rn_storage_int__7" gives 7.
                int num = Integer.valueOf(value.replaceFirst(XLXStorage.kRnStorageInt_Value, ""));
                map.putInt(keyStr, num);
            }
            else if (value.startsWith(XLXStorage.kRnStorageFloat_Value)) {
                Double num = Double.valueOf(value.replaceFirst(XLXStorage.kRnStorageFloat_Value, ""));
                map.putDouble(keyStr, num);
            }
            else if (value.startsWith(XLXStorage.kRnStorageBool_Value)) {
                // Boolean.valueOf gives true only for "true" in any letter case; any other
                // remainder gives false.
                boolean num = Boolean.valueOf(value.replaceFirst(XLXStorage.kRnStorageBool_Value, ""));
                map.putBoolean(keyStr, num);
            }
            else if (value.startsWith(XLXStorage.kRnStorageObject_Value)) {
                String json = value.replaceFirst(XLXStorage.kRnStorageObject_Value, "");
                try
                {
                    JSONObject data = new JSONObject(json);
                    map.putMap(keyStr, RNTool.convertJsonObject(data));
                } catch (JSONException e) {
                    e.printStackTrace();
                    map.putMap(keyStr, Arguments.createMap());
                }
            }
            else if (value.startsWith(XLXStorage.kRnStorageArray_Value)) {
                String json = value.replaceFirst(XLXStorage.kRnStorageArray_Value, "");
                try
                {
                    JSONArray data = new JSONArray(json);
                    map.putArray(keyStr, RNTool.convertJsonArray(data));
                } catch (JSONException e) {
                    e.printStackTrace();
                    map.putArray(keyStr, Arguments.createArray());
                }
            }
            else {
                // Values without a known prefix, including those written by setItem, come back as
                // the raw string.
                map.putString(keyStr, value);
            }
        }
        return map;
    }

    @ReactMethod(isBlockingSynchronousMethod=true)
    public boolean removeItem(String key) {
        // Returns the result from ZJUserStorage.remove unchanged.
        return ZJUserStorage.getInstance().remove(key);
    }

    @ReactMethod(isBlockingSynchronousMethod=true)
    public boolean removeMagicKey(String key, int type) {
        return ZJUserStorage.getInstance().removeKeysMatching(key, type);
    }

    @ReactMethod(isBlockingSynchronousMethod=true)
    public boolean saveIMEI() {
        // Backs up through the engine's current activity and returns true whatever the backup
        // does.
        ZJUserStorage.getInstance().backupImeiToExternal(XLXEngineData.getInstance().getCurrentActivity());
        return true;
    }

    @ReactMethod(isBlockingSynchronousMethod=true)
    public boolean setItem(String key, String value) {
        // Stores the value as given with no type prefix, so getMultItem decodes it only if the
        // text already starts with one of the prefixes.
        return ZJUserStorage.getInstance().putString(key, value);
    }

    @ReactMethod(isBlockingSynchronousMethod=true)
    public boolean setMultItem(ReadableMap map) {
        // Each entry goes through saveItem to get its type prefix; the method returns true for
        // every input.
        HashMap<String, Object> data = map.toHashMap();
        for (String key: data.keySet()) {
            this.saveItem(key, data.get(key));
        }
        return true;
    }

    @ReactMethod(isBlockingSynchronousMethod=true)
    public boolean setMultItemList(ReadableArray list) {
        // Each item must be an array of at least two elements, [key, value], and anything else is
        // skipped silently; e.g. [["a",1],["b"]] saves only "a", and elements after the second are
        // ignored.
        for (Object item : list.toArrayList()) {
            if (!(item instanceof ArrayList)) {
                continue;
            }
            ArrayList<Object> arr = (ArrayList<Object>) item;
            if (arr.size() < 2) {
                continue;
            }
            this.saveItem(arr.get(0).toString(), arr.get(1));
        }
        return true;
    }
}
