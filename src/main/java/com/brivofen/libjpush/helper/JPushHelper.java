package com.brivofen.libjpush.helper;

import android.content.Context;
import android.content.Intent;

import com.brivofen.libjpush.JPushModule;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Set;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

/**
 * Turns JPush results into JS events, and keeps what is still to be sent to JPush: the alias and
 * the tags (null when nothing is pending) and whether JPush is connected.
 */
public class JPushHelper {

    public static String alias = null;
    public static Set<String> tags = null;
    public static boolean isConnected = false;

    /** Emits the event to JS through the module's React context; without one it is dropped. */
    public static void sendEvent(String eventName, WritableMap params) {
        // Events sent before JPushModule's constructor has run are lost, not queued.
        if (JPushModule.reactContext == null)
            return;
        JPushModule.reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }

    /** type 1: tags, 2: tag check, 3: alias. */
    public static WritableMap convertJPushMessageToMap(int type, JPushMessage message) {
        WritableMap map = Arguments.createMap();
        // Every type carries code and sequence, so JS can pair a result with the request that
        // caused it.
        map.putInt("code", message.getErrorCode());
        map.putInt("sequence", message.getSequence());
        // Type 2 and any other type get only code and sequence.
        if (type == 1) {
            WritableArray array = Arguments.createArray();
            // A null tag set gives an empty array, so "tags" is always present for type 1.
            if (message.getTags() != null) {
                for (String tag : message.getTags()) {
                    array.pushString(tag);
                }
            }
            map.putArray("tags", array);
        } else if (type == 3) {
            map.putString("alias", message.getAlias());
        }
        return map;
    }

    public static WritableMap convertCustomMessage(CustomMessage message) {
        WritableMap map = Arguments.createMap();
        // The message body goes under "content", the same key that notifications use.
        map.putString("messageID", message.messageId);
        map.putString("title", message.title);
        map.putString("content", message.message);
        map.putMap("extras", convertExtras(message.extra));
        return map;
    }

    public static WritableMap convertNotificationToMap(String eventType, NotificationMessage message) {
        WritableMap map = Arguments.createMap();
        map.putString("notificationEventType", eventType);
        map.putString("messageID", message.msgId);
        map.putString("title", message.notificationTitle);
        map.putString("content", message.notificationContent);
        map.putMap("extras", convertExtras(message.notificationExtras));
        return map;
    }

    /** The extras' JSON object as a map of strings; empty when there is none or it is no object. */
    private static WritableMap convertExtras(String extras) {
        WritableMap map = Arguments.createMap();
        // Null or empty extras give an empty map, not a parse error.
        if (extras == null || extras.isEmpty())
            return map;
        try {
            JSONObject json = new JSONObject(extras);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // optString turns every value into a string, e.g. 3 becomes "3" and a nested
                // object becomes its JSON text. JS gets only strings.
                map.putString(key, json.optString(key));
            }
        } catch (JSONException e) {
            // Text that is not a JSON object fails in the constructor, so the map stays empty.
            e.printStackTrace();
        }
        return map;
    }

    /** Brings the app's launch activity to the front. */
    public static void launchApp(Context context) {
        // Null when the package has no launcher activity; then nothing is started.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null)
            return;
        // NEW_TASK is needed when the context is not an Activity, e.g. a receiver. CLEAR_TOP with
        // SINGLE_TOP reuses the launch activity already in the task instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
