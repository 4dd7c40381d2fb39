package com.rallalia.ZJBaseUtils.System;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Crash-loop detection. A crash within the first seconds after start is counted across starts;
 * a start that lives through those seconds clears the count.
 */
public class ZJCrashMonitor {
    private static final String PREFS_NAME = "zj_crash_monitor";
    private static final String KEY_CRASH_COUNT = "kCrashCount";
    private static ZJCrashMonitor instance;

    private SharedPreferences prefs;

    /**
     * One shared monitor per process, made on first use.
     */
    public static synchronized ZJCrashMonitor getInstance() {
        if (instance == null) {
            instance = new ZJCrashMonitor();
        }
        return instance;
    }

    /**
     * Starts watching this run for a crash within {@code seconds}.
     *
     * @return true when the earlier starts crashed early {@code maxCrashCount} times in a row.
     */
    public boolean startCrashCheck(Context context, float seconds, int maxCrashCount) {
        // Kept in a field so resetCrashCount, run later on the main thread, writes to the same
        // file.
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Uptime base, so a wall-clock change cannot move the deadline; e.g. 5.0 seconds puts it
        // 5000 ms after now.
        final long deadline = SystemClock.uptimeMillis() + (long) (seconds * 1000);
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            if (SystemClock.uptimeMillis() < deadline) {
                // commit, not apply: the write must reach disk before the previous handler ends
                // the process.
                prefs.edit().putInt(KEY_CRASH_COUNT, prefs.getInt(KEY_CRASH_COUNT, 0) + 1).commit();
            }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
        // Surviving until the deadline clears the count for the next starts.
        new Handler(Looper.getMainLooper()).postAtTime(this::resetCrashCount, deadline);
        // Read after the handler is set up; the value counts only earlier starts, since this run
        // has not crashed yet.
        return prefs.getInt(KEY_CRASH_COUNT, 0) >= maxCrashCount;
    }

    public void resetCrashCount() {
        if (prefs != null) {
            prefs.edit().putInt(KEY_CRASH_COUNT, 0).commit();
        }
    }
}
