// Stand-in for OPPO's HeytapPushManager: registers the app with its key and secret and makes the
// registerID from the key, the package name and the device's ANDROID_ID, which it hands to the
// app's ICallBackResultService on the main thread, as the SDK does; keeps the app's notification
// switch.
package com.heytap.msp.push;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.heytap.msp.push.callback.ICallBackResultService;
import com.heytap.msp.push.callback.ISetAppNotificationCallBackService;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

public class HeytapPushManager {
    /** The SDK's code for a bad app key or secret, or a register before init. */
    private static final int ERROR_APP_KEY = 14;
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static boolean initialized;
    private static String registerId;
    private static boolean notificationPermissionRequested;
    private static boolean appNotificationSwitch = true;

    public static void init(Context ctx, boolean debug) {
        initialized = true;
    }

    /** Push runs on the systems of OPPO and its sister brands. */
    public static boolean isSupportPush(Context ctx) {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        return maker.contains("oppo") || maker.contains("realme") || maker.contains("oneplus");
    }

    /** The system shows its notification prompt; here the request is only recorded. */
    public static void requestNotificationPermission() {
        notificationPermissionRequested = true;
    }

    public static void register(Context ctx, String appKey, String appSecret, ICallBackResultService callback) {
        if (!initialized || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            main.post(() -> callback.onRegister(ERROR_APP_KEY, null));
            return;
        }
        String device = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = "heytap/" + appKey + "/" + ctx.getPackageName() + "/" + device;
        String id = "OPPO_CN_" + UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        main.post(() -> {
            registerId = id;
            callback.onRegister(0, id);
        });
    }

    /** null until registered. */
    public static String getRegisterID() {
        return registerId;
    }

    /** Turns off the app's notification switch in the push system. */
    public static void disableAppNotificationSwitch(ISetAppNotificationCallBackService callback) {
        appNotificationSwitch = false;
        callback.onSetAppNotificationSwitch(0);
    }
}
