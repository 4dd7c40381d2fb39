/*
 * Shared helpers for the other test classes, plus tests of MainApplication. These cover the launch
 * options and packages handed to React Native, the start splash, replacing and rolling back the
 * downloaded JS bundle, and the SDKs started by confirming the agreement. js, engine and lastEvent
 * all read the current React context, so start() must run before them. The bundle checks use
 * host.clear(), because the bundle is picked again whenever the instance manager is rebuilt.
 */
package com.brirodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import cn.jiguang.verifysdk.api.JVerificationInterface;

import com.brirodor.Engine.API.XLXUser;
import com.brirodor.Engine.XLXEngineData;
import com.brirodor.SplashScreen.SplashDialog;
import com.brivofen.libjpush.JPushModule;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReadableMap;
import com.meltara.map.XLXMapRegister;
import com.rallalia.ZJBaseUtils.File.ZJFileManager;
import com.rallalia.ZJBaseUtils.UserStorage.ZJUserStorage;
import com.umeng.commonsdk.UMConfigure;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    public static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work that setup posted to the main looper, so the React context that js() reads
        // exists on return.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static CatalystInstance js() {
        // If no React context has been created yet, this chain throws.
        return MainApplication.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext().getCatalystInstance();
    }

    /** XLXEngine.requestMethod2, as JS calls it. */
    public static CatalystInstance.Reply engine(String method, String json) {
        // JSONArray quotes the JSON text as a string argument, so engine("a.b", "{}") sends
        // ["a.b","{}"].
        return js().callMethod("XLXEngine", "requestMethod2", new JSONArray().put(method).put(json).toString());
    }

    /** The last reply that XLXEngine sent JS as the kSendJSEventMethod event. */
    public static ReadableMap lastEvent() {
        List<CatalystInstance.Event> events = js().getEvents("kSendJSEventMethod");
        // Throws if no such event has been sent yet, since the index would be -1.
        return (ReadableMap) events.get(events.size() - 1).payload;
    }

    @Test
    public void startsAppThenMainActivityWithLaunchOptionsPackagesAndSplash() {
        MainActivity activity = start();
        MainApplication app = MainApplication.getInstance();
        assertNotNull(app);
        // The application object is registered as the delegate for XLXUser.
        assertEquals(app, XLXEngineData.getInstance().getDelegate("XLXUser"));

        ReactRootView root = (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("brirodor", root.getJSModuleName());
        assertEquals("assets://index.android.bundle", root.getReactInstanceManager().getJSBundleFile());
        Bundle options = root.getAppProperties();
        assertEquals("qiguo", options.getString("projectId"));
        assertEquals(1, options.getInt("serverSite"));
        assertEquals("2502122", options.getString("appBuildVersion"));
        assertTrue(options.getBoolean("isWXAppInstalled"));
        float density = activity.getResources().getDisplayMetrics().density;
        // realScreenWidth is in dp: at a density of 2.0 and 1080 px it is 540, and 540 × 2.0
        // rounds back to 1080.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, Math.round(options.getInt("realScreenWidth") * density));
        // navBarHeight is passed as the sum of statusBarHeight and bottomNavHeight.
        assertEquals(options.getInt("statusBarHeight") + options.getInt("bottomNavHeight"), options.getInt("navBarHeight"));
        // The window background is opaque white.
        assertEquals(0xFFFFFFFF, ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor());

        // Every package's modules and views, on the context that the activity reached.
        CatalystInstance js = js();
        assertEquals(activity, root.getReactInstanceManager().getCurrentReactContext().getCurrentActivity());
        for (String view : new String[]{"MapView", "MapPanoView", "RCTImageCapInset", "AudioDanceView"}) {
            assertNotNull(view, js.getViewManager(view));
        }
        assertEquals(true, js.callMethod("XLXUser", "setUserType", "[0]").returned);

        // The start splash shows until JS hides it.
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash instanceof SplashDialog && splash.isShowing());
        js.callMethod("SplashScreen", "hide", "[]");
        // hide dismisses the splash within 300 ms of looper time, not at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(splash.isShowing());
    }

    @Test
    public void jsBundleUpdateVersionDropAndCrashRollback() throws Exception {
        start();
        MainApplication app = MainApplication.getInstance();
        ReactNativeHost host = app.getReactNativeHost();
        // Under SmartApp, app holds the running bundle, last a downloaded one waiting to be used,
        // and backup the bundle it replaced.
        File smart = new File(ZJFileManager.filesDir, "SmartApp");
        File app1 = new File(smart, "app/index.android.bundle");
        Files.write(app1.toPath(), "v1".getBytes());
        new File(smart, "last/img").mkdirs();
        Files.write(new File(smart, "last/index.android.bundle").toPath(), "v2".getBytes());
        Files.write(new File(smart, "last/img/a.png").toPath(), "png".getBytes());
        // An applet version of 2502200 is above the build version 2502122, so the downloaded
        // bundle is kept.
        ZJUserStorage.getInstance().putString("kAppletVersion", "2502200");

        // Rebuilding the instance manager moves last into app, including its img files, keeps the
        // old app bundle as backup, deletes the last bundle and stores kAppletVersion as "0".
        host.clear();
        assertEquals(app1.getAbsolutePath(), host.getReactInstanceManager().getJSBundleFile());
        assertEquals("v2", new String(Files.readAllBytes(app1.toPath())));
        assertTrue(new File(smart, "app/img/a.png").exists());
        assertEquals("v1", new String(Files.readAllBytes(new File(smart, "backup/index.android.bundle").toPath())));
        assertFalse(new File(smart, "last/index.android.bundle").exists());
        assertEquals("0", ZJUserStorage.getInstance().getStringOrDefault("kAppletVersion", null));

        // A crash within the first seconds of the last start: the next start restores the backup.
        app.getSharedPreferences("zj_crash_monitor", Context.MODE_PRIVATE).edit().putInt("kCrashCount", 1).commit();
        host.clear();
        app.onCreate();
        assertEquals(app1.getAbsolutePath(), host.getReactInstanceManager().getJSBundleFile());
        assertEquals("v1", new String(Files.readAllBytes(app1.toPath())));
        assertFalse(new File(smart, "backup").exists());
        assertEquals(0, app.getSharedPreferences("zj_crash_monitor", Context.MODE_PRIVATE).getInt("kCrashCount", -1));

        // An applet older than this build is dropped for the packaged bundle.
        ZJUserStorage.getInstance().putString("kAppletVersion", "2502121");
        host.clear();
        assertEquals("assets://index.android.bundle", host.getReactInstanceManager().getJSBundleFile());
        assertFalse(app1.exists());
    }

    @Test
    public void confirmAgreementStartsSdksAndNetworkChangeRetries() throws InterruptedException {
        start();
        MainApplication app = MainApplication.getInstance();
        // Static state left by earlier tests is cleared, so each assertion below sees only what
        // confirmAgreement sets.
        XLXUser.mWeixinAPI = null;
        JPushModule.jpushRegID = null;
        XLXMapRegister.getInstance().permissionGranted = false;
        XLXMapRegister.getInstance().baiduMapManager = null;

        CatalystInstance.Reply reply = engine("XLXUser.confirmAgreement", "{\"param\":{}}");
        assertEquals(true, reply.resolved);
        assertTrue(ZJUserStorage.getInstance().getBoolean("kConfirmAgreement"));
        // The JPush registration id and UMeng's init finish on other threads; this waits at most
        // 100 × 20 ms = 2 s, idling the main looper each time so their posted results are handled.
        for (int i = 0; i < 100 && (JPushModule.jpushRegID == null || !UMConfigure.getInitStatus()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(XLXUser.mWeixinAPI);
        // The map register receives its gdKey.
        assertEquals("qiguo", XLXMapRegister.getInstance().gdKey);
        assertTrue(UMConfigure.getInitStatus());
        assertNotNull(JPushModule.jpushRegID);
        assertTrue(JVerificationInterface.isInitSuccess());

        // The map SDK's key check refused. Back on the network without a registration id or map
        // authorisation: both are retried.
        assertNotNull(XLXMapRegister.getInstance().baiduMapManager);
        assertFalse(XLXMapRegister.getInstance().permissionGranted);
        // Clearing the registration id and map manager puts the app in the state that a network
        // change should repair.
        JPushModule.jpushRegID = null;
        XLXMapRegister.getInstance().baiduMapManager = null;
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Calling onAvailable on each registered callback stands in for the device connecting to
        // Wi-Fi.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onAvailable(null);
        }
        // The retries are posted to the main looper, so nothing changes until it is idled below.
        assertNull(JPushModule.jpushRegID);
        assertNull(XLXMapRegister.getInstance().baiduMapManager);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(JPushModule.jpushRegID);
        assertNotNull(XLXMapRegister.getInstance().baiduMapManager);
        assertFalse(XLXMapRegister.getInstance().permissionGranted);
    }
}
