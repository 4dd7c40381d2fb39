/*
 * Reports when the app as a whole enters the foreground or background by counting started
 * activities minus stopped ones. register builds one lifecycle callback object on first use,
 * capturing that call's listener, and registers it with the given Application. The callback fires
 * onAppIntoForeground when the count rises from 0 to 1 and onAppIntoBackGround when it falls back
 * to 0.
 */
package com.rallalia.ZJBaseUtils.Activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class AppStateHelper {
    /**
     * Created once and reused by every later register call, so a listener passed after the first
     * call is never used by the callback.
     */
    private static AppActivityLifecycleCallbacks lifecycleCallbacks;

    /**
     * @param app              application
     * @param callbackListener 检测APP是否前挂在的listener
     */
    public static void register(Application app, AppStateChangeListener callbackListener) {
        if (app == null)
            return;
        if (lifecycleCallbacks == null)
            lifecycleCallbacks = new AppActivityLifecycleCallbacks() {
                private int activeCount = 0;
                @Override
                public void onActivityStarted(Activity activity) {
                    activeCount++;
                    // Example: A starts (1, foreground), B starts (2), A stops (1), B stops (0,
                    // background); switching screens starts the next activity before the previous
                    // one stops, so the count stays above 0.
                    if (activeCount == 1) {
                        if (callbackListener != null) {
                            callbackListener.onAppIntoForeground();
                        }
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    activeCount--;
                    if (activeCount == 0) {
                        if (callbackListener != null) {
                            callbackListener.onAppIntoBackGround();
                        }
                    }
                }
            };
        app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }


    /**
     * Gives every lifecycle method an empty body, so the anonymous subclass in register overrides
     * only the started and stopped events.
     */
    private static class AppActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    public interface AppStateChangeListener {
        /**
         * APP从后挂到前
         */
        void onAppIntoForeground();

        /**
         * APP从前挂到后
         */
        void onAppIntoBackGround();
    }
}
