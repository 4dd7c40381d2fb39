/*
 * Tracks whether the app has any started activity by registering one ActivityLifecycleCallbacks
 * with the Application and counting start and stop events. The first register call builds the
 * callbacks object around its listener. The object stays cached until unregister, so later
 * register calls reuse it and keep the first listener. The counted transitions update a static
 * state that getCurrentState and isForeground read.
 */
package com.rallalia.zjmediaplayer.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class AppStateHelper {
    private static AppActivityLifecycleCallbacks appActivityLifecycleCallbacks;
    public static final int STATE_FOREGROUND = 0;
    public static final int STATE_BACKGROUND = 1;
    /**
     * Defaults to 0, which equals STATE_FOREGROUND, so isForeground returns true before any
     * activity has started.
     */
    private static int currentState;

    /**
     * 注册应用状态回调
     * @param application application
     * @param listener 回调接口
     */
    public static void register(Application application, AppStateChangeListener listener) {
        if (application == null) return;

        if (appActivityLifecycleCallbacks == null) {
            appActivityLifecycleCallbacks = new AppActivityLifecycleCallbacks() {

                // Counts started minus stopped activities; only the 0 to 1 and 1 to 0 transitions
                // notify the listener.
                private int startedActivityCount = 0;

                @Override
                public void onActivityStarted(Activity activity) {
                    // Post-increment compares the old value, so only the start that moves the
                    // count from 0 to 1 reports foreground.
                    if (startedActivityCount++ == 0) {
                        currentState = STATE_FOREGROUND;
                        if (listener != null) {
                            listener.onAppIntoForeground();
                        }
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    // Pre-decrement compares the new value, so only the stop that brings the count
                    // to 0 reports background; moving between two activities keeps the count at 1
                    // or above, because the next activity starts before the previous one stops.
                    if (--startedActivityCount == 0) {
                        currentState = STATE_BACKGROUND;
                        if (listener != null) {
                            listener.onAppIntoBackGround();
                        }
                    }
                }
            };
        }

        application.registerActivityLifecycleCallbacks(appActivityLifecycleCallbacks);
    }

    /**
     * 注销应用状态回调
     * @param application application
     */
    public static void unregister(Application application) {
        if (application != null && appActivityLifecycleCallbacks != null) {
            application.unregisterActivityLifecycleCallbacks(appActivityLifecycleCallbacks);
            // Clearing the field means the next register call builds a new object with a count of
            // 0 and the new listener.
            appActivityLifecycleCallbacks = null;
        }
    }

    /**
     * 获取应用前后状态
     * @return 前后台状态
     */
    public static int getCurrentState() {
        return currentState;
    }

    /**
     * 判断程序是否在前段
     * @return 布尔值
     */
    public static boolean isForeground() {
        return currentState == STATE_FOREGROUND;
    }

    /**
     * Gives every callback an empty body, so the anonymous subclass overrides only start and stop.
     */
    private static class AppActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    public interface AppStateChangeListener {
        void onAppIntoForeground();
        void onAppIntoBackGround();
    }
}
