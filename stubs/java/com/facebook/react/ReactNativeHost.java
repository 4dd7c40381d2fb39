// Stand-in for React Native's ReactNativeHost: the app says which packages and which JS bundle to
// use, and the host creates the ReactInstanceManager from them once, when it is first asked.
package com.facebook.react;

import android.app.Application;

import androidx.annotation.Nullable;

import java.util.List;

public abstract class ReactNativeHost {
    private final Application mApplication;
    private ReactInstanceManager mReactInstanceManager;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    public ReactInstanceManager getReactInstanceManager() {
        if (mReactInstanceManager == null) {
            String bundle = getJSBundleFile();
            mReactInstanceManager = new ReactInstanceManager(mApplication, getPackages(),
                    bundle != null ? bundle : "assets://" + getBundleAssetName());
        }
        return mReactInstanceManager;
    }

    /** Drops the instance; the next getReactInstanceManager creates a new one and reads the bundle again. */
    public void clear() {
        // Unlike React Native's clear, this does not destroy the old instance.
        mReactInstanceManager = null;
    }

    /** A bundle file on disk; null means the bundle packaged in the assets. */
    @Nullable
    protected String getJSBundleFile() {
        return null;
    }

    @Nullable
    protected String getBundleAssetName() {
        return "index.android.bundle";
    }

    protected String getJSMainModuleName() {
        return "index.android";
    }

    public abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();
}
