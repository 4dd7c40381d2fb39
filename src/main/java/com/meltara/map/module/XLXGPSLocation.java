/*
 * React Native module "GPSLocation" that wraps the Baidu location SDK for continuous and one-shot
 * positioning. startLocation creates the continuous LocationClient on first use and starts it,
 * optionally with compass updates, and stopLocation stops both; requestOnceLocation starts a
 * second client whose first delivered fix resolves or rejects a promise. Both clients share one
 * listener, so onReceiveLocation handles every fix: it drops small moves during continuous
 * tracking, settles any pending one-shot promise and emits kOnLocationUpdate to JavaScript. Fixes
 * arrive as bd09ll and changeLocationCoord converts them, while the last compass azimuth is stored
 * and copied into each location event.
 */
package com.meltara.map.module;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.rallalia.ZJBaseUtils.System.ZJSensorManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.meltara.map.XLXMapRegister;
import com.meltara.map.protocol.XLXMapType;
import com.meltara.map.protocol.baidu.BDAbsLocationListener;
import com.meltara.map.utils.XLXGpsUtils;

import java.util.HashMap;
import java.util.Map;

/**
 *  位置定位管理器
 *  --- 适用于Android
 */
public class XLXGPSLocation extends ReactContextBaseJavaModule implements BDAbsLocationListener.XLXLocationListener {

    /**
     * The event names are also exported through getConstants, so JavaScript subscribes with the
     * same strings.
     */
    public final static String kOnLocationUpdate = "kOnLocationUpdate";
    public final static String kOnHeadingUpdate = "kOnHeadingUpdate";

    /**
     *  RN 上下文
     */
    private ReactApplicationContext reactContext = null;
    /**
     *  定位 SDK
     */
    private LocationClient locationClient = null;
    /**
     *  回调接口
     */
    private BDAbsLocationListener myLocationListener = new BDAbsLocationListener(this);
    /**
     *  定位中
     */
    private boolean locating = false;
    /**
     *  前次定位
     */
    private LatLng preLocation = null;
    /**
     *  一次性定位
     */
    private LocationClient onceClientMgr = null;
    /**
     *  位置回调
     */
    private Promise onceLocationPromise = null;
    /**
     *  一次定位坐标系
     */
    private String onceCoordType = null;

    /**
     *  是否启动
     */
    private boolean headingEnable = false;
    /**
     *  记录罗盘角度
     */
    private double headingRotation = 0;

    @Override
    public @NonNull String getName() {
        return "GPSLocation";
    }

    /**
     *  构造函数
     */
    public XLXGPSLocation(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    /**
     *  常量
     */
    @Override
    public @Nullable Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        constants.put(kOnLocationUpdate, kOnLocationUpdate);
        constants.put(kOnHeadingUpdate, kOnHeadingUpdate);
        // These coordinate type names are the strings that changeLocationCoord compares against.
        constants.put("bd09ll", "bd09ll");
        constants.put("gcj02", "gcj02");
        constants.put("wgs84", "wgs84");
        return constants;
    }

    /**
     * SDK fixes arrive as bd09ll; "bd09ll" keeps them, "gcj02" converts through XLXGpsUtils, and
     * any other named type ("wgs84") is converted back to WGS84.
     */
    public LatLng changeLocationCoord(double latitude, double longitude, String coordType) {
        if (coordType != null) {
            if (coordType.equals("bd09ll")) {
                return new LatLng(latitude, longitude);
            }
            else if (coordType.equals("gcj02")) {
                double [] coordArray = XLXGpsUtils.convertCoord(latitude, longitude);
                return new LatLng(coordArray[0], coordArray[1]);
            }
            else {
                // The bd09ll fix back to WGS84 through GCJ02 (abroad the fix is WGS84 already).
                double [] coordArray = XLXGpsUtils.convertCoord(latitude, longitude);
                coordArray = XLXGpsUtils.gcj02ToWgs84(coordArray[0], coordArray[1]);
                return new LatLng(coordArray[0], coordArray[1]);
            }
        }
        // 未指定坐标系或转换无效时，按是否在国内及注册配置决定转换方式
        boolean isInChina = XLXGpsUtils.getInstance().isInChina(latitude, longitude);
        // With the Baidu map type only points outside China are converted; otherwise only points
        // inside China get the gcj02 conversion.
        if (XLXMapRegister.getInstance().getMapType() == XLXMapType.Baidu) {
            // With the Baidu map type, a point outside China is treated as GPS and converted by
            // the SDK; the result is kept only when both latitude and longitude changed, otherwise
            // the input is returned.
            if (!isInChina) {
                CoordinateConverter coordinateConverter = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS);
                LatLng source = new LatLng(latitude, longitude);
                LatLng latLng = coordinateConverter.coord(source).convert();
                if (latLng.latitude != latitude && latLng.longitude != longitude) {
                    return latLng;
                }
            }
        }
        else {
            // With any other map type, only points inside China are converted through
            // XLXGpsUtils.convertCoord.
            if (isInChina) {
                double [] coordArray = XLXGpsUtils.convertCoord(latitude, longitude);
                return new LatLng(coordArray[0], coordArray[1]);
            }
        }
        return new LatLng(latitude, longitude);
    }

    public LocationClientOption getLocationClientOption(LocationClient locationClient) {
        // The client's current option object is modified and returned, and both clients use this
        // same setup.
        LocationClientOption option = locationClient.getLocOption();
        // 设置返回经纬度坐标类型为百度经纬度坐标，并使用高精度定位模式
        option.setCoorType("bd09ll");
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // 可选，设置stop的时候不杀死定位进程
        option.setIgnoreKillProcess(true);
        // 可选，设置是否收集Crash信息，默认收集，即参数为false
        option.SetIgnoreCacheException(false);

        option.setOpenAutoNotifyMode();
        // 设置开启自动回调位置模式,自动回调的最小时间间隔为3000ms,最小位移变化为3米
        option.setOpenAutoNotifyMode(3000, 3, 1);
        // 可选，设置是否使用gps，默认false
        option.setOpenGnss(true);
        // 可选，设置定位结果是否包含设备方向， 默认 false
        option.setNeedDeviceDirect(true);
        // 可选，是否需要位置描述信息，默认为不需要，即参数为false
        // 如果开发者需要获得当前点的位置信息，该处必须为true
        option.setIsNeedLocationDescribe(true);
        // 可选，是否需要周边POI信息，默认为不需要，即参数为false
        // 如果开发者需要获得当前点的周边信息，该处必须为true
        option.setIsNeedLocationPoiList(true);
        // 可选，是否需要高度信息，默认为不需要，即参数为 false
        // 如果开发者需要获得包含高度的定位结果，该处必须为 true
        option.setIsNeedAltitude(true);
        // 可选，是否需要地址信息，默认为不需要，即参数为false
        // 如果开发者需要获得当前点的地址信息，该处必须为true
        option.setIsNeedAddress(true);
        return option;
    }

    public WritableMap getLocationEventData(BDLocation bdLocation, String targetCoordType) {

        WritableMap resultMap = Arguments.createMap();

        int errorCode = bdLocation.getLocType();
        // Only GPS, offline and network fixes count as locations; any other type code yields a map
        // with errcode and errmsg instead.
        boolean isLocation = (errorCode == BDLocation.TypeGpsLocation || errorCode == BDLocation.TypeOffLineLocation || errorCode == BDLocation.TypeNetWorkLocation);

        // 经纬度
        if (isLocation) {
            // 获取 经纬度
            LatLng latLng = changeLocationCoord(bdLocation.getLatitude(), bdLocation.getLongitude(), targetCoordType);
            resultMap.putDouble("latitude", latLng.latitude);
            resultMap.putDouble("longitude", latLng.longitude);
            // 速度
            resultMap.putDouble("speed", bdLocation.getSpeed());
            // 方向
            resultMap.putDouble("direction", bdLocation.getDirection());
            // 高度
            resultMap.putDouble("altitude", bdLocation.getAltitude());
            // 偏移定位精度, 单位：米
            resultMap.putDouble("radius", bdLocation.getRadius());
            // 地址
            resultMap.putString("address", bdLocation.getAddrStr());
            // 国家编号
            resultMap.putString("countryCode", bdLocation.getCountryCode());
            // 国家
            resultMap.putString("country", bdLocation.getCountry());
            // 省份
            resultMap.putString("province", bdLocation.getProvince());
            // 城市编号
            resultMap.putString("cityCode", bdLocation.getCityCode());
            // 城市
            resultMap.putString("city", bdLocation.getCity());
            // 区县
            resultMap.putString("district", bdLocation.getDistrict());
            // 街道
            resultMap.putString("street", bdLocation.getStreet());
            // 门牌号
            resultMap.putString("streetNumber", bdLocation.getStreetNumber());
            // 建筑编号
            resultMap.putString("buildingId", bdLocation.getBuildingID());
            // 建筑名称
            resultMap.putString("buildingName", bdLocation.getBuildingName());
            // 角度
            resultMap.putDouble("rotate", headingRotation);
        }
        else {
            // onReceiveLocation checks for the errcode key to decide whether to reject the
            // one-shot promise.
            resultMap.putInt("errcode", errorCode);
            resultMap.putString("errmsg", bdLocation.getLocTypeDescription());
        }

        return resultMap;
    }

    /**
     *  获取持续定位客户端(首次使用时创建)
     */
    LocationClient locationManager() {
        // Created once on first use and kept after stopLocation, so later starts reuse the same
        // client.
        if (locationClient != null) {
            return locationClient;
        }
        try {
            locationClient = new LocationClient(reactContext.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            // A null result means the client could not be created, which startLocation reports as
            // 0.
            return null;
        }
        LocationClientOption option = getLocationClientOption(locationClient);
        locationClient.setLocOption(option);
        return locationClient;
    }

    /**
     *  定位变化信息
     */
    @Override
    public void onReceiveLocation(BDLocation location) {

        LatLng latLng = new LatLng(location.getLatitude(),location.getLongitude());

        // The 3 m filter applies only while no one-shot client exists; e.g. a fix 2 m from the
        // last one is dropped, while one 5 m away is emitted and becomes the new reference.
        if (preLocation != null && onceClientMgr == null) {
            // 给定3m的静止范围
            double distance = DistanceUtil.getDistance(preLocation, latLng);
            if (distance < 3) {
                return;
            }
        }
        // Only fixes that pass the filter become the reference point.
        preLocation = latLng;

        // The one-shot promise takes the first fix that reaches this point from either client,
        // converted with onceCoordType, and stopOnceLocation then tears the one-shot client down.
        if (onceLocationPromise != null && onceClientMgr != null) {
            ReadableMap locationEventData = getLocationEventData(location, onceCoordType);
            if (locationEventData.hasKey("errcode")) {
                onceLocationPromise.reject(String.valueOf(locationEventData.getInt("errcode")), locationEventData.getString("errmsg"));
            }
            else {
                onceLocationPromise.resolve(locationEventData);
            }
            stopOnceLocation();
        }
        if (reactContext == null) {
            return;
        }
        // Every fix that passes the filter, including the one that settled a one-shot request, is
        // also emitted with the default conversion.
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(kOnLocationUpdate, getLocationEventData(location, null));
    }

    @ReactMethod
    public void requestOnceLocation(ReadableMap options, Promise promise) {
        if (promise == null) {
            return;
        }
        if (reactContext == null) {
            promise.reject("-1", "上下文为空");
            return;
        }
        // Either fine or coarse location permission is enough.
        if (ContextCompat.checkSelfPermission(reactContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(reactContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // Clearing the reference point means the first fix after this request is not compared
            // with an older one.
            preLocation = null;
            // An existing one-shot client from an unfinished request is reused.
            if (onceClientMgr == null) {
                try {
                    onceClientMgr = new LocationClient(reactContext.getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                    promise.reject("-3", "初始化失败");
                    return;
                }
            }
            // options is read without a null check, so callers must pass a map here.
            if (options.hasKey("coordType")) {
                onceCoordType = options.getString("coordType");
            }
            else {
                onceCoordType = null;
            }
            // A new request replaces any earlier pending promise, which is rejected so that its
            // caller does not wait forever.
            if (onceLocationPromise != null) {
                onceLocationPromise.reject("-4", "被新的定位请求取代");
            }
            onceLocationPromise = promise;

            // The one-shot client gets the same auto-notify setup as the continuous one; the
            // promise settles on its first delivered fix.
            LocationClientOption option = getLocationClientOption(onceClientMgr);

            onceClientMgr.setLocOption(option);
            onceClientMgr.registerLocationListener(myLocationListener);
            onceClientMgr.start();
        }
        else {
            promise.reject("-2", "无权限");
        }
    }

    /**
     * 开始定位
     *
     */
    @ReactMethod
    public void startLocation(ReadableMap options, Callback startSuccess) {
        // The reference point is cleared even when tracking is already running.
        preLocation = null;
        // 定位中
        if (locating) {
            // If tracking is already running, the callback gets the same hashCode again and the
            // headingEnable option of this call is ignored.
            startSuccess.invoke(hashCode());
            return;
        }
        locating = true;

        if (locationManager() == null) {
            // 0 signals that the location client could not be created; a later call tries again.
            locating = false;
            startSuccess.invoke(0);
            return;
        }
        locationManager().registerLocationListener(myLocationListener);

        // Only the presence of the headingEnable key matters, not its value.
        if (options != null && options.hasKey("headingEnable")) {
            ZJSensorManager.getInstance().setContext(reactContext.getApplicationContext());
            ZJSensorManager.getInstance().startOrientation(5.0, 10, new ZJSensorManager.SensorOrientionListener() {
                @Override
                public void onOrientationChanged(double azimuth) {
                    // The stored azimuth is also copied into each location event as "rotate".
                    headingRotation = azimuth;
                    if (reactContext == null) {
                        return;
                    }
                    WritableMap data = Arguments.createMap();
                    data.putDouble("rotate", headingRotation);
                    reactContext
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit(kOnHeadingUpdate, data);
                }
            });
        }
        locationManager().start();
        // The module's hashCode is the success value passed to the callback.
        startSuccess.invoke(hashCode());
    }

    /**
     * 停止定位
     *
     */
    @ReactMethod
    public void stopLocation(int spiderId) {
        // The compass is stopped and the heading reset only when the continuous client was ever
        // created.
        locating = false;
        if (locationClient != null) {
            ZJSensorManager.getInstance().stopOrientation();
            locationClient.unRegisterLocationListener(myLocationListener);
            locationClient.stop();
            headingRotation = 0;
        }
    }

    /**
     * 停止单次定位
     *
     */
    @ReactMethod
    public void stopOnceLocation() {
        // The request state is cleared first, so any fix delivered during teardown finds no
        // promise to settle.
        onceLocationPromise = null;
        onceCoordType = null;
        if (onceClientMgr != null) {
            onceClientMgr.unRegisterLocationListener(myLocationListener);
            onceClientMgr.stop();
        }
        // The client is discarded, so the next requestOnceLocation creates a fresh one.
        onceClientMgr = null;
    }
}
