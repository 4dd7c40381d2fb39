// Stand-in for React Native's ReactInstanceManager. React Native's JS engine cannot load on the
// JVM, so this does the runtime's part at start: one ReactApplicationContext, every package's
// modules and view managers created on it (see CatalystInstance), Fresco initialised as React
// Native's image module does. The JS bundle that the runtime would load is kept, not run; the
// host Activity's lifecycle reaches the context's listeners.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public class ReactInstanceManager {
    private final ReactApplicationContext reactContext;
    private final String jsBundleFile;

    public ReactInstanceManager(Context context, List<ReactPackage> packages) {
        this(context, packages, null);
    }

    public ReactInstanceManager(Context context, List<ReactPackage> packages, String jsBundleFile) {
        this.jsBundleFile = jsBundleFile;
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Fresco.initialize(app);
        reactContext = new ReactApplicationContext(app);
        reactContext.initializeWithInstance(new CatalystInstance(reactContext, packages));
    }

    /**
     * This is never null here; React Native's is null until the context is created in the
     * background.
     */
    public ReactApplicationContext getCurrentReactContext() {
        return reactContext;
    }

    public String getJSBundleFile() {
        return jsBundleFile;
    }

    public void onHostResume(Activity activity) {
        reactContext.onHostResume(activity);
    }

    public void onHostPause() {
        reactContext.onHostPause();
    }

    public void onHostDestroy() {
        reactContext.onHostDestroy();
    }
}
