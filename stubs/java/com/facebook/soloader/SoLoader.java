// Stand-in for SoLoader: React Native's own native libraries do not exist on the JVM, so there is
// nothing for init to load; the app's own libraries load through System.loadLibrary.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    public static void init(Context context, boolean nativeExopackage) {
    }
}
