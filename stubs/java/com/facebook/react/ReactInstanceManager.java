// Stand-in for React Native's ReactInstanceManager. React Native's JS engine cannot load on the
// JVM, so this does the runtime's part at start: one ReactApplicationContext, every package's
// modules and view managers created on it (see CatalystInstance), Fresco initialised as React
// Native's image module does.
package com.facebook.react;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public class ReactInstanceManager {
    private final ReactApplicationContext reactContext;

    public ReactInstanceManager(Context context, List<ReactPackage> packages) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Fresco.initialize(app);
        reactContext = new ReactApplicationContext(app);
        reactContext.initializeWithInstance(new CatalystInstance(reactContext, packages));
    }

    public ReactApplicationContext getCurrentReactContext() {
        return reactContext;
    }
}
