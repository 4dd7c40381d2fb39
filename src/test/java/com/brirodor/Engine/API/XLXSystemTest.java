/*
 * Robolectric tests of XLXSystem and XLXNet bridge methods. Each test starts the activity, sets up
 * shadow services (connectivity, Wi-Fi, telephony, sensors, build values), calls a method through
 * engine or js(), then checks the reply, the returned value, the next started activity or the last
 * event. Replies from engine are read as maps whose "data" entry holds the result, and
 * js().callMethod results are read through returned. Several tests change static state: AppData,
 * MainApplication fields, JPushModule fields, the ZJSensorManager instance and the default time
 * zone. The time zone and the sensor instance are put back before the test ends.
 */
package com.brirodor.Engine.API;

import static com.brirodor.MainApplicationTest.engine;
import static com.brirodor.MainApplicationTest.js;
import static com.brirodor.MainApplicationTest.lastEvent;
import static com.brirodor.MainApplicationTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.brirodor.AppData;
import com.brirodor.MainActivity;
import com.brirodor.MainApplication;
import com.brivofen.libjpush.JPushModule;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.meltara.map.XLXMapRegister;
import com.rallalia.ZJBaseUtils.File.ZJFileManager;
import com.rallalia.ZJBaseUtils.System.ZJSensorManager;
import com.rallalia.ZJBaseUtils.UserStorage.ZJUserStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellIdentityNrBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellInfoNrBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.CellSignalStrengthNrBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class XLXSystemTest {

    /**
     * Returns the "data" entry of a resolved engine reply as plain Java values, so maps and lists
     * can be compared through toString.
     */
    private static Object data(String method, String json) {
        return ((ReadableMap) engine(method, json).value).toHashMap().get("data");
    }

    @Test
    public void netTypeWiFiAndCellInfo() {
        start();
        MainApplication app = MainApplication.getInstance();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active mobile connection with subtype 0 is reported as 4G, and no active network at
        // all is reported as nonet.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("4G", data("XLXNet.getNetType", "{}"));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("nonet", data("XLXNet.getNetType", "{}"));

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Without connection info the Wi-Fi map is empty; with an SSID set it holds only ssid.
        assertEquals("{}", data("XLXSystem.getWiFiInfo", "{}").toString());
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(wifi).setConnectionInfo(info);
        assertEquals("{ssid=Home}", data("XLXSystem.getWiFiInfo", "{}").toString());

        // Fine location is needed for scans and cells; the strongest entry per SSID is kept in first-seen order.
        assertEquals("-1001", engine("XLXSystem.getGSMStationListInfo", "{}").code);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // SSID A appears twice, at -70 then -40. The -40 entry (aa:02) replaces the first one but
        // keeps A's first position, so the list is A then B, two entries.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("A", "aa:01", "", -70, 2412),
                ShadowScanResult.newInstance("B", "bb:01", "", -50, 2437),
                ShadowScanResult.newInstance("A", "aa:02", "", -40, 5180)));
        ReadableArray list = ((ReadableMap) engine("XLXSystem.getWiFiListInfo", "{}").value).getArray("data");
        assertEquals(2, list.size());
        // In the entry that is kept, level and rssi both carry the raw -40.
        assertEquals("A -40 aa:02 -40", list.getMap(0).getString("ssid") + " " + list.getMap(0).getInt("level") + " "
                + list.getMap(0).getString("bssid") + " " + list.getMap(0).getInt("rssi"));
        assertEquals("B -50", list.getMap(1).getString("ssid") + " " + list.getMap(1).getInt("rssi"));

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // One GSM, one LTE and one NR cell with an MCC, plus two without. LTE and NR report tac
        // and pci under the lac and cid keys. The mnc strings "00" and "01" come back as 0 and 1.
        // rssi takes GSM rssi, LTE rsrp or NR ssRsrp.
        shadowOf(telephony).setAllCellInfo(Arrays.<CellInfo>asList(
                CellInfoGsmBuilder.newBuilder().setCellIdentity(CellIdentityGsmBuilder.newBuilder().setMcc("460").setMnc("00").setLac(9).setCid(77).build())
                        .setCellSignalStrength(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-81).build()).build(),
                CellInfoLteBuilder.newBuilder().setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("460").setMnc("11").setTac(5).setPci(300).build())
                        .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-95).build()).build(),
                CellInfoNrBuilder.newBuilder().setCellIdentity(CellIdentityNrBuilder.newBuilder().setMcc("460").setMnc("01").setTac(7).setPci(500).build())
                        .setCellSignalStrength(CellSignalStrengthNrBuilder.newBuilder().setSsRsrp(-100).build()).build(),
                // No MCC: left out.
                CellInfoGsmBuilder.newBuilder().setCellIdentity(CellIdentityGsmBuilder.newBuilder().setLac(1).setCid(2).build()).build(),
                CellInfoNrBuilder.newBuilder().setCellIdentity(CellIdentityNrBuilder.newBuilder().setTac(1).setPci(2).build()).build()));
        List<?> cells = (List<?>) data("XLXSystem.getGSMStationListInfo", "{}");
        // The two cells without an MCC are dropped, which leaves three.
        assertEquals(3, cells.size());
        assertEquals("{mcc=460, mnc=0, lac=9, cid=77, rssi=-81}", cells.get(0).toString());
        assertEquals("{mcc=460, mnc=11, lac=5, cid=300, rssi=-95}", cells.get(1).toString());
        assertEquals("{mcc=460, mnc=1, lac=7, cid=500, rssi=-100}", cells.get(2).toString());
    }

    @Test
    public void diagnosticsPhoneNameTimeZoneAndAppletDirs() {
        start();
        CatalystInstance js = js();
        // These static values feed testInfo. With the alias null, the error code 6011 appears
        // under jpushAlias instead.
        AppData.getInstance().accountId = "acc9";
        JPushModule.jpushRegID = "reg1";
        JPushModule.jpushAlias = null;
        JPushModule.errCode = 6011;
        ShadowBuild.setManufacturer("HUAWEI");
        assertEquals("{testErrStr=acc9, jpushRegId=reg1, jpushAlias=6011, phoneMode=HUAWEI}", data("XLXSystem.testInfo", "{}").toString());
        AppData.getInstance().accountId = null;
        // The manufacturer set above comes back in lower case, while the value robolectric gives
        // android.
        assertEquals("huawei", js.callMethod("XLXSystem", "getPhoneName", "[]").returned);
        ShadowBuild.setManufacturer("robolectric");
        assertEquals("android", js.callMethod("XLXSystem", "getPhoneName", "[]").returned);

        TimeZone zone = TimeZone.getDefault();
        // The default zone is saved and restored afterward, so other tests in the same JVM keep
        // their zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        assertEquals("Asia/Tokyo", js.callMethod("XLXSystem", "getTimeZoneString", "[]").returned);
        TimeZone.setDefault(zone);

        js.callMethod("XLXSystem", "updateAppletVersion", "[\"2502300\"]");
        assertEquals("2502300", ZJUserStorage.getInstance().getStringOrDefault("kAppletVersion", null));
        // An empty version string is stored as "0".
        js.callMethod("XLXSystem", "updateAppletVersion", "[\"\"]");
        assertEquals("0", ZJUserStorage.getInstance().getStringOrDefault("kAppletVersion", null));
        File download = new File(ZJFileManager.filesDir, "SmartApp/download");
        assertEquals(download.getAbsolutePath(), js.callMethod("XLXSystem", "getAppletDownloadDir", "[]").returned);
        assertEquals(new File(ZJFileManager.filesDir, "SmartApp/last").getAbsolutePath(), js.callMethod("XLXSystem", "getAppletHomeDir", "[]").returned);
        // Both paths sit under ZJFileManager.filesDir/SmartApp, and the download folder exists as
        // a directory after these calls.
        assertTrue(download.isDirectory());
    }

    @Test
    public void settingsPagesScreenOnAndConfig() {
        MainActivity activity = start();
        MainApplication app = MainApplication.getInstance();
        // Each open method starts a settings screen. getNextStartedActivity takes the intents off
        // the shadow's queue in order, so each check sees the intent from the call just before it.
        assertEquals(true, engine("XLXSystem.openWiFiPage", "{}").resolved);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        engine("XLXSystem.openSettings", "{}");
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        engine("XLXSystem.openNotiSetting", "{}");
        Intent notification = shadowOf(app).getNextStartedActivity();
        // The notification settings intent also carries the app package as EXTRA_APP_PACKAGE.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS + " com.torbetra.app", notification.getAction() + " " + notification.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        engine("XLXSystem.setScreenBrightOn", "{\"param\":{\"enable\":true}}");
        // The window flag is read only after the main looper runs its queued work, which is needed
        // because the flag change has to run there before it shows.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        engine("XLXSystem.setScreenBrightOn", "{\"param\":{\"enable\":false}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        assertEquals(true, engine("XLXSystem.configKeyboard", "{}").resolved);
        // setupConfig writes mainColor and btnBg to MainApplication and language to both AppData
        // and XLXMapRegister.
        engine("XLXSystem.setupConfig", "{\"param\":{\"mainColor\":\"#112233\",\"btnBg\":\"#445566\",\"language\":\"en\"}}");
        assertEquals("#112233 #445566 en en", app.mainColor + " " + app.btnBg + " " + AppData.getInstance().language + " " + XLXMapRegister.getInstance().language);
        // Only the keys given change.
        assertEquals(true, engine("XLXSystem.setupConfig", "{\"param\":{\"language\":\"zh\"}}").resolved);
        assertEquals("#112233 zh zh", app.mainColor + " " + AppData.getInstance().language + " " + XLXMapRegister.getInstance().language);
    }

    @Test
    public void callStateAndProximitySendEvents() {
        start();
        MainApplication app = MainApplication.getInstance();
        // Clearing the singleton makes ZJSensorManager get created again with this test's
        // application.
        ReflectionHelpers.setStaticField(ZJSensorManager.class, "instance", null);
        // READ_PHONE_STATE is granted before callMonitor is turned on.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals(true, engine("XLXSystem.callMonitor", "{\"param\":{\"enable\":true}}").resolved);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing state sends an event of type 1 for callMonitorHandler.onSuccess; going back to
        // idle sends type 0.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        ReadableMap event = lastEvent();
        assertEquals("XLXSystem.callMonitor callMonitorHandler.onSuccess 1", event.getString("method") + " "
                + event.getString("callback") + " " + event.getMap("data").getInt("type"));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertEquals(0, lastEvent().getMap("data").getInt("type"));

        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // With a maximum range of 5, a reading of 0 sends enable true and a reading of 5 sends
        // enable false.
        shadowOf(proximity).setMaximumRange(5f);
        shadowOf(sensors).addSensor(proximity);
        assertEquals(true, engine("XLXSystem.proximitySensor", "{\"param\":{\"enable\":true}}").resolved);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{0f}).build());
        event = lastEvent();
        assertEquals("XLXSystem.proximitySensor true", event.getString("method") + " " + event.getMap("data").getBoolean("enable"));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{5f}).build());
        assertFalse(lastEvent().getMap("data").getBoolean("enable"));

        // Off: the sensor is let go (callMonitor off stops it too).
        engine("XLXSystem.proximitySensor", "{\"param\":{\"enable\":false}}");
        // Turning the sensor off removes every listener from the shadow sensor manager.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        assertEquals(true, engine("XLXSystem.callMonitor", "{\"param\":{\"enable\":false}}").resolved);
        ReflectionHelpers.setStaticField(ZJSensorManager.class, "instance", null); // it keeps this app's services
    }

    @Test
    public void sharesUrlAndImagesThroughTheChooser() throws Exception {
        MainActivity activity = start();
        MainApplication app = MainApplication.getInstance();
        // Type 0 shares the url as EXTRA_TEXT and the title as EXTRA_SUBJECT in an ACTION_SEND
        // wrapped in a chooser.
        assertEquals(true, engine("XLXSystem.share", "{\"param\":{\"type\":0,\"url\":\"https://example.com/p\",\"title\":\"T\"}}").resolved);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER + " " + Intent.ACTION_SEND + " https://example.com/p T",
                chooser.getAction() + " " + send.getAction() + " " + send.getStringExtra(Intent.EXTRA_TEXT) + " " + send.getStringExtra(Intent.EXTRA_SUBJECT));

        try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), "pic.png"))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(true, engine("XLXSystem.share", "{\"param\":{\"type\":1,\"images\":[\"file://pic.png\",\"https://example.com/b.jpg\"]}}").resolved);
        send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        List<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Local images are copied into a Share folder on external storage and named by position
        // (0.jpg), while remote URLs are passed on as they are.
        String share = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Share/";
        assertEquals(Intent.ACTION_SEND_MULTIPLE + " [" + Uri.fromFile(new File(share + "0.jpg")) + ", https://example.com/b.jpg]", send.getAction() + " " + uris);
        assertTrue(new File(share + "0.jpg").exists()); // the receiving app reads it after the chooser

        // Each image read lets its file go.
        File fds = new File("/proc/self/fd");
        int open = fds.list().length;
        String images = String.join(",", Collections.nCopies(40, "\"file://pic.png\""));
        assertEquals(true, engine("XLXSystem.share", "{\"param\":{\"type\":1,\"images\":[" + images + "]}}").resolved);
        assertTrue(fds.list().length < open + 10);
    }

    @Test
    public void shareFailsWithoutUrlImagesOrKnownType() {
        start();
        // A missing url and an unknown type both give -3, and an image file that does not exist
        // gives -1000.
        assertEquals("-3", engine("XLXSystem.share", "{\"param\":{\"type\":0}}").code);
        assertEquals("-3", engine("XLXSystem.share", "{\"param\":{\"type\":2,\"url\":\"https://example.com\"}}").code);
        assertEquals("-1000", engine("XLXSystem.share", "{\"param\":{\"type\":1,\"images\":[\"file://missing.png\"]}}").code);
    }
}
