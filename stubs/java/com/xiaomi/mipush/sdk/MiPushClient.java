// Stand-in for Xiaomi's MiPushClient: registers the app and makes its regId from the app id, the
// package name and the device's ANDROID_ID; keeps alias and topics; answers every call as the SDK
// does, through a broadcast to the app's PushMessageReceiver (action
// com.xiaomi.mipush.RECEIVE_MESSAGE).
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

public class MiPushClient {
    static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String KEY_MESSAGE = "key_message";
    static final String KEY_TYPE = "message_type";
    static final int TYPE_REGISTER = 1;
    static final int TYPE_COMMAND = 2;
    /** The SDK's result code for a bad app id or app key. */
    private static final long ERROR_INVALID_PAYLOAD = 70000001L;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mipush", Context.MODE_PRIVATE);
    }

    public static void registerPush(Context context, String appId, String appKey) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            deliver(context, TYPE_REGISTER, "register", ERROR_INVALID_PAYLOAD);
            return;
        }
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = "mipush/" + appId + "/" + context.getPackageName() + "/" + device;
        String regId = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
        prefs(context).edit().putString("regId", regId).apply();
        deliver(context, TYPE_REGISTER, "register", 0, regId);
    }

    /** Null until registered. */
    public static String getRegId(Context context) {
        return prefs(context).getString("regId", null);
    }

    public static void setAlias(Context context, String alias, String category) {
        prefs(context).edit().putString("alias", alias).apply();
        deliver(context, TYPE_COMMAND, "set-alias", 0, alias, category);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        prefs(context).edit().remove("alias").apply();
        deliver(context, TYPE_COMMAND, "unset-alias", 0, alias, category);
    }

    public static void subscribe(Context context, String topic, String category) {
        prefs(context).edit().putBoolean("topic." + topic, true).apply();
        deliver(context, TYPE_COMMAND, "subscribe-topic", 0, topic, category);
    }

    public static void unsubscribe(Context context, String topic, String category) {
        prefs(context).edit().remove("topic." + topic).apply();
        deliver(context, TYPE_COMMAND, "unsubscribe-topic", 0, topic, category);
    }

    /**
     * The result broadcast goes out at once with code 0, with none of the server round trip that
     * Xiaomi's SDK makes. So every call here succeeds unless registerPush gets an empty app id or
     * app key.
     */
    private static void deliver(Context context, int type, String command, long resultCode, String... args) {
        MiPushCommandMessage message = new MiPushCommandMessage(command,
                new ArrayList<>(Arrays.asList(args)), resultCode);
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName())
                .putExtra(KEY_TYPE, type).putExtra(KEY_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
