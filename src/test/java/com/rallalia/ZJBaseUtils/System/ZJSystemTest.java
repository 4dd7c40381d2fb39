/*
 * Checks ZJSystem's manifest meta-data readers against the test manifest, and ZJCrashMonitor's
 * crash-loop detection. The readers differ by type: getMetaString gives empty text for a numeric
 * value while getMetaDataString turns it into text, and getMetaInt gives 0 for a text value.
 * Missing keys give empty text, null or 0, depending on the reader. startCrashCheck installs the
 * default uncaught-exception handler and reports whether early crashes at the last start reached
 * the given threshold. Early means within a window given in seconds.
 */
package com.rallalia.ZJBaseUtils.System;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ZJSystemTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void metaDataReadsByType() {
        assertEquals("qiguo", ZJSystem.getMetaDataString(app, "APP_PROJECT_ID"));
        assertEquals("qiguo", ZJSystem.getMetaData(app, "APP_PROJECT_ID"));
        assertEquals(1, ZJSystem.getMetaDataInt(app, "APP_SERVER_SITE"));
        // A number is no string for getMetaString, but text for getMetaDataString.
        assertEquals("", ZJSystem.getMetaString(app, "com.vivo.push.app_id"));
        assertEquals(105123, ZJSystem.getMetaInt(app, "com.vivo.push.app_id"));
        assertEquals("105123", ZJSystem.getMetaDataString(app, "com.vivo.push.app_id"));
        assertEquals(0, ZJSystem.getMetaInt(app, "APP_PROJECT_ID"));
        // Missing keys.
        assertEquals("", ZJSystem.getMetaString(app, "NOPE"));
        assertEquals("", ZJSystem.getMetaDataString(app, "NOPE"));
        assertNull(ZJSystem.getMetaDataValue(app, "NOPE"));
        assertEquals(0, ZJSystem.getMetaDataInt(app, "NOPE"));

        // In the test process, the current process is the main one.
        assertEquals(ZJSystem.getMainProcessName(app), ZJSystem.getCurrentProcessName(app));
        assertEquals("QiGuo", ZJSystem.getAppNickName(app));
    }

    @Test
    public void crashLoopIsAnEarlyCrashAtTheLastStart() {
        ZJCrashMonitor monitor = ZJCrashMonitor.getInstance();
        // Clearing the handler first means the handler fetched next is the one startCrashCheck
        // installed.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // No crash has been recorded yet, so the first start reports no loop.
        assertFalse(monitor.startCrashCheck(app, 8.0F, 1));
        // Simulates a crash right after start, inside the 8-second window.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException());

        Thread.setDefaultUncaughtExceptionHandler(null);
        // With threshold 1, the recorded early crash counts as a loop. The next start, with
        // threshold 2, does not.
        assertTrue(monitor.startCrashCheck(app, 8.0F, 1));
        assertFalse(monitor.startCrashCheck(app, 8.0F, 2));
        // Clears the stored count, so the next scenario starts from zero.
        monitor.resetCrashCount();

        // A start that outlives the window clears the count, and a later crash is not counted.
        Thread.setDefaultUncaughtExceptionHandler(null);
        monitor.startCrashCheck(app, 8.0F, 1);
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException());
        // The crash before this falls inside the window. Advancing the main looper 9 s, past the 8
        // s window, lets the monitor's delayed work run.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException());
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertFalse(monitor.startCrashCheck(app, 8.0F, 1));
        // Leaves the default handler cleared, so later tests do not inherit the monitor's handler.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }
}
