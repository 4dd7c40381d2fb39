package com.brirodor.SplashScreen;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * JS module "SplashScreen": shows a splash of a SplashDialog.Type over the current Activity and
 * hides it once the JS app is ready.
 */
public class SplashScreenModule extends ReactContextBaseJavaModule {
    private final ReactApplicationContext mReactContext;

    public SplashScreenModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
    }

    @NonNull
    @Override
    public String getName() {
        return "SplashScreen";
    }

    /**
     * React methods are not called on the UI thread. SplashScreen moves the work onto it.
     */
    @ReactMethod
    public void show(int type) {
        // getCurrentActivity is null when no Activity is in front, and SplashScreen.show then does
        // nothing.
        SplashScreen.show(mReactContext.getCurrentActivity(), type);
    }

    @ReactMethod
    public void hide() {
        SplashScreen.hide(mReactContext.getCurrentActivity());
    }
}
