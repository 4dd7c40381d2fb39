// Stand-in for the Baidu Map SDK's SDKInitializer: keeps the privacy consent and the application
// context that the other Baidu stand-ins read (assets, files). Initialising before consent fails,
// as the SDK does.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static boolean agreePrivacy = false;
    private static Context context = null;

    public static void setAgreePrivacy(Context ctx, boolean agree) {
        agreePrivacy = agree;
    }

    public static void initialize(Context ctx) {
        if (!agreePrivacy) {
            throw new IllegalStateException("Baidu map SDK: privacy policy not agreed before initialize");
        }
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /** The context given to initialize, or null before it. */
    public static Context getContext() {
        return context;
    }
}
