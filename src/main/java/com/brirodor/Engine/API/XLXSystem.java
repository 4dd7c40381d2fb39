/*
 * Exposes device and system functions to a React Native script layer. Methods marked with a
 * blocking synchronous @ReactMethod return their value directly. Methods marked @XLXEMethod take
 * an XLXEngineBridge, read their arguments from its params JSON and answer once through
 * sendSuccess or sendFailure. The Wi-Fi list and cell scans both check fine-location permission
 * first, then turn platform records into arrays of writable maps. The sensor methods register
 * listeners on the ZJSensorManager singleton, and those listeners push later events through
 * XLXRNEngineManager after the first reply. The configuration methods write into the singletons
 * ZJUserStorage, XLXEngineData, MainApplication, AppData and XLXMapRegister.
 */
package com.brirodor.Engine.API;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.CellIdentityNr;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.rallalia.ZJBaseUtils.Enum.ZJPhoneType;
import com.rallalia.ZJBaseUtils.File.ZJFileManager;
import com.rallalia.ZJBaseUtils.System.ZJSensorManager;
import com.rallalia.ZJBaseUtils.System.ZJSystem;
import com.rallalia.ZJBaseUtils.UserStorage.ZJUserStorage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.brivofen.libjpush.JPushModule;
import com.meltara.map.XLXMapRegister;
import com.brirodor.AppData;
import com.brirodor.Engine.RN.XLXRNEngineManager;
import com.brirodor.Engine.Tool.ShareUtil;
import com.brirodor.Engine.XLXEMethod;
import com.brirodor.Engine.XLXEngineBridge;
import com.brirodor.Engine.XLXEngineData;
import com.brirodor.Engine.XLXEngineErrType;
import com.brirodor.MainApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

public class XLXSystem extends XLXEBaseModule {
    /**
     * Storage key under which updateAppletVersion saves the version string; it is public, so code
     * outside this class can read the same entry.
     */
    public static final String kAppletVersion = "kAppletVersion";
    /**
     * Linear search by SSID that returns the index of the first entry whose SSID equals the given
     * one, or -1. Because getWiFiListInfo calls it once per scan result, deduplication costs time
     * quadratic in the number of results.
     */
    private int getItemPosition(List<ScanResult> lists, ScanResult scanResult) {
        for (int i = 0; i < lists.size(); i++) {
            if (scanResult.SSID.equals(lists.get(i).SSID)) {
                return i;
            }
        }
        return -1;
    }

    @XLXEMethod
    public void configKeyboard(XLXEngineBridge bridge){
        // Replies at once with no payload and reads no parameters.
        bridge.sendSuccess(null);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public void updateAppletVersion(String inVersion) {
        String version = inVersion;
        // A null or empty version is stored as "0", so the saved entry is never empty; for
        // example, "" becomes "0".
        if (version == null || version.length() == 0) {
            version = "0";
        }
        ZJUserStorage.getInstance().putString(kAppletVersion, version);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String exitApp() {
        // System.exit ends the process and does not return normally; the return below exists only
        // because the compiler requires a String result.
        System.exit(0);
        return "";
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getPhoneName() {
        ZJPhoneType phoneType = ZJPhoneType.detect();
        // When the phone type cannot be detected, the generic name "android" is returned instead
        // of a brand.
        if (phoneType==ZJPhoneType.UNKOWN) {
            return "android";
        } else {
            return phoneType.getBrand();
        }
    }


    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getTimeZoneString() {
        String timeZone = TimeZone.getDefault().getID();//Asia/Shanghai
        // Falls back to the fixed zone ID only when the default zone reports a null or empty ID.
        if (timeZone == null || timeZone.length() == 0) {
            timeZone = "Asia/Shanghai";
        }
        return timeZone;
    }

    @XLXEMethod
    public void getWiFiInfo(XLXEngineBridge bridge){
        String wifiName = ZJSystem.getWifiSsid(bridge.reactContext);
        WritableMap allMap = Arguments.createMap();
        // Android reports "<unknown ssid>" when the SSID is not available. In that case, and when
        // the name is null or empty, the reply is an empty map rather than a failure.
        if (wifiName!=null && wifiName.length()>0 && !"<unknown ssid>".equals(wifiName)) {
            allMap.putString("ssid", wifiName);
        }
        bridge.sendSuccess(allMap);
    }

    @XLXEMethod
    public void getWiFiListInfo(XLXEngineBridge bridge){
        // The permission check runs before any scan access; without the permission the caller gets
        // NoPermission and nothing else happens.
        if (ContextCompat.checkSelfPermission(bridge.reactContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            bridge.sendFailure(XLXEngineErrType.NoPermission);
            return;
        }

        WifiManager wifiManager = (WifiManager) bridge.reactContext.getSystemService(
                Context.WIFI_SERVICE);
        // getScanResults returns the results of the most recent scan; this method does not start a
        // new scan.
        List<ScanResult> scanResults = wifiManager.getScanResults();
        List<ScanResult> finalScanResults = new ArrayList<>();

        // Keep one entry per SSID, the one with the strongest signal
        for (ScanResult scanResult : scanResults) {
            int itemPosition = getItemPosition(finalScanResults, scanResult);
            if (itemPosition != -1) {
                // Replacing the entry at the same index keeps first-seen order. For example, A at
                // -70, B at -60 and A at -50 give [A at -50, B at -60], because a higher, less
                // negative dBm level is stronger.
                if (finalScanResults.get(itemPosition).level < scanResult.level) {
                    finalScanResults.remove(itemPosition);
                    finalScanResults.add(itemPosition, scanResult);
                }
            } else {
                finalScanResults.add(scanResult);
            }
        }

        WritableArray allArray = Arguments.createArray();
        for (int i = 0; i < finalScanResults.size(); i++) {

            WritableMap map = Arguments.createMap();
            // Each entry always has ssid and level; bssid is added when it is non-null, and rssi
            // repeats the level value when the SSID is non-null.
            map.putString("ssid",finalScanResults.get(i).SSID);
            map.putInt("level",finalScanResults.get(i).level);
            if (finalScanResults.get(i).BSSID != null) {
                map.putString("bssid",finalScanResults.get(i).BSSID);
            }
            if (finalScanResults.get(i).SSID != null) {
                map.putInt("rssi",finalScanResults.get(i).level);
            }
            allArray.pushMap(map);
        }
        bridge.sendSuccess(allArray);
    }

    @XLXEMethod
    public void getGSMStationListInfo(XLXEngineBridge bridge){
        if (ContextCompat.checkSelfPermission(bridge.reactContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            bridge.sendFailure(XLXEngineErrType.NoPermission);
            return;
        }
        TelephonyManager tm = (TelephonyManager)  bridge.reactContext.getSystemService(Context.TELEPHONY_SERVICE);

        List<CellInfo> cellInfoList = tm.getAllCellInfo();
        WritableArray allArray = Arguments.createArray();
        // Records for which handleCellListInfo returns null are left out, so the array can be
        // shorter than the platform list.
        for (CellInfo info : cellInfoList) {
            WritableMap map = handleCellListInfo(info);
            if (map!=null) {
                allArray.pushMap(map);
            }
        }
        bridge.sendSuccess(allArray);
    }

    private static int parseCellCode(String code) {
        // A null code becomes the sentinel Integer.MAX_VALUE; otherwise the digits are parsed, so
        // "460" gives 460.
        return code == null ? Integer.MAX_VALUE : Integer.parseInt(code);
    }

    /**
     * Builds a map with the keys mcc, mnc, lac, cid and rssi from one cell record, or returns null
     * when the MCC is unavailable. A record of a type not listed below keeps every field at 0, so
     * it still yields a map of zeros.
     */
    public WritableMap handleCellListInfo(CellInfo info) {
        int mcc = 0;
        int mnc = 0;
        int lac = 0;
        int ci = 0;
        int rssi = 0;
        // TD-SCDMA and NR cell types exist only from API 29, so they are tested behind the Q check
        // before the older types. Their MCC and MNC come as strings and are parsed to ints (an
        // unavailable one, null, as Integer.MAX_VALUE). Signal dBm is read only from API 30; below
        // that rssi stays 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && info instanceof CellInfoTdscdma) {
            CellInfoTdscdma cell = (CellInfoTdscdma) info;
            mcc = parseCellCode(cell.getCellIdentity().getMccString());
            mnc = parseCellCode(cell.getCellIdentity().getMncString());
            lac = cell.getCellIdentity().getLac();
            ci = cell.getCellIdentity().getCid();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                rssi = info.getCellSignalStrength().getDbm();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && info instanceof CellInfoNr) {
            CellInfoNr cell = (CellInfoNr) info;
            mcc = parseCellCode(((CellIdentityNr) cell.getCellIdentity()).getMccString());
            mnc = parseCellCode(((CellIdentityNr) cell.getCellIdentity()).getMncString());
            // For NR, the tracking area code goes into the lac key and the physical cell id into
            // cid, so callers get the same keys for every radio type.
            lac = ((CellIdentityNr) cell.getCellIdentity()).getTac();
            ci = ((CellIdentityNr) cell.getCellIdentity()).getPci();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                rssi = info.getCellSignalStrength().getDbm();
            }
        } else  if (info instanceof CellInfoGsm) {
            CellInfoGsm cell = (CellInfoGsm) info;
            mcc = cell.getCellIdentity().getMcc();
            mnc = cell.getCellIdentity().getMnc();
            lac = cell.getCellIdentity().getLac();
            ci = cell.getCellIdentity().getCid();
            rssi = cell.getCellSignalStrength().getDbm();
        } else  if (info instanceof CellInfoLte) {
            CellInfoLte cell = (CellInfoLte) info;
            mcc = cell.getCellIdentity().getMcc();
            mnc = cell.getCellIdentity().getMnc();
            // LTE is mapped in the same way as NR: tracking area code to lac and physical cell id
            // to cid.
            lac = cell.getCellIdentity().getTac();
            ci = cell.getCellIdentity().getPci();
            rssi = cell.getCellSignalStrength().getDbm();
        } else  if (info instanceof CellInfoWcdma) {
            CellInfoWcdma cell = (CellInfoWcdma) info;
            mcc = cell.getCellIdentity().getMcc();
            mnc = cell.getCellIdentity().getMnc();
            lac = cell.getCellIdentity().getLac();
            ci = cell.getCellIdentity().getCid();
            rssi = cell.getCellSignalStrength().getDbm();
        } else  if (info instanceof CellInfoCdma) {
            CellInfoCdma cell = (CellInfoCdma) info;
            // CDMA has no MCC, so it is sent as 0. The system id, network id and base station id
            // fill mnc, lac and cid.
            mcc = 0;
            mnc = cell.getCellIdentity().getSystemId();
            lac = cell.getCellIdentity().getNetworkId();
            ci = cell.getCellIdentity().getBasestationId();
            rssi = cell.getCellSignalStrength().getDbm();
        }

        // Integer.MAX_VALUE marks an unavailable MCC
        if (mcc == Integer.MAX_VALUE) {
            // Only the MCC is tested here; an MNC that parsed to the sentinel passes through
            // unchanged.
            return null;
        }

        WritableMap map = Arguments.createMap();

        map.putInt("mcc",mcc);
        map.putInt("mnc",mnc);
        map.putInt("lac",lac);
        map.putInt("cid",ci);
        map.putInt("rssi",rssi);
        return map;
    }

    @XLXEMethod
    public void setBackKeyInvalid(XLXEngineBridge bridge){
        // optBoolean yields false when "enable" is missing or is not a boolean. The result is
        // stored in the shared XLXEngineData field ready.
        boolean enable =  bridge.params.optBoolean("enable");
        XLXEngineData.getInstance().ready = enable;
        bridge.sendSuccess(null);
    }

    @XLXEMethod
    public void setScreenBrightOn(XLXEngineBridge bridge){
        // Keep-screen-on is applied to the current activity of the React context; a missing
        // "enable" turns it off.
        boolean enable =  bridge.params.optBoolean("enable");
        ZJSystem.setScreenKeepOn(bridge.reactContext.getCurrentActivity(), enable);
        bridge.sendSuccess(null);
    }

    @XLXEMethod
    public void setupConfig(XLXEngineBridge bridge){
        // Each key is applied only when it is present, so keys left out keep their earlier values.
        if (bridge.params.has("mainColor")) {
            MainApplication.getInstance().mainColor = bridge.params.optString("mainColor");
        }
        if (bridge.params.has("btnBg")) {
            MainApplication.getInstance().btnBg = bridge.params.optString("btnBg");
        }
        if (bridge.params.has("language")) {
            AppData.getInstance().language = bridge.params.optString("language", "zh");
            // The map register is given the same language value as AppData, so both hold the same
            // value after this call.
            XLXMapRegister.getInstance().language = AppData.getInstance().language;
        }
        bridge.sendSuccess(null);
    }

    @XLXEMethod
    public void callMonitor(XLXEngineBridge bridge){
        boolean enable =  bridge.params.optBoolean("enable");
        // When enabled, each call-state change is sent as an event on the "XLXSystem.callMonitor"
        // channel with the state under "type". The context is set before the listener is
        // registered. A missing "enable" counts as false and takes the stopProximity branch.
        if (enable) {
            ZJSensorManager.getInstance().setContext(bridge.reactContext);
            ZJSensorManager.getInstance().setCallListener(new ZJSensorManager.SensorCallListener() {
                @Override
                public void onCallStateChanged(int type) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("type", type);
                    XLXRNEngineManager.shared().sendEventMsg(
                            "XLXSystem.callMonitor",
                            "callMonitorHandler.onSuccess",
                            "callMonitorHandler.onFail",
                            map,
                            XLXEngineBridge.XLXECallbackType.Success
                    );
                }
            });
        } else {
            ZJSensorManager.getInstance().stopProximity();
        }
        // This success is the immediate reply to the request; later call-state events reach the
        // script separately through sendEventMsg, using the handler names given there.
        bridge.sendSuccess(null);
    }

    @XLXEMethod
    public void proximitySensor(XLXEngineBridge bridge){
        boolean enable =  bridge.params.optBoolean("enable");
        if (enable) {
            ZJSensorManager.getInstance().setContext(bridge.reactContext);
            // Each proximity change is sent as an event whose "enable" key holds the nearBy flag.
            // As in callMonitor, the first reply is sent right away and the events follow later.
            ZJSensorManager.getInstance().startProximity(true, new ZJSensorManager.SensorProximityListener() {
                @Override
                public void onProximityChanged(Boolean nearBy) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("enable", nearBy);
                    XLXRNEngineManager.shared().sendEventMsg(
                            "XLXSystem.proximitySensor",
                            "proximitySensorHandler.onSuccess",
                            "proximitySensorHandler.onFail",
                            map,
                            XLXEngineBridge.XLXECallbackType.Success
                    );
                }
            });
        } else {
            ZJSensorManager.getInstance().stopProximity();
        }
        bridge.sendSuccess(null);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getAppletDownloadDir() {
        // Returns the absolute path of the File that ZJFileManager gives for the relative path
        // "SmartApp/download"; getAppletHomeDir does the same for "SmartApp/last".
        File file = ZJFileManager.createFileOrDir("SmartApp/download", true, true);
        return file.getAbsolutePath();

    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getAppletHomeDir() {
        File file = ZJFileManager.createFileOrDir("SmartApp/last", true, true);
        return file.getAbsolutePath();
    }

    @XLXEMethod()
    public void openWiFiPage(XLXEngineBridge bridge){
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // FLAG_ACTIVITY_NEW_TASK lets the settings screen start even when the context used to
        // launch it is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        XLXEngineData.getInstance().startActivity(intent);
        bridge.sendSuccess(null);
    }

    @XLXEMethod
    public void openSettings(XLXEngineBridge bridge){
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        XLXEngineData.getInstance().startActivity(intent);
        bridge.sendSuccess(null);
    }

    @XLXEMethod
    public void openNotiSetting(XLXEngineBridge bridge){
        // Delegates to ZJSystem with the React context and always replies with success.
        ZJSystem.openNotificationSetting(bridge.reactContext);
        bridge.sendSuccess(null);
    }

    @XLXEMethod
    public void share(XLXEngineBridge bridge){
        // Each parameter is read in its own try block, so a missing or wrongly typed one only
        // leaves its default. For example, params without "type" fall through to a link share with
        // type 0.
        int type = 0;
        String title = "";
        String url = "";

        try {
            type = bridge.params.getInt("type");
        } catch (JSONException ignored) {
        }
        try {
            title = bridge.params.getString( "title");
        } catch (JSONException ignored) {
        }
        try {
            url = bridge.params.getString( "url");
        } catch (JSONException ignored) {
        }

        if (type == 0) {
            // A link share needs a non-empty url, but the title may stay empty.
            if (url.length() == 0) {
                bridge.sendFailure(XLXEngineErrType.ParaMissing);
                return;
            }
            ShareUtil.shareUrl(
                    bridge.reactContext.getCurrentActivity(),
                    url,
                    title
            );
            bridge.sendSuccess(null);
        } else if (type == 1) {
            ArrayList<Uri> imageUris = new ArrayList<>();
            // The Share folder sits under the root of external storage and is deleted before new
            // images are saved, so files from an earlier share do not remain.
            String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Share/";
            ZJFileManager.deleteRecursively(dir);

            try{
                JSONArray images = bridge.params.getJSONArray("images");
                for (int i = 0; i < images.length(); i++) {
                    String imageUrl = images.getString(i);
                    // Strings that do not start with "http" are loaded as local bitmaps and saved
                    // under their position index; the second image, for example, becomes "1.jpg".
                    // An image that fails to load or save is skipped without an error. Strings
                    // that start with "http" are passed on as parsed Uris without being
                    // downloaded.
                    if (!imageUrl.startsWith("http")) {
                        Bitmap bitmap = ZJFileManager.loadBitmap(bridge.reactContext.getCurrentActivity(), imageUrl);
                        if (bitmap!=null) {
                            Uri imageUri = ZJFileManager.saveBitmap(bitmap, dir + i + ".jpg");
                            if (imageUri != null) {
                                imageUris.add(imageUri);
                            }
                        }
                    } else {
                        imageUris.add(Uri.parse(imageUrl));
                    }
                }
            } catch (JSONException ignored) {
            }

            // Failure is reported only when no image could be collected. The Share folder stays for
            // the receiving app to read; the next image share clears it first.
            if (imageUris.size() > 0) {
                ShareUtil.shareImages(
                        bridge.reactContext.getCurrentActivity(),
                        imageUris,
                        title
                );
                bridge.sendSuccess(null);
            } else {
                bridge.sendFailure(XLXEngineErrType.OperateFailed);
            }
        } else {
            // Any type other than 0 (link) or 1 (images) is reported as ParaMissing.
            bridge.sendFailure(XLXEngineErrType.ParaMissing);
        }
    }
    @XLXEMethod
    public void testInfo(XLXEngineBridge bridge){
        WritableMap allMap = Arguments.createMap();

        String accountId = AppData.getInstance().accountId != null ? AppData.getInstance().accountId :"";
        allMap.putString("testErrStr",accountId);

        String regId = JPushModule.jpushRegID;
        regId = regId != null ? regId :"";
        allMap.putString("jpushRegId",regId);

        String jpushAlias = JPushModule.jpushAlias;
        if (jpushAlias != null && jpushAlias.length()>0 ) {
            allMap.putString("jpushAlias","1");
        } else {
            allMap.putString("jpushAlias", String.valueOf(JPushModule.errCode));
        }

        allMap.putString("phoneMode",ZJPhoneType.getManufacturer());

        bridge.sendSuccess(allMap);
    }
}
