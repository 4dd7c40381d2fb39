/*
 * Static helpers for the React Native bridge: a reflective lookup of public static int fields,
 * recursive conversion of org.json values into React Native writable maps and arrays, and reading
 * the app label or manifest meta-data. The two converters call each other for nested values. They
 * first wrap plain HashMap and ArrayList values in JSON, so mixed Java and JSON trees convert in
 * one pass. The lookups return a default, 0 or an empty string, on the failures they catch.
 */
package com.brirodor.Engine.Tool;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.brirodor.MainApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RNTool {

    /**
     * Returns 0 for null arguments and for any reflective failure, such as a missing, non-public
     * or non-static field (getInt(null) needs a static one), so 0 cannot be told apart from a
     * field that really holds 0.
     */
    public static int getStaticIntField(String fieldName, Class<?> targetClass){

        int retInt = 0;
        if( fieldName == null || targetClass == null )

            return retInt;

        try{

            Field field = targetClass.getField(fieldName);
            retInt=field.getInt(null);
        }
        catch(Exception e){
            // missing or inaccessible field: fall back to 0
        }

        return retInt;
    }


    /**
     * Types are tested in order, and anything unmatched becomes its toString(): a Long such as
     * 5000000000 becomes the string "5000000000", and JSONObject.NULL becomes the string "null".
     * Nested JSON recurses, while ReadableMap and ReadableArray values are pushed as they are. A
     * JSONException from get is thrown to the caller.
     */
    public static WritableArray convertJsonArray(JSONArray jsonArray) throws JSONException {
        WritableArray writableArray = new WritableNativeArray();
        for (int i = 0; i < jsonArray.length(); i++) {

            Object value = jsonArray.get(i);
            if (value instanceof JSONObject) {

                writableArray.pushMap(convertJsonObject((JSONObject) value));
            }
            else if (value instanceof JSONArray) {

                writableArray.pushArray(convertJsonArray((JSONArray) value));
            }
            else if (value instanceof Boolean) {

                writableArray.pushBoolean((Boolean) value);
            }
            else if (value instanceof Integer) {

                writableArray.pushInt((Integer) value);
            }
            else if (value instanceof Double) {

                writableArray.pushDouble((Double) value);
            }
            else if (value instanceof String) {

                writableArray.pushString((String) value);
            }
            else if (value instanceof ReadableMap) {

                writableArray.pushMap((ReadableMap) value);
            }
            else if (value instanceof ReadableArray) {

                writableArray.pushArray((ReadableArray) value);
            }
            else if (value instanceof HashMap) {

                writableArray.pushMap(convertJsonObject(new JSONObject((HashMap)value)));
            }
            else if (value instanceof ArrayList) {

                writableArray.pushArray(convertJsonArray(new JSONArray((ArrayList)value)));
            }
            else {

                writableArray.pushString(value.toString());
            }
        }
        return writableArray;
    }

    /**
     * A null object yields an empty map, and values are handled as in convertJsonArray. If a
     * nested array conversion throws, iteration stops: keys converted so far stay and an error
     * entry with the exception message is added.
     */
    public static WritableMap convertJsonObject(JSONObject jsonObject) {

        WritableMap writableMap = new WritableNativeMap();
        if (jsonObject == null) {

            return writableMap;
        }

        try {
            Iterator iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                Object value = jsonObject.get(key);
                if (value instanceof JSONObject) {

                    writableMap.putMap(key, convertJsonObject((JSONObject) value));
                }
                else if (value instanceof JSONArray) {

                    writableMap.putArray(key, convertJsonArray((JSONArray) value));
                }
                else if (value instanceof Boolean) {

                    writableMap.putBoolean(key, (Boolean) value);
                }
                else if (value instanceof Integer) {

                    writableMap.putInt(key, (Integer) value);
                }
                else if (value instanceof Double) {

                    writableMap.putDouble(key, (Double) value);
                }
                else if (value instanceof String) {

                    writableMap.putString(key, (String) value);
                }
                else if (value instanceof ReadableMap) {

                    writableMap.putMap(key, (ReadableMap) value);
                }
                else if (value instanceof ReadableArray) {

                    writableMap.putArray(key, (ReadableArray) value);
                }
                else if (value instanceof HashMap) {

                    writableMap.putMap(key, convertJsonObject(new JSONObject((HashMap)value)));
                }
                else if (value instanceof ArrayList) {

                    writableMap.putArray(key, convertJsonArray(new JSONArray((ArrayList)value)));
                }
                else {

                    writableMap.putString(key, value.toString());
                }
            }
        }
        catch (JSONException e) {
            writableMap.putString("error", "Failed to convert JSONObject to WriteableMap: " + e.getMessage());
        }
        return writableMap;
    }

    /**
     * Returns an empty string for null arguments, an unknown package or a key absent from the
     * meta-data. Bundle.getString also returns null for a non-string entry such as an integer, so
     * that gives an empty string too. The key appNickName instead returns the app label resolved
     * from labelRes through ctx's resources.
     */
    public static String getAppMetaData(Context ctx, String key) {

        if (ctx == null || key == null) {

            return "";
        }

        try {
            // The package manager comes from MainApplication, but the package name comes from ctx.
            PackageManager packageManager = MainApplication.getInstance().getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);

            if ("appNickName".equals(key)) {

                int resId = applicationInfo.labelRes;
                Resources resources = ctx.getResources();
                return resources.getString(resId);
            }

            String resultData = applicationInfo.metaData.getString(key);
            if (resultData != null) {

                return resultData;
            }
        }
        catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }

        return "";
    }
}
