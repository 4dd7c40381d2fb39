// Stand-in for React Native's LifecycleEventListener: host (Activity) lifecycle for modules.
package com.facebook.react.bridge;

public interface LifecycleEventListener {
    void onHostResume();

    void onHostPause();

    void onHostDestroy();
}
