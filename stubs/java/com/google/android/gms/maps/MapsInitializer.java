// Stand-in for Google Maps' MapsInitializer: keeps the application context; answers SUCCESS (0).
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private static Context context = null;

    public static synchronized int initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        return 0;
    }
}
