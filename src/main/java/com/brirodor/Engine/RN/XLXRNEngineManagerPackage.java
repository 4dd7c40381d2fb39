/*
 * Supplies React Native with the engine's native modules: XLXRNEngineManager plus the XLXUser,
 * XLXSystem, XLXStorage, XLXFile and XLXUploadManager modules, built new on each
 * createNativeModules call, and no view managers.
 */
package com.brirodor.Engine.RN;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.brirodor.Engine.API.XLXFile;
import com.brirodor.Engine.API.XLXStorage;
import com.brirodor.Engine.API.XLXSystem;
import com.brirodor.Engine.API.XLXUploadManager;
import com.brirodor.Engine.API.XLXUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the "XLXEngine" module and the engine API modules that JS also calls directly through
 * their @ReactMethod methods.
 */
public class XLXRNEngineManagerPackage implements ReactPackage {

    @NonNull
    @Override
    public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        // Only this module and XLXUploadManager are given the React context; the other four are
        // built without one.
        modules.add(new XLXRNEngineManager(reactContext));
        modules.add(new XLXUser());
        modules.add(new XLXSystem());
        modules.add(new XLXStorage());
        modules.add(new XLXFile());
        modules.add(new XLXUploadManager(reactContext));
        return modules;
    }

    @NonNull
    @Override
    public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
        // An empty list, so this package adds no native view types.
        return new ArrayList<>();
    }
}
