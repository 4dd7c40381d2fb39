/*
 * React Native view manager that creates one RNZJGLMonitor per JS view, passes the JS image prop
 * to it, and unregisters the view when React drops it.
 */
package com.rallalia.rn.manager;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.rallalia.rn.view.RNZJGLMonitor;

/**
 * Exposes RNZJGLMonitor to JavaScript as "GLMonitorView".
 */
public class RNGLMonitorViewManager extends SimpleViewManager<RNZJGLMonitor> {

    /**
     * The context argument is not kept; each view gets its context in createViewInstance.
     */
    public RNGLMonitorViewManager(ReactApplicationContext context) {
    }

    @NonNull
    @Override
    public String getName() {
        return "GLMonitorView";
    }

    @NonNull
    @Override
    protected RNZJGLMonitor createViewInstance(@NonNull ThemedReactContext reactContext) {
        return new RNZJGLMonitor(reactContext);
    }

    @ReactProp(name = "image")
    public void setImage(RNZJGLMonitor view, ReadableMap image) {
        // The map is passed through unchanged; React passes null when JS removes the prop.
        view.setImage(image);
    }

    @Override
    public void onDropViewInstance(@NonNull RNZJGLMonitor view) {
        // Each dropped view is unregistered before the base class's own teardown runs.
        view.unregister();
        super.onDropViewInstance(view);
    }
}
