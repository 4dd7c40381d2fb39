/*
 * Sends log lines to Android's Log under the tag "JPush", but only once logging is switched on.
 * setLoggerEnable also turns the JPush SDK's own debug mode on or off with the same flag.
 */
package com.brivofen.libjpush.common;

import android.util.Log;

import cn.jpush.android.api.JPushInterface;

public class JLogger {

    /**
     * Starts false, so every method prints nothing until setLoggerEnable(true) runs.
     */
    private static boolean isLoggerEnable = false;
    public static final String TAG = "JPush";

    public static void i(String message) {
        if (isLoggerEnable) {
            Log.i(TAG, message);
        }
    }

    public static void d(String message) {
        if (isLoggerEnable) {
            Log.d(TAG, message);
        }
    }

    public static void v(String message) {
        if (isLoggerEnable) {
            Log.v(TAG, message);
        }
    }

    public static void w(String message) {
        if (isLoggerEnable) {
            Log.w(TAG, message);
        }
    }

    public static void e(String message) {
        if (isLoggerEnable) {
            Log.e(TAG, message);
        }
    }

    public static void setLoggerEnable(boolean isDebug) {
        // Logged before the flag changes, so switching from off to on prints nothing for this
        // call.
        JLogger.i("setLoggerEnable:" + isDebug);
        isLoggerEnable = isDebug;
        JPushInterface.setDebugMode(isDebug);
    }

}
