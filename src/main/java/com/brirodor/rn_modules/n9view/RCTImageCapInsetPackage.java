/*
 * Exposes one view manager to React Native, a new RCTImageCapInsetManager per createViewManagers
 * call, and no native modules.
 */
package com.brirodor.rn_modules.n9view;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the "RCTImageCapInset" view manager; no native modules.
 */
public class RCTImageCapInsetPackage implements ReactPackage {

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The explicit type argument makes this a List<ViewManager> rather than a list of the
        // manager's own class.
        return Arrays.<ViewManager>asList(new RCTImageCapInsetManager());
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
