// Stand-in for the UMeng common SDK's UMConfigure: preInit keeps the key and channel without
// reporting; init starts the SDK only after the privacy grant and with an app key, taken from the
// manifest meta-data "UMENG_APPKEY" (channel "UMENG_CHANNEL") when none is passed, as the SDK does;
// a withdrawn grant stops it.
package com.umeng.commonsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean policyGranted = false;
    private static boolean initialized = false;
    private static String appKey = null;
    private static String channel = null;

    public static void preInit(Context context, String key, String channelId) {
        appKey = key != null ? key : meta(context, "UMENG_APPKEY");
        channel = channelId != null ? channelId : meta(context, "UMENG_CHANNEL");
    }

    public static void submitPolicyGrantResult(Context context, boolean granted) {
        policyGranted = granted;
        initialized = initialized && granted;
    }

    public static void init(Context context, String key, String channelId, int deviceType, String pushSecret) {
        preInit(context, key, channelId);
        initialized = policyGranted && appKey != null && !appKey.isEmpty();
    }

    /** True once init ran with the grant and a key. */
    public static boolean getInitStatus() {
        return initialized;
    }

    private static String meta(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            return data == null ? null : data.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
