// Stand-in for React Native's ReactContextBaseJavaModule: a native module of the context.
package com.facebook.react.bridge;

import java.util.Map;

public abstract class ReactContextBaseJavaModule implements NativeModule {

    public ReactContextBaseJavaModule() {
    }

    /**
     * Ignores the context; React Native's keeps it for getReactApplicationContext.
     */
    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    }

    public Map<String, Object> getConstants() {
        return null;
    }

    @Override
    public void initialize() {
    }
}
