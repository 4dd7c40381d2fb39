/*
 * Shows splash and interstitial ads only when the stored agreement flag is set and AppData's
 * userType is 1, by calling static methods of an optional ad class found by reflection; otherwise
 * it falls back to SplashScreen.show. init must run first, since it stores the context, reads the
 * agreement flag, records the first-start time and looks up the class; before it, every reflective
 * call returns false. The class's config method is called once, before the first splash or
 * interstitial call. Interstitials wait until intervalDays days after the stored start time.
 */
package com.brirodor.SplashScreen;

import android.app.Activity;
import android.content.Context;

import com.rallalia.ZJBaseUtils.UserStorage.ZJUserStorage;
import com.brirodor.AppData;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;

public class XLXAdsManager {
    private Context context = null;
    private boolean agreementConfirmed = false;
    private boolean configRequested = false;
    private Class<?> splashClass = null;

    public int interstitialInterval = 30 * 60;
    /**
     * Days counted from the stored start time; getNextInterstitialTime turns this into seconds.
     */
    public int intervalDays = 1;

    public void setInterstitialStartTime(long interstitialStartTime) {
        // A non-negative time is written only when no start is stored yet (the stored default is
        // -1), so the first start sticks; a negative argument is always written.
        if(interstitialStartTime >= 0 && ZJUserStorage.getInstance().getLongOrDefault("kAdInterstitialStartTime", -1) >= 0) {
            return;
        }
        ZJUserStorage.getInstance().putLong("kAdInterstitialStartTime", interstitialStartTime);
    }

    private void initConfig(Activity current) {
        if(configRequested || current == null) {
            return;
        }
        // The flag is set before the call, so a failed config is not retried.
        configRequested = true;
        callSplashMethod("config");
    }

    // Invokes a static method of the optional ad SplashActivity class by reflection
    private boolean callSplashMethod(String name) {
        if(splashClass == null || context == null) {
            return false;
        }
        try {
            // Only a public method taking exactly one Context parameter matches; any other
            // signature fails lookup and yields false.
            Method splash = splashClass.getMethod(name, Context.class);
            splash.invoke(splashClass, context);

            return true;
        }
        catch (NoSuchMethodException e) {
            e.printStackTrace();
            return false;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static XLXAdsManager _instance = null;
    /**
     * Synchronized so concurrent first calls still create just one instance.
     */
    public static synchronized XLXAdsManager getInstance() {
        if(null == _instance) {
            _instance = new XLXAdsManager();
        }

        return _instance;
    }

    public boolean hasSplashClass() {
        return splashClass != null;
    }

    public boolean init(Context context) {
        this.context = context;

        agreementConfirmed = ZJUserStorage.getInstance().getBoolean("kConfirmAgreement");
        // The first start is what the interstitial day counts from; the setter keeps it once stored.
        setInterstitialStartTime(new Date().getTime() / 1000);

        try {
            // If the class cannot be found, splashClass stays null and both show methods use
            // SplashScreen instead.
            splashClass = Class.forName("com.torbetra.zhianxing.ads.SplashActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return true;
    }

    public void showInterstitial(Activity current) {
        if(!agreementConfirmed || AppData.getInstance().userType != 1) {
            return;
        }

        Date date = new Date();
        long now = date.getTime() / 1000;
        // Example: stored start 1000 s and intervalDays 1 give 87400, so nothing shows until now
        // reaches 87400.
        if (now - getNextInterstitialTime() < 0) {
            return;
        }

        if(splashClass != null) {
            initConfig(current);
            callSplashMethod("interstitial");
        }
        else {
            SplashScreen.show(current, SplashDialog.Type.front.getValue());
        }
    }

    public void showSplash(Activity current) {
        // Any failed condition shows the built-in start dialog; it is also shown below when the
        // reflective call fails.
        if(!agreementConfirmed || splashClass == null || AppData.getInstance().userType != 1) {
            SplashScreen.show(current, SplashDialog.Type.start.getValue());
            return;
        }

        initConfig(current);
        if(!callSplashMethod("splash")) {
            SplashScreen.show(current, SplashDialog.Type.start.getValue());
        }
    }

    public long getNextInterstitialTime() {
        long interstitialStartTime = ZJUserStorage.getInstance().getLongOrDefault("kAdInterstitialStartTime", -1);
        if(interstitialStartTime < 0) {
            Date date = new Date();
            // With no stored start, the interval is counted from one minute ahead of now.
            interstitialStartTime = (date.getTime() / 1000 + 60);
        }

        return interstitialStartTime + intervalDays * 24 * 60 * 60;
    }
}
