// Stand-in for the AMap SDK's MapsInitializer: keeps the privacy consent and display flags and
// the application context that the AMap stand-ins read. Initialising before both flags fails,
// as the SDK does.
package com.amap.api.maps;

import android.content.Context;
import android.os.RemoteException;

public final class MapsInitializer {
    private static boolean privacyAgreed = false;
    private static boolean privacyShown = false;
    private static Context context = null;

    public static void updatePrivacyAgree(Context ctx, boolean agree) {
        privacyAgreed = agree;
    }

    public static void updatePrivacyShow(Context ctx, boolean isContains, boolean isShow) {
        privacyShown = isContains && isShow;
    }

    public static void initialize(Context ctx) throws RemoteException {
        if (!privacyAgreed || !privacyShown) {
            throw new IllegalStateException("AMap SDK: privacy policy not shown and agreed before initialize");
        }
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /** The context given to initialize, or null before it. */
    public static Context getContext() {
        return context;
    }
}
