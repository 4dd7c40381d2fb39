/*
 * Simulates phones of several makers under Robolectric and checks how XLXPushManager picks a push
 * vendor, registers with it and receives its token. Every scenario goes through phone(), which
 * clears the manager's static mInstance, rewrites Build.BRAND, Build.MANUFACTURER and the MIUI
 * version property, and then initialises the manager with or without FCM. Vendors that answer
 * later are read from the mDeviceToken field after the main looper has run. Notification extras
 * are checked per vendor, and badge counts through recording content providers and the broadcast
 * log.
 */
package com.brivofen.libjpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;
import com.heytap.msp.push.HeytapPushManager;
import com.huawei.hms.push.HmsMessaging;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** D1: vendor push chosen by brand (or FCM), registered, its token, extras and badges. */
@RunWith(RobolectricTestRunner.class)
public class XLXPushManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, so every manager initialised by phone() sees the package name as the
     * process name.
     */
    @Before
    public void setUp() {
        // A device names the main process after the package when the manifest names none.
        app.getApplicationInfo().processName = app.getPackageName();
    }

    /** A phone of this maker, the push facade initialised on it as the Application does. */
    private XLXPushManager phone(String maker, boolean fcm) {
        // Clearing mInstance lets each call set the manager up for the new brand instead of
        // keeping one made for an earlier brand in the same test.
        ReflectionHelpers.setStaticField(XLXPushManager.class, "mInstance", null);
        // Both fields get the same value, so the test holds whichever of the two the brand
        // detection reads.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", maker);
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
        // The MIUI version property is non-empty only for "Xiaomi", so a check on that property
        // agrees with the brand fields.
        ShadowSystemProperties.override("ro.miui.ui.version.name", maker.equals("Xiaomi") ? "V14" : "");
        XLXPushManager.shared().init(app, fcm);
        return XLXPushManager.shared(app);
    }

    /**
     * Registers a package named com.google.android.gms; without it, FCM mode makes register()
     * return false, as vendorChoiceByBrandOrFcm shows.
     */
    private void installPlayServices() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
    }

    /** The token that reached setDeviceToken from the vendor's callback or receiver. */
    private static String delivered(XLXPushManager push) {
        // Work posted to the main thread runs first, so tokens handed over asynchronously have
        // reached the field.
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the field directly rather than through getDeviceToken, to see exactly what was
        // stored.
        return ReflectionHelpers.getField(push, "mDeviceToken");
    }

    @Test
    public void eachVendorRegistersAndItsTokenReachesTheManager() {
        // One token per vendor; as a set, a token repeated by two vendors would leave fewer than
        // five entries.
        Set<String> tokens = new HashSet<>();

        XLXPushManager push = phone("HUAWEI", false);
        assertTrue(push.register());
        assertTrue(HmsMessaging.getInstance(app).isAutoInitEnabled());
        // The HMS token is read at once, without idling the looper, unlike the vendors below.
        String hms = push.getDeviceToken();
        assertTrue(hms.length() > 10);
        tokens.add(hms);
        String token;

        push = phone("Xiaomi", false);
        assertTrue(push.register());
        // After delivered(), the token must equal the registration id the vendor's own SDK
        // reports; vivo and OPPO below follow the same pattern.
        token = delivered(push);
        assertEquals(MiPushClient.getRegId(app), token);
        tokens.add(token);

        push = phone("vivo", false);
        assertTrue(push.register());
        token = delivered(push);
        assertEquals(PushClient.getInstance(app).getRegId(), token);
        tokens.add(token);

        push = phone("OPPO", false);
        assertTrue(push.register());
        token = delivered(push);
        assertEquals(HeytapPushManager.getRegisterID(), token);
        tokens.add(token);

        installPlayServices();
        push = phone("samsung", true);
        assertTrue(push.register());
        assertTrue(FirebaseMessaging.getInstance().isAutoInitEnabled());
        // FCM's token comes through its Task listener, after the first call returned "".
        assertEquals("", push.getDeviceToken());
        String fcm = delivered(push);
        assertTrue(fcm.contains(":"));
        assertEquals(fcm, push.getDeviceToken());
        tokens.add(fcm);

        // Removing null first means a count of five needs five distinct, non-null tokens.
        tokens.remove(null);
        assertEquals(5, tokens.size());
    }

    @Test
    public void vendorChoiceByBrandOrFcm() {
        // A brand other than "HUAWEI" still maps to type 1 with the name "huawei".
        XLXPushManager push = phone("HONOR", false);
        assertEquals(1, push.getType());
        assertEquals("huawei", push.getName());

        // A brand with no vendor push gets type 0, and register() refuses it.
        push = phone("samsung", false);
        assertEquals(0, push.getType());
        assertFalse(push.register());

        // FCM ignores the brand, but needs Play services.
        push = phone("HUAWEI", true);
        assertFalse(push.register());
        installPlayServices();
        // The same instance reports type 8 once Play services are installed, without a new phone()
        // call.
        assertEquals(8, push.getType());
        assertEquals("google", push.getName());
    }

    @Test
    public void notificationExtrasPerVendor() {
        // For the HMS path each value comes back as a string, so the int badge 3 becomes "3"; an
        // empty bundle gives null.
        Bundle flat = new Bundle();
        flat.putString("alertMsg", "{\"type\":2}");
        flat.putInt("badge", 3);
        Map<String, String> expected = new HashMap<>();
        expected.put("alertMsg", "{\"type\":2}");
        expected.put("badge", "3");

        XLXPushManager push = phone("HUAWEI", false);
        assertEquals(expected, push.convertNotiExtraInfo(flat));
        assertNull(push.convertNotiExtraInfo(new Bundle()));

        // Xiaomi hands its message over under "key_message"; its extras are the map.
        push = phone("Xiaomi", false);
        MiPushMessage message = new MiPushMessage();
        message.setExtra(expected);
        Bundle mi = new Bundle();
        mi.putSerializable("key_message", message);
        assertEquals(expected, push.convertNotiExtraInfo(mi));
        // The flat bundle has no "key_message", so the Xiaomi path returns null for it.
        assertNull(push.convertNotiExtraInfo(flat));

        assertNull(phone("samsung", false).convertNotiExtraInfo(flat));
    }

    /** A launcher's badge provider: keeps each call. */
    public static class Launcher extends ContentProvider {
        /**
         * One entry per call() in arrival order: the method name, then key=value pairs.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Sorting the keys makes the recorded string independent of Bundle order, e.g.
            // "change_badge badgenumber=4 class=... package=...".
            List<String> keys = new ArrayList<>(extras.keySet());
            Collections.sort(keys);
            StringBuilder call = new StringBuilder(method);
            for (String key : keys) {
                call.append(' ').append(key).append('=').append(extras.get(key));
            }
            calls.add(call.toString());
            return null;
        }

        /**
         * The remaining ContentProvider methods only satisfy the abstract class; the badge paths
         * use call().
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void badgesPerVendor() {
        // Each provider is registered under the authority the vendor's launcher uses, so the
        // manager's calls to that authority land in its calls list.
        Launcher huawei = Robolectric.buildContentProvider(Launcher.class).create("com.huawei.android.launcher.settings").get();
        Launcher oppo = Robolectric.buildContentProvider(Launcher.class).create("com.android.badge").get();

        assertTrue(phone("HUAWEI", false).setBadgeNum(app, 4));
        assertEquals(Collections.singletonList("change_badge badgenumber=4 class=com.brirodor.MainActivity package="
                + app.getPackageName()), huawei.calls);

        assertTrue(phone("OPPO", false).setBadgeNum(app, 5));
        assertEquals(Collections.singletonList("setAppBadgeCount app_badge_count=5"), oppo.calls);

        assertTrue(phone("vivo", false).setBadgeNum(app, 6));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the newest broadcast is checked, since the log can hold earlier intents.
        Intent vivo = sent.get(sent.size() - 1);
        assertEquals("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM", vivo.getAction());
        assertEquals(6, vivo.getIntExtra("notificationNum", 0));
        assertEquals(app.getPackageName(), vivo.getStringExtra("packageName"));

        // A brand with no vendor push makes setBadgeNum report false.
        assertFalse(phone("samsung", false).setBadgeNum(app, 7));
    }
}
