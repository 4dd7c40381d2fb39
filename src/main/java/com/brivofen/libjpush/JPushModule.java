package com.brivofen.libjpush;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * The JPush module that JS sees as "JPushModule". Its static state is shared with the JPush
 * service (receiver/JPushModuleService) and the app: the registration ID, the bound alias and the
 * last alias error, the React context that events go through, and whether the app is in front.
 */
public class JPushModule extends ReactContextBaseJavaModule {

    /**
     * Set by the most recently built module. It is null until React builds one, and
     * JPushHelper.sendEvent drops events until then.
     */
    public static ReactApplicationContext reactContext;
    /**
     * Written in the lifecycle callbacks below, which run on the main thread.
     */
    public static boolean isAppForeground = false;
    public static String jpushRegID = null;
    public static String jpushAlias = null;
    public static int errCode = 0;

    public JPushModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @Override
    public String getName() {
        return "JPushModule";
    }

    /**
     * The notification channel for alarm pushes: its id and name are the name of the raw sound
     * that it rings.
     */
    public static void initRingChannel(Context context, String sound) {
        // All four arguments are the sound name. Android fixes a channel's sound once the channel
        // exists, so each sound needs its own channel.
        XLXPushManager.createNotiChannel(context, sound, sound, sound, sound);
    }

    /** Keeps isAppForeground: true while an activity is resumed. */
    public static void registerActivityLifecycle(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // An Activity is paused before the next one resumes, so while switching Activities
                // this briefly reads false.
                isAppForeground = true;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                isAppForeground = false;
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
