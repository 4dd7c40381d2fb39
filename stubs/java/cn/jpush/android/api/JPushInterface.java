// Stand-in for JPush's JPushInterface: the registration ID (kept once JPushUPSManager has
// registered), and the alias and tags of this device, kept as the JPush server keeps them; every
// result goes, as the SDK sends it, to the app's JPushMessageService.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jpush.android.service.JPushMessageService;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
    private static boolean debugMode;
    private static boolean permissionRequested;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** "" until registered. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString("registrationId", "");
    }

    /** The system shows its notification prompt; here the request is only recorded. */
    public static void requestPermission(Context context) {
        permissionRequested = true;
    }

    /**
     * Always reports success (error code 0); the real server call can fail with a non-zero code.
     */
    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString("alias", alias).apply();
        JPushMessageService.deliver(context, "onAliasOperatorResult", new JPushMessage(0, sequence, alias, null));
    }

    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove("alias").apply();
        JPushMessageService.deliver(context, "onAliasOperatorResult", new JPushMessage(0, sequence, null, null));
    }

    public static void getAlias(Context context, int sequence) {
        String alias = prefs(context).getString("alias", null);
        JPushMessageService.deliver(context, "onAliasOperatorResult", new JPushMessage(0, sequence, alias, null));
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        prefs(context).edit().putStringSet("tags", new HashSet<>(tags)).apply();
        JPushMessageService.deliver(context, "onTagOperatorResult", new JPushMessage(0, sequence, null, new HashSet<>(tags)));
    }
}
