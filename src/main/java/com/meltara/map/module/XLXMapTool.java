/*
 * Exposes the React Native module "MapTool", which converts coordinates between WGS-84 and the
 * map's coordinate system, reverse geocodes, measures distance, projects points to the screen and
 * opens external navigation apps. Most methods branch on the map type held by the XLXMapRegister
 * singleton, which switchMap sets and getMapType reads, so a result depends on earlier calls.
 * Results go back through one-shot JS callbacks, and latlngArrayConvert reuses latlngConvert with
 * an internal collecting callback.
 */
package com.meltara.map.module;

import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.meltara.map.XLXMapRegister;
import com.meltara.map.protocol.XLXMapType;
import com.meltara.map.protocol.XLXMapViewProtocol;
import com.meltara.map.protocol.baidu.BDGeoResultListener;
import com.meltara.map.utils.XLXGpsUtils;
import com.meltara.map.utils.XLXMapNavUtils;
import com.meltara.map.utils.XLXMapUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * React Native module "MapTool" with coordinate conversion, geocoding, distance and third-party
 * navigation helpers. getMapType returns the current map type: 0 Baidu, 1 Google, 2 Gaode.
 */
public class XLXMapTool extends ReactContextBaseJavaModule {

    // app 上下文
    private ReactApplicationContext reactContext = null;

    /**
     * 构造函数
     * @param reactContext app 上下文
     */
    public XLXMapTool(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    /**
     * web api 反地址解析经纬度信息
     * @param pos 经纬度信息
     * @param callback 回调函数
     */
    private void reverseGeoCodeWithGeocoder(LatLng pos, Callback callback)  {
        // Uses the platform Geocoder with the default locale and asks for one address. On success
        // the callback gets (true, locality, locality followed by feature name). With no address
        // or an IOException it gets (false, "", ""). reverseGeoCode calls this for Google maps and
        // for overseas points on maps that are not Baidu.
        Geocoder geoCoder = new Geocoder(reactContext.getApplicationContext(), Locale.getDefault());
        try {
            List<Address> result = geoCoder.getFromLocation(pos.latitude, pos.longitude, 1);
            if (result != null && result.size() > 0) {
                String data = result.get(0).getLocality() + result.get(0).getFeatureName();
                callback.invoke(true, result.get(0).getLocality(), data);
            } else {
                callback.invoke(false, "", "");
            }
        } catch (IOException e) {
            e.printStackTrace();
            callback.invoke(false, "", "");
        }
    }


    // *************************** 定义地图工具 ***************************
    /**
     * 设置系统参数
     *
     * @param apiKey  key值
     * @param clientName 客户名
     */
    @ReactMethod
    public void configMapServer(String apiKey, String clientName) {
        // The client name is stored in the register's mapKey field; both values are stored as
        // given, without checks.
        XLXMapRegister.getInstance().apiKey = apiKey;
        XLXMapRegister.getInstance().mapKey = clientName;
    }

    /**
     * 获取地图常量
     *
     * @return 初始化需要设置的常量
     */
    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        // The map type values are for switchMap, and the string names are the values openThridNav
        // matches on.
        constants.put("Baidu", XLXMapType.Baidu);
        constants.put("Google", XLXMapType.Google);
        constants.put("Gaode", XLXMapType.Gaode);
        constants.put("CNG", XLXMapType.CNG);

        constants.put("BaiduMap", "BaiduMap");
        constants.put("GaodeMap", "GaodeMap");
        constants.put("TXMap", "TXMap");
        constants.put("GoogleMap", "GoogleMap");
        return constants;
    }

    /**
     * js 转 地图信息
     *
     * @param point 转化值
     * @param callback 安卓地图信息
     */
    @ReactMethod
    public void latlngConvert(ReadableMap point, Callback callback) {
        if (callback == null) {
            return;
        }

        // The input is taken as a GPS (WGS-84) point. On a Baidu map it becomes a Baidu
        // coordinate; on other maps it becomes GCJ-02 inside China and is returned unchanged
        // elsewhere. Every branch reports success as true.
        LatLng pos = XLXMapUtils.getLatLng(LatLng.class, point);
        if (XLXMapRegister.getInstance().getMapType() == XLXMapType.Baidu) {
            // 百度地图：GPS 坐标转百度坐标
            callback.invoke(true, XLXMapUtils.baiduLatLngToMap(new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(pos).convert()));
        }
        else if (XLXGpsUtils.getInstance().isInChina(pos.latitude, pos.longitude)) {
            double[] geoDataTemp = XLXGpsUtils.wgs84ToGcj02(pos.latitude, pos.longitude);
            callback.invoke(true, XLXMapUtils.baiduLatLngToMap(new LatLng(geoDataTemp[0], geoDataTemp[1])));
        }
        else {
            callback.invoke(true, XLXMapUtils.baiduLatLngToMap(pos));
        }
    }

    /**
     * js 转 地图信息
     *
     * @param point 转化值
     * @param callback 安卓地图信息
     */
    @ReactMethod
    public void latlngToWgs84(ReadableMap point, Callback callback) {
        if (callback == null) {
            return;
        }

        // Reverses latlngConvert. Inside China, a point on a Baidu map is treated as BD-09 and a
        // point on any other map as GCJ-02, and both are converted back to WGS-84; outside China
        // the point is returned unchanged.
        LatLng pos = XLXMapUtils.getLatLng(LatLng.class, point);
        if (XLXGpsUtils.getInstance().isInChina(pos.latitude, pos.longitude)) {
            if (XLXMapRegister.getInstance().getMapType() == XLXMapType.Baidu) {
                double[] geoDataTemp = XLXGpsUtils.bd09ToWgs84(pos.latitude, pos.longitude);
                callback.invoke(true, XLXMapUtils.baiduLatLngToMap(new LatLng(geoDataTemp[0], geoDataTemp[1])));
            }
            else {
                double[] geoDataTemp = XLXGpsUtils.gcj02ToWgs84(pos.latitude, pos.longitude);
                callback.invoke(true, XLXMapUtils.baiduLatLngToMap(new LatLng(geoDataTemp[0], geoDataTemp[1])));
            }
        }
        else {
            callback.invoke(true, XLXMapUtils.baiduLatLngToMap(pos));
        }
    }

    /**
     * js 转 地图信息
     *
     * @param points 转化值合集
     * @param callback 安卓地图信息集合
     */
    @ReactMethod
    public void latlngArrayConvert(ReadableArray points, Callback callback) {
        if (callback == null) {
            return;
        }

        int num = points.size();
        WritableArray content = Arguments.createArray();
        // latlngConvert invokes its callback before returning in every branch, so this collector
        // receives args[1], the converted map, before the loop moves on. The output therefore
        // keeps the input order, and callback then gets (true, array).
        Callback callbackTemp = new Callback() {
            @Override
            public void invoke(Object... args) {
                WritableMap result = (WritableMap)args[1];
                content.pushMap(result);
            }
        };

        for (int ii=0; ii<num; ii++) {
            ReadableMap point = points.getMap(ii);
            latlngConvert(point, callbackTemp);
        }
        callback.invoke(true, content);
    }

    /**
     * 获取地图类型
     *
     * @return 地图类型
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public int getMapType() {
        return XLXMapRegister.getInstance().getMapType();
    }

    /**
     * 切换地图显示
     *
     * @param mapType 地图类型
     */
    @ReactMethod
    public void switchMap(int mapType) {
        // Changes the type that the other methods in this module branch on.
        XLXMapRegister.getInstance().setMapType(mapType);
    }

    /**
     * 支持导航地图
     *
     * @param callback 回调函数
     */
    @ReactMethod
    public void supportNavMap(Callback callback) {
        if (callback == null) {
            return;
        }
        // Passes a flag that is true only in Google mode to the installed-apps lookup, and
        // forwards its result as the single callback argument.
        callback.invoke(XLXMapNavUtils.getInstalledMapApps(reactContext.getApplicationContext(), XLXMapRegister.getInstance().getMapType() == XLXMapType.Google));
    }

    /**
     * 是否支持地图
     *
     * @param callback 回调函数
     */
    @ReactMethod
    public void isSupportMap(Callback callback) {
        if (callback == null) {
            return;
        }
        boolean isSuccess = true;
        // Only Google mode is checked, against Google Play services; every other map type reports
        // true.
        if (XLXMapRegister.getInstance().getMapType() == XLXMapType.Google) {
            // 校验谷歌地图
            isSuccess = XLXMapNavUtils.isGooglePlayServicesAvailable(reactContext);
        }
        callback.invoke(isSuccess);
    }

    /**
     * 调用三方导航
     *
     * @param param 参数
     *              mapType : 地图类型
     *              start : 起点
     *              end : 终点
     */
    @ReactMethod
    public void openThridNav(ReadableMap param) {
        // An absent mapType stays empty and, like any unknown name, falls to the default Gaode
        // branch.
        String mapType = "";
        if (param.hasKey("mapType")) {
            mapType = param.getString("mapType");
        }

        // Both points stay at (0, 0) unless start and end are both present.
        LatLng start = new LatLng(0,0);
        LatLng end = new LatLng(0,0);
        if (param.hasKey("start") && param.hasKey("end")) {
            start = XLXMapUtils.getLatLng(LatLng.class, param.getMap("start"));
            end = XLXMapUtils.getLatLng(LatLng.class, param.getMap("end"));
        }

        switch (mapType) {
            case "BaiduMap":
                // 百度地图
                XLXMapNavUtils.navigateWithBaidu(reactContext.getApplicationContext(), end);

                break;
            case "TXMap":
                // 腾讯地图
                XLXMapNavUtils.navigateWithTencent(reactContext.getApplicationContext(), end);
                break;
            case "GoogleMap":
                // 谷歌地图
                XLXMapNavUtils.navigateWithGoogle(reactContext.getApplicationContext(), end);

                break;
            case "GaodeMap":
            default:
                // 高德地图
                XLXMapNavUtils.navigateWithGaode(reactContext.getApplicationContext(), end);

                break;
        }
    }

    /**
     * 地址解析
     *
     * @param radius 搜索范围
     * @param pos 经纬度信息
     * @param callback 回调函数
     */
    @ReactMethod
    public void reverseGeoCode(int radius, ReadableMap pos, Callback callback)  {
        if (callback == null) {
            return;
        }

        // Non-Google maps use the asynchronous Baidu GeoCoder, whose BDGeoResultListener answers
        // the callback; Google maps use the platform Geocoder.
        LatLng posTemp = XLXMapUtils.getLatLng(LatLng.class, pos);
        if (XLXMapRegister.getInstance().getMapType() != XLXMapType.Google) {
            // bd ak 执行
            // 地址解析
            GeoCoder coder = GeoCoder.newInstance();

            OnGetGeoCoderResultListener listener = new BDGeoResultListener(callback);
            // 添加异步请求
            coder.setOnGetGeoCodeResultListener(listener);
            ReverseGeoCodeOption option = new ReverseGeoCodeOption();

            option.newVersion(1).radius(radius);
            // Points on non-Baidu maps are taken as GCJ-02. Overseas ones go to the platform
            // Geocoder instead, and the rest are converted to BD-09 for the Baidu service. A point
            // on a Baidu map is passed unchanged.
            if (XLXMapRegister.getInstance().getMapType() != XLXMapType.Baidu) {
                if (XLXGpsUtils.isOverseas(posTemp.latitude, posTemp.longitude)) {
                    // 国外的，用web api
                    reverseGeoCodeWithGeocoder(posTemp, callback);
                    return;
                }

                // 高德地图，
                double[] temp = XLXGpsUtils.gcj02ToBd09(posTemp.latitude, posTemp.longitude);
                option.location(new LatLng(temp[0], temp[1]));
            }
            else {
                option.location(posTemp);
            }

            // The request is sent once the location is set; the answer arrives later through the
            // listener.
            coder.reverseGeoCode(option);
        } else {
            // web api 执行
            reverseGeoCodeWithGeocoder(posTemp, callback);
        }
    }

    /**
     * 获取距离
     * @param point1 点1
     * @param point2 点2
     * @param callback 回调函数
     */
    @ReactMethod
    public void getDistance(ReadableMap point1, ReadableMap point2, Callback callback) {
        if (callback == null) {
            return;
        }

        LatLng p1 = XLXMapUtils.getLatLng(LatLng.class, point1);
        LatLng p2 = XLXMapUtils.getLatLng(LatLng.class, point2);
        // A null point, or one at exactly (0, 0), is rejected with (false, 0); otherwise the
        // callback gets (true, distance) from DistanceUtil.
        if (p1 == null || p2 == null) {
            callback.invoke(false, 0);
            return;
        }
        if (p1.latitude == 0 && p1.longitude == 0) {
            callback.invoke(false, 0);
            return;
        }
        if (p2.latitude == 0 && p2.longitude == 0) {
            callback.invoke(false, 0);
            return;
        }
        double distance = DistanceUtil.getDistance(p1, p2);
        callback.invoke(true, distance);
    }

    /**
     * 将地理坐标或视图坐标（GPS坐标）转换为屏幕坐标
     * @param uiId 地图组件
     * @param param 参数
     *          position : 经纬度
     * @param callback 回调函数
     */
    @ReactMethod
    @MainThread
    public void getLatLng2Screen(final int uiId, final ReadableMap param, final Callback callback) {
        if (callback == null) {
            return;
        }
        // The map view is found in the register under the string form of its React view id; an
        // unknown id gets (false) at once.
        final XLXMapViewProtocol protocol = (XLXMapViewProtocol)XLXMapRegister.getInstance().getValue(String.valueOf(uiId));
        if (protocol != null) {
            // 必须在UI线程中执行
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (param.hasKey("position")) {
                        LatLng pos = XLXMapUtils.getLatLng(LatLng.class, param.getMap("position"));
                        Point temp = protocol.latLngToScreenPoint(pos.latitude, pos.longitude);
                        callback.invoke(true, temp.x, temp.y);
                    }
                }
            });
        }
        else {
            callback.invoke(false);
        }
    }

    /**
     * 名称
     * @return 地图工具类
     */
    @NonNull
    @Override
    public String getName() {
        return "MapTool";
    }
}
