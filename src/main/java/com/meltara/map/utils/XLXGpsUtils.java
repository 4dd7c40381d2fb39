package com.meltara.map.utils;

/**
 * 坐标系转换工具 (WGS84 / GCJ02 / BD09)<br>
 * All points are (latitude, longitude) and every array result is {latitude, longitude}.
 * WGS84 and GCJ02 differ only inside China; BD09 is offset from GCJ02 everywhere. Baidu SDK
 * fixes are BD09 inside China and WGS84 abroad.
 */
public class XLXGpsUtils {

    private static final double PI = Math.PI;
    /**
     * π·3000/180 ≈ 52.36, the angle factor in the BD09 offset terms.
     */
    private static final double X_PI = Math.PI * 3000.0 / 180.0;
    // Krasovsky 1940 ellipsoid, the one GCJ02 is defined on.
    private static final double A = 6378245.0;
    /**
     * The eccentricity squared of that ellipsoid.
     */
    private static final double EE = 0.00669342162296594323;

    private static XLXGpsUtils instance = null;

    /**
     * A lazy singleton. The coordinate conversions are static and need no instance.
     */
    public static synchronized XLXGpsUtils getInstance() {
        if (instance == null) {
            instance = new XLXGpsUtils();
        }
        return instance;
    }

    /**
     * 打开Gps: a map page uses the position (the views show the location marker).
     */
    public void start() {
    }

    /**
     * 关闭Gps: a page that replays a track needs no live position.
     */
    public void stop() {
    }

    /**
     * A rough rectangle around China, where the GCJ02 offset applies.
     */
    public boolean isInChina(double lat, double lng) {
        return !isOverseas(lat, lng);
    }

    public static boolean isOverseas(double lat, double lng) {
        // Degrees; a point exactly on a bound counts as inside China. E.g. Tokyo (35.68, 139.69)
        // is overseas, since 139.69 > 137.8347.
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    /**
     * A Baidu SDK fix to GCJ02: BD09 inside China, already WGS84 (= GCJ02 there) abroad.
     */
    public static double[] convertCoord(double lat, double lng) {
        // Outside the rectangle the fix is returned unchanged, because there WGS84 equals GCJ02.
        if (isOverseas(lat, lng)) {
            return new double[]{lat, lng};
        }
        return bd09ToGcj02(lat, lng);
    }

    /**
     * A point of a non-Baidu map (GCJ02) to BD09, for the Baidu panorama.
     */
    public static double[] transformCoord(double lat, double lng) {
        return gcj02ToBd09(lat, lng);
    }

    public static double[] wgs84ToGcj02(double lat, double lng) {
        if (isOverseas(lat, lng)) {
            return new double[]{lat, lng};
        }
        double[] d = delta(lat, lng);
        return new double[]{lat + d[0], lng + d[1]};
    }

    /**
     * Inverse of wgs84ToGcj02 by fixed-point iteration (under a millimetre after a few steps).
     */
    public static double[] gcj02ToWgs84(double lat, double lng) {
        if (isOverseas(lat, lng)) {
            return new double[]{lat, lng};
        }
        // Starts from the GCJ02 point itself. Each step evaluates the offset at the improved
        // guess, and the offset changes slowly with position, so 10 steps settle.
        double wgsLat = lat;
        double wgsLng = lng;
        for (int i = 0; i < 10; i++) {
            double[] d = delta(wgsLat, wgsLng);
            wgsLat = lat - d[0];
            wgsLng = lng - d[1];
        }
        return new double[]{wgsLat, wgsLng};
    }

    public static double[] gcj02ToBd09(double lat, double lng) {
        // Polar form about (0, 0) with small radius and angle corrections, then a fixed shift of
        // 0.006° in latitude and 0.0065° in longitude.
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    public static double[] bd09ToGcj02(double lat, double lng) {
        // Undoes the shift first, then the corrections. These are evaluated at the shifted point,
        // so a round trip is close but not exact.
        double x = lng - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
    }

    public static double[] wgs84ToBd09(double lat, double lng) {
        double[] gcj = wgs84ToGcj02(lat, lng);
        return gcj02ToBd09(gcj[0], gcj[1]);
    }

    /**
     * bd09ToGcj02 applies everywhere; only the GCJ02-to-WGS84 step passes overseas points through
     * unchanged.
     */
    public static double[] bd09ToWgs84(double lat, double lng) {
        double[] gcj = bd09ToGcj02(lat, lng);
        return gcj02ToWgs84(gcj[0], gcj[1]);
    }

    /**
     * The GCJ02 offset {dLat, dLng} in degrees at a WGS84 point.
     */
    private static double[] delta(double lat, double lng) {
        // The polynomial offsets are measured from 105°E, 35°N.
        double x = lng - 105.0;
        double y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Scales the offsets to degrees: latitude by the meridian radius A(1−EE)/(1−EE·sin²φ)^1.5,
        // longitude by the parallel radius A·cosφ/√(1−EE·sin²φ).
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
        return new double[]{dLat, dLng};
    }
}
