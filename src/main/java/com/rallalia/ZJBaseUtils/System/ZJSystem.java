package com.rallalia.ZJBaseUtils.System;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * App and device facts: names, manifest meta-data, processes, Wi-Fi and notification settings.
 */
public class ZJSystem {

    /** The meta-data value under this key in the application's manifest entry, or null. */
    private static Object getMeta(Context context, String key) {
        try {
            // Without GET_META_DATA the returned info carries no metaData bundle.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Null when the application entry declares no meta-data at all.
            return metaData == null ? null : metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            // Cannot occur for the app's own package; still treated as a missing key.
            return null;
        }
    }

    /** The value as text (a number too), or null when the key is missing. */
    public static String getMetaData(Context context, String key) {
        Object value = getMeta(context, key);
        // An Integer entry comes back as its digits, e.g. 42 gives "42".
        return value == null ? null : String.valueOf(value);
    }

    /**
     * Same as getMetaData.
     */
    public static String getMetaDataValue(Context context, String key) {
        return getMetaData(context, key);
    }

    /** The value as text (a number too), or "" when the key is missing. */
    public static String getMetaDataString(Context context, String key) {
        String value = getMetaData(context, key);
        return value == null ? "" : value;
    }

    /** The value when it is a string, else "". */
    public static String getMetaString(Context context, String key) {
        Object value = getMeta(context, key);
        return value instanceof String ? (String) value : "";
    }

    /** The value when it is a number, else 0. */
    public static int getMetaInt(Context context, String key) {
        Object value = getMeta(context, key);
        // Only an Integer counts; a float or string entry, even "42", gives 0.
        return value instanceof Integer ? (Integer) value : 0;
    }

    /**
     * Same as getMetaInt.
     */
    public static int getMetaDataInt(Context context, String key) {
        return getMetaInt(context, key);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The app id is the package name.
     */
    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    /** The application's label. */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Same as getAppName.
     */
    public static String getAppNickName(Context context) {
        return getAppName(context);
    }

    /**
     * The name of the running process with this pid; "" when the system lists none or does not
     * list this one.
     */
    public static String getCurrentProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return "";
    }

    /** The process that the manifest gives the application: its package name by default. */
    public static String getMainProcessName(Context context) {
        String processName = context.getApplicationInfo().processName;
        // The manifest's process name when set, otherwise the package name.
        return processName != null ? processName : context.getPackageName();
    }

    /** The SSID of the connected Wi-Fi without its quotes; "<unknown ssid>" when none is known. */
    public static String getWifiSsid(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ssid = manager == null || manager.getConnectionInfo() == null ? null : manager.getConnectionInfo().getSSID();
        if (ssid == null) {
            return WifiManager.UNKNOWN_SSID;
        }
        // The system quotes names it can read as UTF-8; "\"Home\"" gives "Home". The length check
        // keeps a lone quote as it is.
        return ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"") ? ssid.substring(1, ssid.length() - 1) : ssid;
    }

    public static void setScreenKeepOn(Activity activity, boolean keepOn) {
        if (activity == null) {
            return;
        }
        // Window flags are changed on the UI thread, so any thread may call this.
        activity.runOnUiThread(() -> {
            if (keepOn) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    public static void openNotificationSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        // Needed when the context is not an activity, e.g. the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isNotificationEnabled(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // False when the service is not available.
        return manager != null && manager.areNotificationsEnabled();
    }
}
