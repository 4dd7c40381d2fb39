// Stand-in for Google Maps' MapsInitializer: nothing to load on the JVM; answers SUCCESS (0).
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    /**
     * Always 0 here; the SDK can return a failure code.
     */
    public static synchronized int initialize(Context ctx) {
        return 0;
    }
}
