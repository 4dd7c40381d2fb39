/*
 * Registers this library with React Native: one RNMediaPlayer native module plus the GL monitor
 * and audio dance view managers. React Native calls these two methods while it builds its module
 * and view registries, and each call creates fresh instances bound to the given application
 * context.
 */
package com.rallalia.rn;

import androidx.annotation.NonNull;

import com.rallalia.rn.manager.RNAudioDanceViewManager;
import com.rallalia.rn.manager.RNGLMonitorViewManager;
import com.rallalia.rn.module.RNMediaPlayer;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class RNMediaPlayerPackage implements ReactPackage {

    @NonNull
    @Override
    public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
        List<NativeModule> list = new ArrayList<>();
        list.add(new RNMediaPlayer(reactContext));
        return list;
    }

    @NonNull
    @Override
    public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
        List<ViewManager> managers = new ArrayList<>();
        managers.add(new RNGLMonitorViewManager(reactContext));
        managers.add(new RNAudioDanceViewManager(reactContext));
        return managers;
    }
}
