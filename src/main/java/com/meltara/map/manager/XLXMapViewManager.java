/*
 * Exposes a native map component to React Native. A view is created by the register's map type, JS
 * props are wrapped as typed parameter models and applied, and numbered commands are decoded from
 * their argument arrays and forwarded. Every path first resolves the view to its
 * XLXMapViewProtocol through mapView(), which is how the Baidu view, mounted as a bare
 * TextureMapView, is reached. Creating a view starts the shared GPS utility, and the pageType prop
 * with value 4 stops it. Track playback commands go to the protocol's track play controller, and
 * the speed-change commands report the new speed level back to JS as a map event.
 */
package com.meltara.map.manager;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.meltara.map.R;
import com.meltara.map.XLXMapRegister;
import com.meltara.map.module.XLXMapViewParamModel;
import com.meltara.map.protocol.XLXMapJSAPIType;
import com.meltara.map.protocol.XLXMapType;
import com.meltara.map.protocol.XLXMapViewParamType;
import com.meltara.map.protocol.XLXMapViewProtocol;
import com.meltara.map.utils.XLXGpsUtils;
import com.meltara.map.utils.XLXMapUtils;
import com.meltara.map.view.XLXBaiduMapView;
import com.meltara.map.view.XLXCNGMapView;
import com.meltara.map.view.XLXGaodeMapView;
import com.meltara.map.view.XLXGoogleMapView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates one of four map implementations, chosen by the register's map type: 1 Google, 2 Gaode,
 * 3 CNG, anything else Baidu. Props and commands all go through the XLXMapViewProtocol resolved by
 * mapView().
 */
public class XLXMapViewManager extends ViewGroupManager<ViewGroup> {

    public static final String tag = "RNXLXMap";

    private ReactApplicationContext mReactContext = null;

    public XLXMapViewManager(ReactApplicationContext reactContext) {
        this.mReactContext = reactContext;
    }

    /**
     * Each created view starts GPS again, whatever the map type. For Baidu the mounted ViewGroup
     * is what createMapView returns, so its protocol is later found through the view tag rather
     * than by the view's class.
     */
    @NonNull
    @Override
    protected ViewGroup createViewInstance(@NonNull ThemedReactContext reactContext) {
        //打开Gps
        XLXGpsUtils.getInstance().start();

        // The map type is read again on each check; mapView() later tells the views apart by
        // their type.
        if (XLXMapRegister.getInstance().getMapType() == XLXMapType.Google) {
            return new XLXGoogleMapView(reactContext);
        } else if (XLXMapRegister.getInstance().getMapType() == XLXMapType.Gaode) {
            return new XLXGaodeMapView(reactContext);
        } else if (XLXMapRegister.getInstance().getMapType() == XLXMapType.CNG) {
            return new XLXCNGMapView(reactContext);
        }
        XLXBaiduMapView baiduMapView = new XLXBaiduMapView(reactContext);
        return baiduMapView.createMapView();
    }

    @Override
    public void onDropViewInstance(@NonNull ViewGroup view) {
        // The map is released while the view is still attached, before the base class drops it.
        this.mapView(view).destroyMap();
        super.onDropViewInstance(view);
    }

    @Nullable
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Event names JS may listen to as direct events. Each key equals its registrationName, so
        // the JS prop has the same name as the event the views emit.
        Map<String, Map<String, String>> export = MapBuilder.newHashMap();
        export.put("onMapReady", MapBuilder.of("registrationName", "onMapReady"));
        export.put("onMapInfo", MapBuilder.of("registrationName", "onMapInfo"));
        export.put("onMapTouch", MapBuilder.of("registrationName", "onMapTouch"));
        export.put("onMapStatusChange", MapBuilder.of("registrationName", "onMapStatusChange"));
        export.put("onMapStatusChangeFinish", MapBuilder.of("registrationName", "onMapStatusChangeFinish"));
        export.put("onPathPlayEvent", MapBuilder.of("registrationName", "onPathPlayEvent"));
        export.put("onClickMarker", MapBuilder.of("registrationName", "onClickMarker"));
        export.put("onMapClickBlank", MapBuilder.of("registrationName", "onMapClickBlank"));
        export.put("onMapClickPOI", MapBuilder.of("registrationName", "onMapClickPOI"));
        return export;
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // Command name to integer id table. receiveCommand compares commandId against the same
        // getValue() results, so a name added here needs a matching branch there.
        Map<String, Integer> map = new HashMap<>();
        map.put(XLXMapJSAPIType.center.getCodeName(), XLXMapJSAPIType.center.getValue());
        map.put(XLXMapJSAPIType.zoom.getCodeName(), XLXMapJSAPIType.zoom.getValue());
        map.put(XLXMapJSAPIType.requestMapInfo.getCodeName(), XLXMapJSAPIType.requestMapInfo.getValue());
        map.put(XLXMapJSAPIType.mapResume.getCodeName(), XLXMapJSAPIType.mapResume.getValue());
        map.put(XLXMapJSAPIType.mapPause.getCodeName(), XLXMapJSAPIType.mapPause.getValue());
        map.put(XLXMapJSAPIType.addMarker.getCodeName(), XLXMapJSAPIType.addMarker.getValue());
        map.put(XLXMapJSAPIType.setMarker.getCodeName(), XLXMapJSAPIType.setMarker.getValue());
        map.put(XLXMapJSAPIType.delMarker.getCodeName(), XLXMapJSAPIType.delMarker.getValue());
        map.put(XLXMapJSAPIType.addPolyline.getCodeName(), XLXMapJSAPIType.addPolyline.getValue());
        map.put(XLXMapJSAPIType.setPolyline.getCodeName(), XLXMapJSAPIType.setPolyline.getValue());
        map.put(XLXMapJSAPIType.delPolyline.getCodeName(), XLXMapJSAPIType.delPolyline.getValue());
        map.put(XLXMapJSAPIType.addCircle.getCodeName(), XLXMapJSAPIType.addCircle.getValue());
        map.put(XLXMapJSAPIType.setCircle.getCodeName(), XLXMapJSAPIType.setCircle.getValue());
        map.put(XLXMapJSAPIType.delCircle.getCodeName(), XLXMapJSAPIType.delCircle.getValue());
        map.put(XLXMapJSAPIType.addFence.getCodeName(), XLXMapJSAPIType.addFence.getValue());
        map.put(XLXMapJSAPIType.updateFence.getCodeName(), XLXMapJSAPIType.updateFence.getValue());
        map.put(XLXMapJSAPIType.delFence.getCodeName(), XLXMapJSAPIType.delFence.getValue());
        map.put(XLXMapJSAPIType.setDeviceAnimData.getCodeName(), XLXMapJSAPIType.setDeviceAnimData.getValue());
        map.put(XLXMapJSAPIType.deviceAnimPlay.getCodeName(), XLXMapJSAPIType.deviceAnimPlay.getValue());
        map.put(XLXMapJSAPIType.deviceAnimPause.getCodeName(), XLXMapJSAPIType.deviceAnimPause.getValue());
        map.put(XLXMapJSAPIType.deviceAnimReplay.getCodeName(), XLXMapJSAPIType.deviceAnimReplay.getValue());
        map.put(XLXMapJSAPIType.deviceAnimReset.getCodeName(), XLXMapJSAPIType.deviceAnimReset.getValue());
        map.put(XLXMapJSAPIType.deviceAnimAccelerate.getCodeName(), XLXMapJSAPIType.deviceAnimAccelerate.getValue());
        map.put(XLXMapJSAPIType.deviceAnimSlowDown.getCodeName(), XLXMapJSAPIType.deviceAnimSlowDown.getValue());
        map.put(XLXMapJSAPIType.setDeviceAnimMark.getCodeName(), XLXMapJSAPIType.setDeviceAnimMark.getValue());
        map.put(XLXMapJSAPIType.deviceAnimSeek.getCodeName(), XLXMapJSAPIType.deviceAnimSeek.getValue());
        return map;
    }

    @Override
    public void receiveCommand(@NonNull ViewGroup root, int commandId, @Nullable ReadableArray args) {
        // Base handling runs first. A null protocol, from a Baidu view whose tag is unset, ends
        // the call silently, and an id with no matching branch below also does nothing.
        super.receiveCommand(root, commandId, args);

        XLXMapViewProtocol mapView = this.mapView(root);
        if (mapView == null) {
            return;
        }

        if (commandId == XLXMapJSAPIType.center.getValue()) {
            // The center command reuses the center prop setter, so both reach setupParamInfo with
            // a Center_Dic model.
            this.center(root, args.getMap(0));
        } else if (commandId == XLXMapJSAPIType.zoom.getValue()) {
            // The command reads index 0 as an int, which is widened to the float the zoom prop
            // setter takes.
            this.zoom(root, args.getInt(0));
        } else if (commandId == XLXMapJSAPIType.requestMapInfo.getValue()) {
            // getMapInfo is called with a null argument.
            mapView.getMapInfo(null);
        } else if (commandId == XLXMapJSAPIType.mapResume.getValue()) {
            mapView.resumeMap();
        } else if (commandId == XLXMapJSAPIType.mapPause.getValue()) {
            mapView.pauseMap();
        } else if (commandId == XLXMapJSAPIType.addMarker.getValue()) {
            // Add and set share one handler: updateMarker with a string key at index 0 and the
            // marker map at index 1. Polylines and circles below use the same shape with an int
            // key instead.
            mapView.updateMarker(args.getString(0), args.getMap(1));
        } else if (commandId == XLXMapJSAPIType.setMarker.getValue()) {
            mapView.updateMarker(args.getString(0), args.getMap(1));
        } else if (commandId == XLXMapJSAPIType.delMarker.getValue()) {
            // Deletion hands the whole array at index 0 to the protocol, for markers, polylines
            // and circles alike.
            mapView.removeMarkers(args.getArray(0));
        } else if (commandId == XLXMapJSAPIType.addPolyline.getValue()) {
            mapView.updatePolyline(args.getInt(0), args.getMap(1));
        } else if (commandId == XLXMapJSAPIType.setPolyline.getValue()) {
            mapView.updatePolyline(args.getInt(0), args.getMap(1));
        } else if (commandId == XLXMapJSAPIType.delPolyline.getValue()) {
            mapView.removePolylines(args.getArray(0));
        } else if (commandId == XLXMapJSAPIType.addCircle.getValue()) {
            mapView.updateCircle(args.getInt(0), args.getMap(1));
        } else if (commandId == XLXMapJSAPIType.setCircle.getValue()) {
            mapView.updateCircle(args.getInt(0), args.getMap(1));
        } else if (commandId == XLXMapJSAPIType.delCircle.getValue()) {
            mapView.removeCircles(args.getArray(0));
        } else if (commandId == XLXMapJSAPIType.addFence.getValue()) {
            // Fence add and update take one map at index 0; delete takes no arguments and passes
            // no key.
            mapView.addFence(args.getMap(0));
        } else if (commandId == XLXMapJSAPIType.updateFence.getValue()) {
            mapView.updateFence(args.getMap(0));
        } else if (commandId == XLXMapJSAPIType.delFence.getValue()) {
            mapView.removeFence();
        } else if (commandId == XLXMapJSAPIType.setDeviceAnimData.getValue()) {
            // Points are flattened into an interleaved array, longitude then latitude, two doubles
            // per point. For points (lat 30, lng 120) and (lat 31, lng 121), pathData becomes
            // [120, 30, 121, 31]. An empty list gives a zero-length array.
            List<LatLng> lngList = XLXMapUtils.toObjectList(LatLng.class, args.getArray(0));
            double[] pathData = new double[lngList.size() * 2];
            for (int index = 0; index < lngList.size(); index++) {
                pathData[index * 2] = lngList.get(index).longitude;
                pathData[index * 2 + 1] = lngList.get(index).latitude;
            }
            mapView.getTrackPlayCtl().setPathData(pathData);
        } else if (commandId == XLXMapJSAPIType.deviceAnimPlay.getValue()) {
            mapView.getTrackPlayCtl().play();
        } else if (commandId == XLXMapJSAPIType.deviceAnimPause.getValue()) {
            mapView.getTrackPlayCtl().pause();
        } else if (commandId == XLXMapJSAPIType.deviceAnimReplay.getValue()) {
            mapView.getTrackPlayCtl().replay();
        } else if (commandId == XLXMapJSAPIType.deviceAnimReset.getValue()) {
            mapView.getTrackPlayCtl().reset();
        } else if (commandId == XLXMapJSAPIType.deviceAnimAccelerate.getValue()) {
            // The speed level is read after accelerate, so the emitted event carries the new
            // level. The slowdown branch does the same with the event name "slowdown".
            mapView.getTrackPlayCtl().accelerate();

            WritableMap evt = Arguments.createMap();
            evt.putString("event", "accelerate");
            evt.putInt("playSpeedLv", mapView.getTrackPlayCtl().getPlaySpeedLv());
            mapView.emitMapEvent(evt);
        } else if (commandId == XLXMapJSAPIType.deviceAnimSlowDown.getValue()) {
            mapView.getTrackPlayCtl().slowDown();

            WritableMap evt = Arguments.createMap();
            evt.putString("event", "slowdown");
            evt.putInt("playSpeedLv", mapView.getTrackPlayCtl().getPlaySpeedLv());
            mapView.emitMapEvent(evt);
        } else if (commandId == XLXMapJSAPIType.setDeviceAnimMark.getValue()) {
            // The key at index 0 is a string, the same kind of key that updateMarker uses.
            mapView.setCurrentMarker(args.getString(0));
        } else if (commandId == XLXMapJSAPIType.deviceAnimSeek.getValue()) {
            // The seek position is read as an int from index 0 and handed to the track controller
            // unchanged.
            mapView.getTrackPlayCtl().seek(args.getInt(0));
        }
    }

    @Override
    public void receiveCommand(@NonNull ViewGroup root, String commandId, @Nullable ReadableArray args) {
        // Only delegates to the base class; commands arriving here by string name skip the int
        // dispatch above.
        super.receiveCommand(root, commandId, args);
    }

    @NonNull
    @Override
    public String getName() {
        // Name JS uses to resolve this native component; it is distinct from the panorama
        // manager's MapPanoView.
        return "MapView";
    }


    /**
     * 地图实例
     */
    public XLXMapViewProtocol mapView(ViewGroup viewGroup) {
        // The Google, Gaode and CNG views implement the protocol themselves. Any other is a Baidu
        // TextureMapView that carries the protocol under R.id.view_tag_baiduMap. An unset tag
        // yields null, which receiveCommand checks but the prop setters below do not.
        if (viewGroup instanceof XLXMapViewProtocol) {
            return (XLXMapViewProtocol) viewGroup;
        }
        // A view that is neither a protocol implementation nor a TextureMapView makes this cast
        // throw ClassCastException.
        TextureMapView _mapView = (TextureMapView) viewGroup;
        return (XLXMapViewProtocol) _mapView.getTag(R.id.view_tag_baiduMap);
    }

    /**
     * 页面类型
     */
    @ReactProp(name = "pageType")
    public void pageType(ViewGroup viewGroup, int pageType) {
        XLXMapViewProtocol mapView = this.mapView(viewGroup);
        // Page type 4 stops the GPS utility that createViewInstance started; other values leave it
        // running. The value is forwarded below in either case.
        if (pageType == 4) {
            XLXGpsUtils.getInstance().stop();
        }
        // Each prop setter wraps its value in a model tagged with a parameter type whose suffix
        // names the payload kind: _Int, _Bool, _Double or _Dic. setupParamInfo on the resolved
        // protocol then applies it.
        mapView.setupParamInfo(new XLXMapViewParamModel(XLXMapViewParamType.PageType_Int, pageType));
    }

    /**
     * 地图类型
     */
    @ReactProp(name = "mapType")
    public void mapType(ViewGroup viewGroup, int mapType) {
        XLXMapViewProtocol mapView = this.mapView(viewGroup);
        // This value goes only to the view; it does not touch XLXMapRegister, whose map type chose
        // the view class at creation.
        mapView.setupParamInfo(new XLXMapViewParamModel(XLXMapViewParamType.MapType_Int, mapType));
    }

    /**
     * 是否显示交通图
     */
    @ReactProp(name = "trafficEnabled")
    public void trafficEnabled(ViewGroup viewGroup, boolean trafficEnabled) {
        XLXMapViewProtocol mapView = this.mapView(viewGroup);
        // Boolean props such as this one all take the same wrap-and-forward path; what each tag
        // changes is decided by the view implementation.
        mapView.setupParamInfo(new XLXMapViewParamModel(XLXMapViewParamType.TrafficEnabled_Bool, trafficEnabled));
    }

    /**
     * 是否显示比例尺控件
     */
    @ReactProp(name = "showScaleControl")
    public void showScaleControl(ViewGroup viewGroup, boolean showScaleControl) {
        XLXMapViewProtocol mapView = this.mapView(viewGroup);
        mapView.setupParamInfo(new XLXMapViewParamModel(XLXMapViewParamType.ShowScaleControl_Bool, showScaleControl));
    }

    /**
     * 是否显示热力图
     */
    @ReactProp(name = "heatMapEnabled")
    public void heatMapEnabled(ViewGroup viewGroup, boolean heatMapEnabled) {
        XLXMapViewProtocol mapView = this.mapView(viewGroup);
        mapView.setupParamInfo(new XLXMapViewParamModel(XLXMapViewParamType.HeatMapEnabled_Bool, heatMapEnabled));
    }

    /**
     * 是否显示缩放控制件
     */
    @ReactProp(name = "showZoomControl")
    public void showZoomControl(ViewGroup viewGroup, boolean showZoomControl) {
        XLXMapViewProtocol mapView = this.mapView(viewGroup);
        mapView.setupParamInfo(new XLXMapViewParamModel(XLXMapViewParamType.ShowZoomControl_Bool, showZoomControl));
    }

    /**
     * 设置是否允许缩放手势
     */
    @ReactProp(name = "zoomEnabled")
    public void zoomEnabled(ViewGroup viewGroup, boolean zoomEnabled) {
        XLXMapViewProtocol mapView = this.mapView(viewGroup);
        mapView.setupParamInfo(new XLXMapViewParamModel(XLXMapViewParamType.ZoomEnabled_Bool, zoomEnabled));
    }

    /**
     * 设置是否允许拖拽手势
     */
    @ReactProp(name = "scrollEnabled")
    public void scrollEnabled(ViewGroup viewGroup, boolean scrollEnabled) {
        XLXMapViewProtocol mapView = this.mapView(viewGroup);
        mapView.setupParamInfo(new XLXMapViewParamModel(XLXMapViewParamType.ScrollEnabled_Bool, scrollEnabled));
    }

    /**
     * 设置地图的缩放比例
     */
    @ReactProp(name = "zoom")
    public void zoom(ViewGroup viewGroup, float zoom) {
        XLXMapViewProtocol mapView = this.mapView(viewGroup);
        // The float is passed under the Zoom_Double tag as given, with no rounding or range check
        // here.
        mapView.setupParamInfo(new XLXMapViewParamModel(XLXMapViewParamType.Zoom_Double, zoom));
    }

    /**
     * 设置地图中心点
     */
    @ReactProp(name = "center")
    public void center(ViewGroup viewGroup, ReadableMap center) {
        XLXMapViewProtocol mapView = this.mapView(viewGroup);
        // The ReadableMap goes to the view unchanged, with no coordinate transform here, unlike
        // the panorama manager's center setter.
        mapView.setupParamInfo(new XLXMapViewParamModel(XLXMapViewParamType.Center_Dic, center));
    }

    /**
     * 是否显示地图默认POI
     */
    @ReactProp(name = "showMapPoi")
    public void showMapPoi(ViewGroup viewGroup, boolean showMapPoi) {
        XLXMapViewProtocol mapView = this.mapView(viewGroup);
        mapView.setupParamInfo(new XLXMapViewParamModel(XLXMapViewParamType.ShowMapPoi_Bool, showMapPoi));
    }

    /**
     * 设置是否显示定位点
     */
    @ReactProp(name = "showUserLocation")
    public void showUserLocation(ViewGroup viewGroup, boolean showUserLocation) {
        XLXMapViewProtocol mapView = this.mapView(viewGroup);
        mapView.setupParamInfo(new XLXMapViewParamModel(XLXMapViewParamType.ShowUserLocation_Bool, showUserLocation));
    }

    /**
     * 设置我的位置配置
     */
    @ReactProp(name = "myLocationConfig")
    public void myLocationConfig(ViewGroup viewGroup, ReadableMap myLocationConfig) {
        XLXMapViewProtocol mapView = this.mapView(viewGroup);
        // The config map is not read in this class; setupParamInfo receives it whole.
        mapView.setupParamInfo(new XLXMapViewParamModel(XLXMapViewParamType.MyLocationConfig_Dic, myLocationConfig));
    }

    /**
     * 设置定位数据
     */
    @ReactProp(name = "locationData")
    public void locationData(ViewGroup viewGroup, ReadableMap locationData) {
        XLXMapViewProtocol mapView = this.mapView(viewGroup);
        // Like myLocationConfig, the map is forwarded unread, here under LocationData_Dic.
        mapView.setupParamInfo(new XLXMapViewParamModel(XLXMapViewParamType.LocationData_Dic, locationData));
    }

    /**
     * 是否显示区域标注
     */
    @ReactProp(name = "isShowRegionMarker")
    public void isShowRegionMarker(ViewGroup viewGroup, boolean isShowRegionMarker) {
        XLXMapViewProtocol mapView = this.mapView(viewGroup);
        // Forwarded under IsShowRegionMarker_Bool; this class keeps no copy of the flag.
        mapView.setupParamInfo(new XLXMapViewParamModel(XLXMapViewParamType.IsShowRegionMarker_Bool, isShowRegionMarker));
    }


    /**
     * 设置marker标注点是否可以点击
     */
    @ReactProp(name = "canClickMarker")
    public void canClickMarker(ViewGroup viewGroup, boolean canClickMarker) {
        XLXMapViewProtocol mapView = this.mapView(viewGroup);
        // The flag reaches the view only through setupParamInfo; this class does not consult it
        // when exporting onClickMarker.
        mapView.setupParamInfo(new XLXMapViewParamModel(XLXMapViewParamType.CanClickMarker_Bool, canClickMarker));
    }


}
