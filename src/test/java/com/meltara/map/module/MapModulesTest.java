/*
 * Drives the map modules "MapTool", "GPSLocation" and "MapPOISearch" through the bridge as JS
 * calls would, and checks their replies, callbacks and emitted events. setUp resets fields of the
 * XLXMapRegister singleton, sets provider 0, runs initAllSdks again and builds a bridge with
 * XLXMapViewPackage. call runs the main looper after each method, so posted replies and events
 * have arrived. callback also requires a finished reply and returns the first callback's
 * arguments. Fixes are injected through the LocationManager shadow by setFix and compass readings
 * through the SensorManager shadow. places writes search data to a JSON file, names it in a system
 * property for the search and geocode calls, and tearDown clears that property.
 */
package com.meltara.map.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;

import com.baidu.location.LocationClient;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.meltara.map.XLXMapRegister;
import com.meltara.map.XLXMapViewPackage;
import com.meltara.map.utils.XLXGpsUtils;
import com.rallalia.ZJBaseUtils.System.ZJSensorManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** E1, E5-E8: the map modules that XLXMapViewPackage creates, driven through the bridge as JS would. */
@RunWith(RobolectricTestRunner.class)
public class MapModulesTest {
    /**
     * The tests use this point as inside China and the Paris point as outside: in-China points are
     * shifted to BD09 or GCJ02, and the Paris point is returned unchanged.
     */
    private static final double LAT = 22.5431;   // Shenzhen, WGS84
    private static final double LNG = 114.0579;
    private static final double PARIS_LAT = 48.8566;
    private static final double PARIS_LNG = 2.3522;

    private final Application app = RuntimeEnvironment.getApplication();
    private CatalystInstance bridge;
    private XLXMapRegister register;

    @Before
    public void setUp() {
        register = XLXMapRegister.getInstance();
        // The singleton keeps these fields across tests, so they are cleared before initAllSdks to
        // start each test uninitialized.
        register.permissionGranted = false;
        register.baiduMapManager = null;
        register.setMapType(0);
        register.initAllSdks(app);
        bridge = new ReactInstanceManager(app, Collections.singletonList(new XLXMapViewPackage()))
                .getCurrentReactContext().getCatalystInstance();
    }

    @After
    public void tearDown() {
        // The search-data property is global, so it is cleared; tests that expect "no data"
        // failures rely on it being unset.
        System.clearProperty("com.baidu.mapapi.search.data");
    }

    private CatalystInstance.Reply call(String module, String method, String args) {
        CatalystInstance.Reply reply = bridge.callMethod(module, method, args);
        // Module answers and events may be posted to the main looper, so it is run before the
        // reply is returned.
        ShadowLooper.idleMainLooper();
        return reply;
    }

    private Object[] callback(String module, String method, String args) {
        CatalystInstance.Reply reply = call(module, method, args);
        // Unless the reply is done there are no callbacks to read, and the message names the
        // module and method that did not answer.
        assertTrue(module + "." + method + " answered", reply.isDone());
        return reply.callbacks.get(0);
    }

    private static String point(double lat, double lng) {
        // Ten decimals in Locale.US keep the JSON values precise enough for the 1e-9 comparisons.
        return String.format(Locale.US, "{\"latitude\":%.10f,\"longitude\":%.10f}", lat, lng);
    }

    private static double[] latLng(Object map) {
        ReadableMap m = (ReadableMap) map;
        return new double[]{m.getDouble("latitude"), m.getDouble("longitude")};
    }

    private static void assertPoint(double[] expected, Object actual, double delta) {
        double[] got = latLng(actual);
        assertEquals(expected[0], got[0], delta);
        assertEquals(expected[1], got[1], delta);
    }

    private void setFix(String provider, double lat, double lng, long elapsedMs) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        // Every caller passes a larger elapsedMs than the previous fix in its test (1000, 5000,
        // 9000, or 10000 upward), so fixes are ordered in time.
        location.setElapsedRealtimeNanos(TimeUnit.MILLISECONDS.toNanos(elapsedMs));
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Listener callbacks for the simulated fix are posted, so the looper is run to deliver
        // them.
        ShadowLooper.idleMainLooper();
    }

    // E1
    @Test
    public void sdkInitAndProviderSwitch() throws Exception {
        // This runs the work that initAllSdks posted before the register's state is checked.
        ShadowLooper.idleMainLooper();
        // The panorama engine's key check refuses: the grant stays off, so init runs again later.
        assertNotNull(register.baiduMapManager);
        assertFalse(register.permissionGranted);

        assertEquals(0, call("MapTool", "getMapType", "[]").returned);
        call("MapTool", "switchMap", "[2]");
        assertEquals(2, call("MapTool", "getMapType", "[]").returned);
        // A switch to -1 is ignored, and the provider stays 2.
        call("MapTool", "switchMap", "[-1]");
        assertEquals(2, call("MapTool", "getMapType", "[]").returned);
        // The first argument lands in apiKey and the second in mapKey.
        call("MapTool", "configMapServer", "[\"https://tiles.example/road?k=1\",\"https://tiles.example/sat?k=1\"]");
        assertEquals("https://tiles.example/road?k=1", register.apiKey);
        assertEquals("https://tiles.example/sat?k=1", register.mapKey);
    }

    // E5
    @Test
    public void onceAndContinuousLocationWithHeading() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // Two once-requests back to back: the first is answered with code "-4" when the second
        // arrives, and the second stays unresolved (null) until a fix comes.
        CatalystInstance.Reply earlier = call("GPSLocation", "requestOnceLocation", "[{}]");
        CatalystInstance.Reply once = call("GPSLocation", "requestOnceLocation", "[{\"coordType\":\"wgs84\"}]");
        assertEquals("-4", earlier.code);                   // replaced by the later request
        assertNull(once.resolved);
        setFix(LocationManager.GPS_PROVIDER, LAT, LNG, 1000);
        // The reply is WGS84 because of coordType "wgs84", while the event uses the provider's
        // default, BD09.
        assertEquals(Boolean.TRUE, once.resolved);
        assertPoint(new double[]{LAT, LNG}, once.value, 1e-6);
        // The event carries the default coordinates: BD09 on the Baidu map in China.
        assertPoint(XLXGpsUtils.wgs84ToBd09(LAT, LNG), bridge.getEvents("kOnLocationUpdate").get(0).payload, 1e-6);

        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(magnetic);
        shadowOf(sensors).addSensor(accelerometer);
        // The callback's first value is a non-zero id, which is later passed to stopLocation.
        CatalystInstance.Reply start = call("GPSLocation", "startLocation", "[{\"headingEnable\":true}]");
        assertTrue(((Integer) start.callbacks.get(0)[0]) != 0);
        // North along the device's -x axis: the top of the device points east.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(110); // the compass reports at most 10 times a second, by the wall clock
            // Gravity along +z means the device lies flat. The field (-30, 0, -40) has its
            // horizontal part along -x, so north is to the device's left and its top faces east,
            // about 90 degrees.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{0, 0, 9.81f}).build());
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetic).setValues(new float[]{-30, 0, -40}).build());
        }
        List<CatalystInstance.Event> headings = bridge.getEvents("kOnHeadingUpdate");
        assertFalse(headings.isEmpty());
        // The newest heading is used because the compass's reports settle over the samples.
        double rotate = ((ReadableMap) headings.get(headings.size() - 1).payload).getDouble("rotate");
        // The compass averages its samples (the first, before both sensors reported, reads 0).
        assertTrue("heading " + rotate, rotate > 80 && rotate <= 90);

        // A single fix must add exactly one update, and its rotate must equal the last heading
        // exactly.
        int before = bridge.getEvents("kOnLocationUpdate").size();
        setFix(LocationManager.GPS_PROVIDER, LAT + 0.001, LNG, 5000);
        List<CatalystInstance.Event> updates = bridge.getEvents("kOnLocationUpdate");
        assertEquals(before + 1, updates.size());
        ReadableMap update = (ReadableMap) updates.get(updates.size() - 1).payload;
        assertPoint(XLXGpsUtils.wgs84ToBd09(LAT + 0.001, LNG), update, 1e-6);
        assertEquals(rotate, update.getDouble("rotate"), 0);

        // After stopLocation with that id, a further fix must add no update, so the count stays at
        // before + 1.
        call("GPSLocation", "stopLocation", "[" + start.callbacks.get(0)[0] + "]");
        setFix(LocationManager.GPS_PROVIDER, LAT + 0.002, LNG, 9000);
        assertEquals(before + 1, bridge.getEvents("kOnLocationUpdate").size());
    }

    @Test
    public void headingCrossingNorthOnceTheCompassHistoryIsFull() throws Exception {
        // Clearing the compass singleton starts it with no history; it is cleared again at the end
        // so later tests also get a fresh one.
        ReflectionHelpers.setStaticField(ZJSensorManager.class, "instance", null); // a compass with no history
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(magnetic);
        shadowOf(sensors).addSensor(accelerometer);
        call("GPSLocation", "startLocation", "[{\"headingEnable\":true}]");
        // Flat; 50 samples at 358 degrees fill the history, then the device turns to 2 degrees.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{0, 0, 9.81f}).build());
        // Only the last of the 80 samples waits 110 ms, so the 10-per-second limit lets a report
        // through only after all of them. The expected 2 ± 0.1 means the heading follows the turn
        // across north instead of landing between 358 and 2.
        for (int i = 0; i < 80; i++) {
            if (i == 79) {
                Thread.sleep(110); // the compass reports at most 10 times a second
            }
            // Flipping the sign of x mirrors the heading across north: 50 samples at 358 degrees,
            // then 30 at 2.
            float x = i < 50 ? 1.05f : -1.05f;
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetic).setValues(new float[]{x, 30, -40}).build());
        }
        List<CatalystInstance.Event> headings = bridge.getEvents("kOnHeadingUpdate");
        assertEquals(2, ((ReadableMap) headings.get(headings.size() - 1).payload).getDouble("rotate"), 0.1);
        ReflectionHelpers.setStaticField(ZJSensorManager.class, "instance", null);
    }

    /** Writes the search data file: {name, address, metres north of the point, metres east} per place. */
    private void places(double[] bd09, Object[]... places) throws Exception {
        StringBuilder json = new StringBuilder("{\"places\":[");
        for (Object[] place : places) {
            // 111195 m is one degree of latitude, and longitude degrees shrink by cos(latitude):
            // 200 m north adds 200 / 111195 ≈ 0.0017987 degrees.
            double lat = bd09[0] + ((Number) place[2]).doubleValue() / 111195.0;
            double lng = bd09[1] + ((Number) place[3]).doubleValue() / (111195.0 * Math.cos(Math.toRadians(bd09[0])));
            // The prefix "{\"places\":[" is 11 characters long, so every entry but the first gets
            // a leading comma.
            json.append(json.length() > 11 ? "," : "").append(String.format(Locale.US,
                    "{\"name\":\"%s\",\"address\":\"%s\",\"latitude\":%.10f,\"longitude\":%.10f}", place[0], place[1], lat, lng));
        }
        File file = new File(app.getCacheDir(), "places.json");
        Files.write(file.toPath(), json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
        // The system property points the search and geocode calls at this file.
        System.setProperty("com.baidu.mapapi.search.data", file.getPath());
    }

    private static String names(Object list) {
        StringBuilder names = new StringBuilder();
        ReadableArray array = (ReadableArray) list;
        for (int i = 0; i < array.size(); i++) {
            // Names are joined in result order, so the assertions also check the order.
            names.append(i > 0 ? "," : "").append(array.getMap(i).getString("name"));
        }
        return names.toString();
    }

    // E6
    @Test
    public void areaSearchFindsKeysNearbyWithoutFilteredOnes() throws Exception {
        // Around the BD09 center: Tea House is 50 m east and Harbour Coffee 200 m north. Coffee
        // Closed is dropped by the "Closed" filter, Far Coffee is outside 500 m, and Bakery
        // matches no key. The expected order, 50 m before 200 m, puts the nearer place first.
        places(XLXGpsUtils.wgs84ToBd09(LAT, LNG),
                new Object[]{"Harbour Coffee", "1 Bay Road", 200, 0},
                new Object[]{"Tea House", "2 Bay Road", 0, 50},
                new Object[]{"Coffee Closed", "3 Bay Road", 100, 0},
                new Object[]{"Far Coffee", "9 Hill Road", 900, 0},
                new Object[]{"Bakery", "4 Bay Road", 10, 0});
        Object[] result = callback("MapPOISearch", "areaSearch", "[{\"position\":" + point(LAT, LNG)
                + ",\"radius\":500,\"keys\":[\"Coffee\",\"Tea\"],\"filters\":[\"Closed\"]}]");
        // The callback arguments are a success flag, a code (0 here) and the list of places.
        assertEquals(true, result[0]);
        assertEquals(0, result[1]);
        assertEquals("Tea House,Harbour Coffee", names(result[2]));
        assertEquals("2 Bay Road", ((ReadableArray) result[2]).getMap(0).getString("address"));
    }

    // E7
    @Test
    public void coordinateAndGeoTools() throws Exception {
        double[] bd09 = XLXGpsUtils.wgs84ToBd09(LAT, LNG);
        // On provider 0 in China, latlngConvert matches wgs84ToBd09 to 1e-9, and latlngToWgs84
        // recovers the WGS84 point only to 1e-6.
        Object[] converted = callback("MapTool", "latlngConvert", "[" + point(LAT, LNG) + "]");
        assertEquals(true, converted[0]);
        assertPoint(bd09, converted[1], 1e-9);
        Object[] back = callback("MapTool", "latlngToWgs84", "[" + point(bd09[0], bd09[1]) + "]");
        assertPoint(new double[]{LAT, LNG}, back[1], 1e-6);
        // Each element of the array is converted; only the count and the Shenzhen entry are
        // checked here.
        Object[] array = callback("MapTool", "latlngArrayConvert", "[[" + point(LAT, LNG) + "," + point(PARIS_LAT, PARIS_LNG) + "]]");
        assertEquals(2, ((ReadableArray) array[1]).size());
        assertPoint(bd09, ((ReadableArray) array[1]).getMap(0), 1e-9);

        // The place is 30 m north and 40 m east, so it lies sqrt(30² + 40²) = 50 m away, the 50 in
        // the expected text.
        places(bd09, new Object[]{"Civic Centre", "5 Fuhua Road", 30, 40});
        // The arguments are the radius in metres (100), then a BD09 point.
        Object[] geo = callback("MapTool", "reverseGeoCode", "[100," + point(bd09[0], bd09[1]) + "]");
        assertEquals(true, geo[0]);
        assertEquals("5 Fuhua Road", geo[1]);
        assertEquals("Civic Centre附近50米", geo[2]);

        // A one-degree step in latitude must give 111195 m ± 1, the same metres-per-degree that
        // places uses.
        Object[] distance = callback("MapTool", "getDistance", "[" + point(LAT, LNG) + "," + point(LAT + 1, LNG) + "]");
        assertEquals(true, distance[0]);
        assertEquals(111195, (Double) distance[1], 1);
    }

    // E8
    @Test
    public void thirdPartyNavigation() {
        // Installs are recorded in the package-manager shadow. On provider 0 only BaiduMap is
        // listed even with Google Maps present, and on provider 1 both maps are listed.
        install("com.baidu.BaiduMap");
        install("com.google.android.apps.maps");
        assertEquals(Collections.singletonList("BaiduMap"), ((ReadableArray) callback("MapTool", "supportNavMap", "[]")[0]).toArrayList());
        assertEquals(true, callback("MapTool", "isSupportMap", "[]")[0]);

        // Each helper converts the WGS84 destination once, whatever the map provider.
        String end = point(LAT, LNG);
        double[] bd09 = XLXGpsUtils.wgs84ToBd09(LAT, LNG);
        // Providers 0 and 2 must produce the same URI, with the WGS84 destination converted to
        // BD09 just once.
        String baidu = "baidumap://map/navi?location=" + bd09[0] + "," + bd09[1] + "&coord_type=bd09ll&type=BLK&src=com.meltara.gps";
        for (int provider : new int[]{0, 2}) {
            call("MapTool", "switchMap", "[" + provider + "]");
            call("MapTool", "openThridNav", "[{\"mapType\":\"BaiduMap\",\"start\":" + end + ",\"end\":" + end + "}]");
            // getNextStartedActivity removes the intent it returns, so each pass reads the one its
            // own call started.
            assertEquals(baidu, shadowOf(app).getNextStartedActivity().getDataString());
        }

        call("MapTool", "switchMap", "[1]");
        assertEquals(Arrays.asList("BaiduMap", "GoogleMap"), ((ReadableArray) callback("MapTool", "supportNavMap", "[]")[0]).toArrayList());
        assertEquals(false, callback("MapTool", "isSupportMap", "[]")[0]);
        install("com.google.android.gms");
        // On provider 1, isSupportMap turns true only once com.google.android.gms is installed.
        assertEquals(true, callback("MapTool", "isSupportMap", "[]")[0]);

        call("MapTool", "openThridNav", "[{\"mapType\":\"GoogleMap\",\"start\":" + end + ",\"end\":" + end + "}]");
        Intent google = shadowOf(app).getNextStartedActivity();
        // The Google intent takes the destination as given in WGS84 and targets the Maps package.
        assertEquals("google.navigation:q=" + LAT + "," + LNG, google.getDataString());
        assertEquals("com.google.android.apps.maps", google.getPackage());
        // Not installed: the store page opens instead.
        call("MapTool", "openThridNav", "[{\"mapType\":\"TXMap\",\"start\":" + end + ",\"end\":" + end + "}]");
        assertEquals("market://details?id=com.tencent.map", shadowOf(app).getNextStartedActivity().getDataString());
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static double metres(double[] a, Object b) {
        double[] p = latLng(b);
        // Baidu's DistanceUtil measures how far a converted point moved from the original.
        return com.baidu.mapapi.utils.DistanceUtil.getDistance(new com.baidu.mapapi.model.LatLng(a[0], a[1]),
                new com.baidu.mapapi.model.LatLng(p[0], p[1]));
    }

    @Test
    public void conversionRulesByProviderAndRegion() {
        double[] china = {LAT, LNG};
        double[] paris = {PARIS_LAT, PARIS_LNG};
        // Baidu: BD09 in China, about a kilometre off; abroad the Baidu map is WGS84.
        Object bd09 = callback("MapTool", "latlngConvert", "[" + point(LAT, LNG) + "]")[1];
        // The BD09 shift in China is expected to be between 100 m and 1500 m.
        assertTrue(metres(china, bd09) > 100 && metres(china, bd09) < 1500);
        assertPoint(paris, callback("MapTool", "latlngConvert", "[" + point(PARIS_LAT, PARIS_LNG) + "]")[1], 0);
        assertPoint(paris, callback("MapTool", "latlngToWgs84", "[" + point(PARIS_LAT, PARIS_LNG) + "]")[1], 0);
        // Bad input counts as (0,0), which is abroad and left as it is.
        assertPoint(new double[]{0, 0}, callback("MapTool", "latlngConvert", "[{}]")[1], 0);
        assertPoint(new double[]{0, 0}, callback("MapTool", "latlngConvert", "[{\"latitude\":null,\"longitude\":null}]")[1], 0);

        // Gaode: GCJ02 in China, a different shift from BD09; back to WGS84 by latlngToWgs84.
        call("MapTool", "switchMap", "[2]");
        Object gcj02 = callback("MapTool", "latlngConvert", "[" + point(LAT, LNG) + "]")[1];
        assertTrue(metres(china, gcj02) > 100 && metres(china, gcj02) < 1500);
        // The GCJ02 and BD09 results for the same point must differ by more than 100 m.
        assertTrue(metres(latLng(gcj02), bd09) > 100);
        double[] g = latLng(gcj02);
        assertPoint(china, callback("MapTool", "latlngToWgs84", "[" + point(g[0], g[1]) + "]")[1], 1e-6);
        assertPoint(paris, callback("MapTool", "latlngConvert", "[" + point(PARIS_LAT, PARIS_LNG) + "]")[1], 0);
        Object[] array = callback("MapTool", "latlngArrayConvert", "[[" + point(PARIS_LAT, PARIS_LNG) + "," + point(LAT, LNG) + "]]");
        assertPoint(paris, ((ReadableArray) array[1]).getMap(0), 0);
        assertPoint(g, ((ReadableArray) array[1]).getMap(1), 0);
        // An empty array gives an empty result.
        assertEquals(0, ((ReadableArray) callback("MapTool", "latlngArrayConvert", "[[]]")[1]).size());

        // Distances need two set points.
        assertEquals(Arrays.asList(false, 0), Arrays.asList(callback("MapTool", "getDistance", "[" + point(LAT, LNG) + ",{}]")));
        assertEquals(Arrays.asList(false, 0), Arrays.asList(callback("MapTool", "getDistance", "[{\"latitude\":0,\"longitude\":0}," + point(LAT, LNG) + "]")));
    }

    @Test
    public void reverseGeoCodeBranches() throws Exception {
        double[] bd09 = XLXGpsUtils.wgs84ToBd09(LAT, LNG);
        places(bd09, new Object[]{"Civic Centre", "5 Fuhua Road", 0, 0});
        // Baidu: the point is BD09 already; nothing within the radius fails.
        double[] away = {bd09[0] + 300 / 111195.0, bd09[1]};
        assertEquals(Arrays.asList(false), Arrays.asList(callback("MapTool", "reverseGeoCode", "[100," + point(away[0], away[1]) + "]")));
        assertEquals("Civic Centre附近300米", callback("MapTool", "reverseGeoCode", "[500," + point(away[0], away[1]) + "]")[2]);
        // Gaode in China: a GCJ02 point is converted to BD09 first.
        call("MapTool", "switchMap", "[2]");
        double[] gcj02 = XLXGpsUtils.wgs84ToGcj02(LAT, LNG);
        // The GCJ02 form of the same WGS84 point is converted to BD09 and lands on the place, at 0
        // m within a radius of 20.
        assertEquals("Civic Centre附近0米", callback("MapTool", "reverseGeoCode", "[20," + point(gcj02[0], gcj02[1]) + "]")[2]);
        // Gaode abroad and Google anywhere ask the platform geocoder (which knows nothing here).
        assertEquals(Arrays.asList(false, "", ""), Arrays.asList(callback("MapTool", "reverseGeoCode", "[20," + point(PARIS_LAT, PARIS_LNG) + "]")));
        call("MapTool", "switchMap", "[1]");
        assertEquals(Arrays.asList(false, "", ""), Arrays.asList(callback("MapTool", "reverseGeoCode", "[20," + point(bd09[0], bd09[1]) + "]")));
        // No data to answer from.
        System.clearProperty("com.baidu.mapapi.search.data");
        call("MapTool", "switchMap", "[0]");
        // Without the data property, provider 0 answers with [false] alone.
        assertEquals(Arrays.asList(false), Arrays.asList(callback("MapTool", "reverseGeoCode", "[20," + point(bd09[0], bd09[1]) + "]")));
    }

    @Test
    public void locationCoordTypesAndFailures() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Denied permissions give code "-2"; with coarse permission granted but privacy not
        // agreed, the code is "-3"; agreement is then restored.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        CatalystInstance.Reply denied = call("GPSLocation", "requestOnceLocation", "[{}]");
        assertEquals("-2", denied.code);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationClient.setAgreePrivacy(false);
        assertEquals("-3", call("GPSLocation", "requestOnceLocation", "[{}]").code);
        LocationClient.setAgreePrivacy(true);

        // types[i] lines up with china[i], the expected in-China result for that coordinate type.
        String[] types = {"bd09ll", "gcj02", "wgs84"};
        double[][] china = {XLXGpsUtils.wgs84ToBd09(LAT, LNG), XLXGpsUtils.wgs84ToGcj02(LAT, LNG), {LAT, LNG}};
        for (int i = 0; i < types.length; i++) {
            // A new request is answered with the last known fix.
            setFix(LocationManager.NETWORK_PROVIDER, LAT, LNG, 10000L * (i + 1));
            CatalystInstance.Reply once = call("GPSLocation", "requestOnceLocation", "[{\"coordType\":\"" + types[i] + "\"}]");
            assertEquals(types[i], Boolean.TRUE, once.resolved);
            assertPoint(china[i], once.value, 1e-5);
            // Abroad every type gives the WGS84 fix as it is.
            setFix(LocationManager.NETWORK_PROVIDER, PARIS_LAT, PARIS_LNG, 10000L * (i + 1) + 5000);
            once = call("GPSLocation", "requestOnceLocation", "[{\"coordType\":\"" + types[i] + "\"}]");
            assertPoint(new double[]{PARIS_LAT, PARIS_LNG}, once.value, 1e-9);
        }
        // Without a type: on the Gaode map GCJ02 in China.
        call("MapTool", "switchMap", "[2]");
        setFix(LocationManager.NETWORK_PROVIDER, LAT, LNG, 60000);
        CatalystInstance.Reply once = call("GPSLocation", "requestOnceLocation", "[{}]");
        assertPoint(china[1], once.value, 1e-5);

        // No provider on: the request fails with the SDK's failure type.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With every provider off, the reply is rejected with code "62".
        CatalystInstance.Reply failed = call("GPSLocation", "requestOnceLocation", "[{}]");
        assertEquals(Boolean.FALSE, failed.resolved);
        assertEquals("62", failed.code);
    }

    @Test
    public void areaSearchRules() throws Exception {
        String position = "\"position\":" + point(LAT, LNG);
        // The four bad inputs are no position, no keys, empty keys and a (0, 0) position; each
        // must give [false, -1].
        for (String bad : new String[]{"{\"keys\":[\"Tea\"]}", "{" + position + "}", "{" + position + ",\"keys\":[]}",
                "{\"position\":{\"latitude\":0,\"longitude\":0},\"keys\":[\"Tea\"]}"}) {
            Object[] result = callback("MapPOISearch", "areaSearch", "[" + bad + "]");
            assertEquals(bad, -1, result[1]);
            assertEquals(false, result[0]);
        }
        // No search data: a service error.
        assertEquals(Arrays.asList(false, 1), Arrays.asList(callback("MapPOISearch", "areaSearch", "[{" + position + ",\"keys\":[\"Tea\"]}]")).subList(0, 2));

        // Noodle Bar is 100 m away with "Tea" only in its address, and Tea Garden is 550 m away
        // with "Tea" in its name. With the defaults, Tea Garden is out of range and the address
        // match is off, so the result is empty.
        places(XLXGpsUtils.wgs84ToBd09(LAT, LNG),
                new Object[]{"Noodle Bar", "7 Tea Street", 100, 0},
                new Object[]{"Tea Garden", "8 Bay Road", 550, 0});
        // The default radius is 500 m, and the module keeps an address match only when asked to
        // (by a boolean).
        assertEquals(Arrays.asList(true, 0, Arguments.createArray()), Arrays.asList(callback("MapPOISearch", "areaSearch",
                "[{" + position + ",\"keys\":[\"Tea\"]}]")));
        // The string "yes" is not a boolean, so the address match stays off; radius 600 brings in
        // Tea Garden alone.
        assertEquals("Tea Garden", names(callback("MapPOISearch", "areaSearch",
                "[{" + position + ",\"keys\":[\"Tea\"],\"searchAddrEnable\":\"yes\",\"radius\":600}]")[2]));
        // More than ten keys: the eleventh and later are searched in a second round.
        StringBuilder keys = new StringBuilder();
        // Ten dummy keys k0 to k9 come first, which makes "Noodle" the eleventh key.
        for (int i = 0; i < 10; i++) {
            keys.append("\"k").append(i).append("\",");
        }
        Object[] result = callback("MapPOISearch", "areaSearch", "[{" + position + ",\"keys\":[" + keys + "\"Noodle\"]}]");
        assertEquals(Arrays.asList(true, 0), Arrays.asList(result).subList(0, 2));
        assertEquals("Noodle Bar", names(result[2]));
        result = callback("MapPOISearch", "areaSearch", "[{" + position + ",\"keys\":[\"Noodle\"],\"filters\":null,\"tags\":null}]");
        assertEquals("Noodle Bar", names(result[2]));       // null filters and tags: none
        // With address matching on and radius 700, Noodle Bar matches through "7 Tea Street", and
        // Tea Garden is removed by the "Garden" filter.
        result = callback("MapPOISearch", "areaSearch", "[{" + position + ",\"keys\":[\"Tea\"],\"searchAddrEnable\":true,\"filters\":[\"Garden\"],\"radius\":700}]");
        assertEquals("Noodle Bar", names(result[2]));
    }
}
