// Stand-in for React Native's ReactActivityDelegate: loads the app's main component into a root
// view with the launch options, and passes the Activity's lifecycle to the ReactInstanceManager.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

public class ReactActivityDelegate {
    private final Activity mActivity;
    private final String mMainComponentName;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        mActivity = activity;
        mMainComponentName = mainComponentName;
    }

    protected ReactRootView createRootView() {
        return new ReactRootView(getContext());
    }

    @Nullable
    protected Bundle getLaunchOptions() {
        return null;
    }

    protected Context getContext() {
        return mActivity;
    }

    protected ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) mActivity.getApplication()).getReactNativeHost();
    }

    public ReactInstanceManager getReactInstanceManager() {
        return getReactNativeHost().getReactInstanceManager();
    }

    /**
     * React Native skips loading for a null component name; here it passes on.
     */
    protected void onCreate(Bundle savedInstanceState) {
        ReactRootView rootView = createRootView();
        rootView.startReactApplication(getReactInstanceManager(), mMainComponentName, getLaunchOptions());
        mActivity.setContentView(rootView);
    }

    /**
     * This and the later calls create the instance manager when none exists, where React Native
     * skips them.
     */
    protected void onResume() {
        getReactInstanceManager().onHostResume(mActivity);
    }

    protected void onPause() {
        getReactInstanceManager().onHostPause();
    }

    protected void onDestroy() {
        getReactInstanceManager().onHostDestroy();
    }

    public void onNewIntent(Intent intent) {
        getReactInstanceManager().getCurrentReactContext().onNewIntent(mActivity, intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getReactInstanceManager().getCurrentReactContext().onActivityResult(mActivity, requestCode, resultCode, data);
    }
}
