// Stand-in for JCore's JCollectionAuth: whether the user has allowed the JPush SDKs to run and
// collect device data (allowed unless set otherwise); JPushUPSManager registers only when allowed.
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {
    public static void setAuth(Context context, boolean auth) {
        context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().putBoolean("auth", auth).apply();
    }

    public static boolean isAuth(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE).getBoolean("auth", true);
    }
}
