/*
 * Tests MainActivity turning deep links and taps on push notifications into XLXUser.jumpLink
 * events, and the back key being disabled through xlx_system.setBackKeyInvalid. A deep link
 * arriving while logged out gives only a loginHint jump, and the link's own jump follows once JS
 * reports loginSuccess. lastJump reads the newest jumpLink event.
 */
package com.brirodor;

import static com.brirodor.MainApplicationTest.engine;
import static com.brirodor.MainApplicationTest.js;
import static com.brirodor.MainApplicationTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import com.brivofen.libjpush.XLXPushManager;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The data of the last jumpLink sent to JS, as "type link title fromType"; or "" when none. */
    private static String lastJump() {
        List<CatalystInstance.Event> events = js().getEvents("kSendJSEventMethod");
        // Scans from the newest event back, so the most recent jumpLink wins.
        for (int i = events.size() - 1; i >= 0; i--) {
            ReadableMap message = (ReadableMap) events.get(i).payload;
            if ("XLXUser.jumpLink".equals(message.getString("method"))) {
                ReadableMap data = message.getMap("data");
                // An empty title leaves two spaces, as in "-1 loginHint  0".
                return data.getInt("type") + " " + data.getString("link") + " " + data.getString("title") + " " + data.getInt("fromType");
            }
        }
        return "";
    }

    @Test
    public void deepLinksAndPushTapsBecomeJumpLinksHeldUntilLogin() {
        // A phone with Play services, where the app's push (FCM) hands over the tapped notification's extras.
        PackageInfo gms = new PackageInfo();
        // With a Play services package installed, the rebuilt push manager takes the FCM route.
        gms.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
        // The push manager is a static singleton; clearing it makes onCreate build it again under
        // the new package state.
        ReflectionHelpers.setStaticField(XLXPushManager.class, "mInstance", null);
        RuntimeEnvironment.getApplication().onCreate();
        // Logs out first, so the deep link below is held and only a loginHint jump with type -1 is
        // sent.
        engine("xlx_user.sendEvent", "{\"param\":{\"name\":\"logout\"}}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("qiguo://h5/example.com/a?b=1"))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-1 loginHint  0", lastJump());
        assertEquals(true, engine("XLXUser.sendEvent", "{\"param\":{\"name\":\"loginSuccess\"}}").resolved);
        assertEquals("0 https://example.com/a?b=1  2", lastJump());

        // A push whose alertMsg has type 2 and url device/7, titled Alarm, gives "1 device/7 Alarm
        // 1": jump type 1, fromType 1.
        activity.onNewIntent(new Intent().putExtra("alertMsg", "{\"type\":2,\"url\":\"device/7\"}").putExtra("title", "Alarm"));
        assertEquals("1 device/7 Alarm 1", lastJump());
        int sent = js().getEvents("kSendJSEventMethod").size();
        // Neither another scheme nor an alertMsg of type 1 sends an event, so the count stays the
        // same.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("other://h5/example.com")));
        activity.onNewIntent(new Intent().putExtra("alertMsg", "{\"type\":1,\"url\":\"device/8\"}"));
        assertEquals(sent, js().getEvents("kSendJSEventMethod").size());
    }

    @Test
    public void backKeyDoesNothingWhileSetInvalid() {
        MainActivity activity = start();
        assertEquals(true, engine("xlx_system.setBackKeyInvalid", "{\"param\":{\"enable\":true}}").resolved);
        pressBack(activity);
        assertFalse(activity.isFinishing());
        engine("xlx_system.setBackKeyInvalid", "{\"param\":{\"enable\":false}}");
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    private static void pressBack(MainActivity activity) {
        // A full press is a down event followed by an up event; the activity only finishes once
        // the back key is enabled again.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
