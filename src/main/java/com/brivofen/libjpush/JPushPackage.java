/*
 * Registers the push bridge with React Native, supplying no view managers and one native module, a
 * JPushModule bound to the given application context.
 */
package com.brivofen.libjpush;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class JPushPackage implements ReactPackage {

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // No native views are exposed; the returned empty list is immutable.
        return Collections.emptyList();//注册组件
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(new JPushModule(reactContext));//注册Modul
    }
}
