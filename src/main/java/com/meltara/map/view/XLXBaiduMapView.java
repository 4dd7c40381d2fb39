/*
 * Wraps a Baidu TextureMapView as a React Native view that JS drives through the
 * XLXMapViewProtocol calls (markers, polylines, dot markers, circles, fence, settings, track
 * playback) and that reports map activity back through sendEvent, addressed to the inner map
 * view's id. Overlays are cached in maps keyed by the ids JS supplies, and each marker keeps its
 * state as a MarkerInfo serialized into its extra-info Bundle, which is read back, changed and
 * written again on every update. Map listeners are attached in createMapView and detached in
 * releaseMap, after which mapView and baiduMap are null and most calls return early. The track
 * play controller reports positions through onPlayPositionChanged, which hops to the UI thread
 * before moving the current marker and emitting an event.
 */
package com.meltara.map.view;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.meltara.map.R;
import com.meltara.map.XLXMapRegister;
import com.meltara.map.XLXTrackPathPlayCtl;
import com.meltara.map.model.MarkerInfo;
import com.meltara.map.model.SerializableMap;
import com.meltara.map.module.XLXMapViewParamModel;
import com.meltara.map.protocol.XLXMapViewParamType;
import com.meltara.map.protocol.XLXMapViewProtocol;
import com.meltara.map.protocol.XLXTrackPathPlayCtlListener;
import com.meltara.map.utils.XLXMapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class XLXBaiduMapView extends FrameLayout implements
        BaiduMap.OnMarkerClickListener, BaiduMap.OnMapStatusChangeListener,
        BaiduMap.OnMapTouchListener, BaiduMap.OnMapRenderCallback, BaiduMap.OnMapClickListener,
        XLXTrackPathPlayCtlListener,
        XLXMapViewProtocol<LatLng> {
    /**
     * Set only through setupParamInfo with PageType_Int; the value 4 changes marker click handling
     * in onMarkerClick and when rotation is refreshed in onMapStatusChange.
     */
    public int mode = 0; // 组件模式（4:轨迹回放）
    /**
     * Also decides onMarkerClick's return value, which is the inverse of this flag.
     */
    public boolean clickable = false; // 是否发送marker点击事件到js层
    /**
     * When true, updateMarker removes one random marker whenever the cache holds more than 500.
     */
    public boolean trimMarkers = false; // 是否修剪overlays
    private ThemedReactContext reactContext = null; // react 上下文
    /**
     * Inflated once in createMapView, and only if an activity is current, so it can stay null; it
     * is passed to MarkerInfo for icon and angle rendering.
     */
    private View markerView = null; // 标记点位模版view
    TextureMapView mapView = null; // 百度地图
    BaiduMap baiduMap = null;  // 地图演示类
    /**
     * Keyed by the tagId from JS; the location marker and the dot markers are kept apart from this
     * cache, so removeMarkers and trimming never touch them.
     */
    private Map<String, Marker> markers = new HashMap<>(); // 缓存中的点位
    /**
     * Keyed by the overlayId passed to updatePolyline; drawType 1 calls never add entries here.
     */
    private Map<Integer, Polyline> polylines = new HashMap<>(); // 缓存中的多段线
    private Map<Integer, Circle> circles = new HashMap<>(); // 缓存中的圆形
    /**
     * Marker moved by playback positions and spared by trimming; null when no tag matched or after
     * a second click on it in mode 4.
     */
    private Marker currentMarker = null; // 当前点位
    private XLXTrackPathPlayCtl playCtl = null; // 播放控制器
    private XLXFenceView fenceView = null; // 电子围栏
    /**
     * Press position in screen pixels, set on ACTION_DOWN and cleared on ACTION_UP, so onTouch
     * offsets are relative to the latest press.
     */
    private Point touchStart = null; // 拖动开始标记点
    private Marker locationMarker = null; // 当前位置
    /**
     * Applied when the location marker is created and whenever ShowUserLocation_Bool arrives, so
     * the setting may arrive before the marker exists.
     */
    private boolean locationVisible = false; // 当前位置是否可见
    /**
     * Dots are reused by index; surplus dots are hidden rather than removed, except when drawDots
     * clears them all.
     */
    private List<Marker> dotMarkers = new ArrayList<>(); // 标记点位
    /**
     * Number of points already placed by drawDots; the next call starts positioning at this index,
     * so earlier dots keep their old positions.
     */
    private int dotIndex = 0; // 标记索引

    /**
     * 百度地图view
     */
    public XLXBaiduMapView(@NonNull ThemedReactContext context) {
        super(context);
        reactContext = context;  // react 上下文
        // createMapView must run first because both the registry entry's later use and
        // mapView.onCreate need mapView and baiduMap to exist.
        createMapView(); // 创建地图view
        // The key is the string form of getViewId, the same key releaseMap removes.
        XLXMapRegister.getInstance().putValue(String.valueOf(this.getViewId()), this); // 缓存自身到全局
        mapView.onCreate(context,null);  // 调用自身生命周期方法
    }

    //<editor-fold desc="protocol method">
    /**
     * 获取mapId
     */
    public int getViewId() {
        // The same value is reported as mapId in getMapInfo and mapid in status events, and forms
        // the registry key.
        return this.hashCode();
    }

    /**
     * 地理坐标转屏幕坐标
     */
    @Override
    public Point latLngToScreenPoint(double latitude, double longitude) {
        // Fallback is the view center, e.g. (540, 960) for a 1080x1920 view, returned while the
        // map or its projection is unavailable.
        Point point = new Point(getWidth() / 2, getHeight() / 2);
        if (baiduMap == null) { return point; }
        Projection projection = baiduMap.getProjection();
        if (projection == null) { return point; }
        return projection.toScreenLocation(new LatLng(latitude, longitude));
    }

    /**
     * 显示电子围栏
     */
    @Override
    public void addFence(ReadableMap params) {
        // The fence view is created once and added to mapView's parent, which puts it on top; the
        // reordering below then lifts every other sibling back above it.
        if (fenceView == null) {
            fenceView = new XLXFenceView(reactContext);
            ViewGroup parent = (ViewGroup) mapView.getParent();
            parent.addView(fenceView);
            int childCount = parent.getChildCount();
            int fenceIndex = parent.indexOfChild(fenceView);
            int mapViewIndex = parent.indexOfChild(mapView);
            // Z轴排序(mapView->fenceView->其他view)
            ArrayList<View> views = new ArrayList<>();
            // Siblings other than the map and the fence are brought to front in their existing
            // order, so their relative order is kept; e.g. [map, button, fence] becomes [map,
            // fence, button].
            for (int i = 0; i < childCount; i++) {
                if (i == mapViewIndex) {continue;}
                if (i == fenceIndex) {continue;}
                views.add(parent.getChildAt(i));
            } for (View view : views) {
                parent.bringChildToFront(view);
            }
        }
        // Marking the fence active makes each onMapRenderFinished call updateFence again until it
        // reports no further zoom step.
        fenceView.active = true;
        updateFence(params);
    }

    /**
     * 发送地图信息
     */
    @Override
    public void getMapInfo(WritableMap confObj) {
        if (confObj == null) { confObj = Arguments.createMap(); }
        confObj.putInt("mapId", this.getViewId());
        // A null language, or "zh" in any letter case, selects the Chinese label; the map approval
        // number is appended in parentheses.
        boolean isZH = XLXMapRegister.getInstance().language == null ||
                XLXMapRegister.getInstance().language.toUpperCase().equals("ZH");
        confObj.putString("mapReviewNo", (isZH ? "地图合作方：百度" : "Map Partner: Baidu")
                + "(" + baiduMap.getMapApprovalNumber() + ")");
        this.sendEvent("onMapInfo", confObj);
    }

    /**
     * 添加或更新圆形覆盖物
     */
    @Override
    public void updateCircle(int overlayId, ReadableMap param) {
        if (baiduMap == null) { return; }
        Circle overlay = circles.get(overlayId);
        // A missing circle is added with default options and tagged with its id before position
        // and radius are checked, so a call without those keys still caches an empty circle.
        if (overlay == null) {
            CircleOptions cOptions = new CircleOptions();
            overlay = (Circle) baiduMap.addOverlay(cOptions);
            Bundle bundle = new Bundle();
            bundle.putInt("circleId", overlayId);
            overlay.setExtraInfo(bundle);
            circles.put(overlayId, overlay);
        }
        // Both position and radius must be present; otherwise stroke and fill in the same call are
        // ignored as well.
        if (!param.hasKey("position")) { return; }
        if (!param.hasKey("radius")) { return; }
        ReadableMap position = param.getMap("position");
        if (position != null) {
            overlay.setCenter(XLXMapUtils.getLatLng(LatLng.class, position));
        } overlay.setRadius((int) param.getDouble("radius"));
        // Stroke needs both width and color; the width is converted from sp to pixels and then
        // truncated.
        if (param.hasKey("strokeWidth") && param.hasKey("strokeColor")) {
            float strokeFloat = XLXMapUtils.spToPx(reactContext,
                    ((float) param.getDouble("strokeWidth")));
            overlay.setStroke(new Stroke((int) strokeFloat,
                    XLXMapUtils.parseColor(param.getString("strokeColor"))));
        }
        if (param.hasKey("fillColor")) {
            overlay.setFillColor(XLXMapUtils.parseColor(param.getString("fillColor")));
        }
    }

    /**
     * 单点点击事件
     */
    public void emitClickMarker(WritableMap params) { this.sendEvent("onClickMarker", params); }

    /**
     * 向js层发送事件
     */
    public void sendEvent(String name, WritableMap params) {
        // After releaseMap nulls mapView, events are dropped silently.
        if (reactContext == null ||  mapView == null) {
            return;
        }
        // Events are addressed to mapView's view id, not to this FrameLayout's id.
        reactContext.getJSModule(RCTEventEmitter.class)
                .receiveEvent(mapView.getId(), name, params);
    }

    /**
     * 点击地图事件
     */
    public void emitMapClickBlank(WritableMap params) { this.sendEvent("onMapClickBlank", params); }

    /**
     * 轨迹点事件(百度实现)
     */
    @Override
    public void emitMapEvent(WritableMap params) { this.sendEvent("onPathPlayEvent", params); }

    /**
     * 位置改变回调
     */
    @Override
    public void onPlayPositionChanged(double x, double y, double angle, int idx) {
        // The controller may call from another thread, so the work is posted to the UI thread and
        // re-checks that the map still exists there.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override public void run() {
                if (currentMarker == null) { return; }
                if (mapView == null) { return; }
                if (baiduMap == null) { return; }
                // x is longitude and y is latitude.
                LatLng latLng = new LatLng(y, x);
                currentMarker.setPosition(latLng); // 移动位置
                MarkerInfo info = SerializableMap.fromBundle(MarkerInfo.class,
                        currentMarker.getExtraInfo());
                info.rotate = (float) angle;
                info.updateAngle(reactContext, markerView, currentMarker);
                // Bounds && center
                LatLngBounds bounds = baiduMap.getMapStatus().bound;
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(bounds.northeast);
                builder.include(new LatLng(bounds.northeast.latitude +
                        ((bounds.southwest.latitude - bounds.northeast.latitude) * 0.75),
                        bounds.southwest.longitude));
                if (!builder.build().contains(latLng)) {
                    MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(
                            new MapStatus.Builder().target(latLng).build());
                    baiduMap.animateMapStatus(update);
                }  // 发送位置信息
                // The position event is sent whether or not the map was re-centered.
                WritableMap params = Arguments.createMap();
                params.putString("event", "position");
                params.putDouble("x", x);
                params.putDouble("y", y);
                params.putDouble("angle", angle);
                params.putInt("idx", idx);
                emitMapEvent(params);
            }
        });
    }

    /**
     * 应用markerInfo任何修改
     */
    public void applyMarkerInfo(Object overlay) {
        // Everything is read back from the marker's extra-info Bundle, so callers must store the
        // updated MarkerInfo with setExtraInfo before calling this, as updateMarker and
        // updateLocationMarker do.
        if (overlay == null) { return; }
        Marker marker = (Marker) overlay;
        MarkerInfo info = SerializableMap.fromBundle(MarkerInfo.class, marker.getExtraInfo());
        if (info == null) { return; }
        marker.setYOffset((int) info.yOffset); //Y偏移
        marker.setAnchor(info.anchor.x, info.anchor.y); //锚点偏移
        // 差异化图片
        if (info.isDiffImage()) {
            Bitmap bmp = info.iconBitmapDescriptor(reactContext, markerView);
            if (bmp != null ) {
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(bmp));
            }
        }
        info.updateAngle(reactContext, markerView, marker);
        marker.setVisible(!info.isHidden);
        // Only positive values are applied; zero or negative leaves the marker's existing z-index.
        if (info.zIndex > 0) {
            marker.setZIndex(info.zIndex);
        }
    }

    /**
     * 移除多段线
     */
    @Override
    public void removePolylines(ReadableArray ids) {
        // Unknown ids are skipped.
        for (int i = 0; i < ids.size(); i++) {
            // The id is boxed to Integer so that it matches the cache's keys; the entry leaves the
            // cache before the overlay is removed from the map.
            Integer id = ids.getInt(i);
            Polyline overlay = polylines.remove(id);
            if (overlay == null) { continue; }
            overlay.remove();
        }
    }

    /**
     * 获取轨迹播放控制器
     */
    @Override
    public XLXTrackPathPlayCtl getTrackPlayCtl() {
        // Created lazily with this view as its listener; releaseMap pauses and drops it, so a
        // later call creates a new controller.
        if (playCtl == null) {
            playCtl = new XLXTrackPathPlayCtl(this);
        }
        return playCtl;
    }

    /**
     * 发送地图状态改变完成事件
     */
    public void emitMapStatusChangeFinish(WritableMap options) {
        // Carries the same fields as emitMapStatusChange under a different event name; note the
        // key is "mapid" here, while getMapInfo uses "mapId".
        if (baiduMap == null) { return; }
        if (options == null) { options = Arguments.createMap(); }
        options.putInt("mapid", getViewId()); // 地图id
        options.putDouble("rotate", baiduMap.getMapStatus().rotate); // 角度
        options.putDouble("zoom", baiduMap.getMapStatus().zoom); // 缩放等级
        options.putMap("center", XLXMapUtils.baiduLatLngToMap(baiduMap.getMapStatus().target)); // 中心点
        this.sendEvent("onMapStatusChangeFinish", options);
    }

    /**
     * 设置当前点位
     */
    @Override
    public void setCurrentMarker(String tagId) {
        // A null tag leaves the current marker unchanged.
        if (tagId == null) { return; }
        // An unknown tag sets the current marker to null.
        currentMarker = markers.get(tagId);
    }

    /**
     * 显示当前位置坐标点
     */
    public void updateLocationMarker(ReadableMap params) {
        LatLng latLng = XLXMapUtils.getLatLng(LatLng.class, params);
        MarkerInfo info;
        if (locationMarker == null) {
            // ReadableMap cannot be modified, so a writable copy is made to add the default icon
            // only when none was given.
            if (params != null && !params.hasKey("icon")) { //默认值
                WritableMap copyParams = Arguments.makeNativeMap(params.toHashMap());
                copyParams.putString("icon", "Icon_blue_passenger");
                params = copyParams;
            }
            // The fixed tag "locationMarker" is stored only in the info; the marker is never put
            // in the markers cache.
            info = new MarkerInfo("locationMarker", params.toHashMap()).builder();
            info.isHidden = !locationVisible;
            MarkerOptions overlayOptions = new MarkerOptions();
            overlayOptions.position(latLng); // 位置
            overlayOptions.visible(locationVisible); // 是否可视
            Bitmap bmp = info.iconBitmapDescriptor(reactContext, markerView); // 图片
            if (bmp != null ) {
                overlayOptions.icon(BitmapDescriptorFactory.fromBitmap(bmp));
            }
            locationMarker = (Marker) baiduMap.addOverlay(overlayOptions);
        } else {
            info = SerializableMap.fromBundle(MarkerInfo.class,
                    locationMarker.getExtraInfo()).builder(params.toHashMap());
            info.isHidden = !locationVisible;
            // On update, the marker moves only when both coordinates are nonzero; creation always
            // uses the parsed position.
            if (latLng.latitude != 0 && latLng.longitude != 0) { // 有经纬度坐标点
                locationMarker.setPosition(latLng); // 移动位置
            }
        }
        // Storing the current rotation lets onMapStatusChange compare it with the new rotation and
        // refresh the angle only on a change.
        info.mapRotation = baiduMap.getMapStatus().rotate; // mapView角度
        // The Bundle must be written before applyMarkerInfo, which reads it back.
        locationMarker.setExtraInfo(info.toBundle()); // 序列化保存
        applyMarkerInfo(locationMarker);
    }

    /**
     * 画点标记
     */
    public void drawDots(int overlayId, ReadableMap params, ArrayList<LatLng> points) {
        // 只有起点或终点坐标且坐标无效时，移除所有的点标记
        if (points.size() <= 2) {
            // With no points isHide stays true; with one or two points only the first decides,
            // e.g. [invalid, valid] removes every dot and resets dotIndex, while a valid first
            // point falls through to normal drawing.
            boolean isHide = true;
            if (points.size() <= 2 && points.size() > 0) {
                LatLng pt = points.get(0);
                isHide = XLXMapUtils.isInvalidLatLng(pt.latitude, pt.longitude);
            }
            if (isHide && dotMarkers.size() > 0) {
                for (int i = 0; i < dotMarkers.size(); i++) { // 覆盖物
                    Marker dot = dotMarkers.get(i);
                    if (dot != null) {
                        dot.remove();
                    }
                }
                dotMarkers.clear(); // 删除所有数据
                dotIndex = 0;
                return;
            }
        }
        // 批量获取时，oldPoints > points，需要隐藏超出数量的点
        int pointsSize = points.size();
        int dotsSize = dotMarkers.size();
        if (pointsSize < dotsSize) {
            // Hiding starts after the last still-needed index (the loop below starts at dotIndex
            // and would not show a needed dot again); it stops at the first already hidden dot
            // because hidden dots form a tail.
            int idx = pointsSize;
            idx = (idx < 0 ? 0 : idx);
            for (int i = idx; i < dotsSize; i++) {
                Marker dot = dotMarkers.get(i);
                if (dot != null) {
                    if (dot.isVisible()) {
                        dot.setVisible(false);
                    } else break;
                }
            }
        }
        // 获取之前点标记的样式
        BitmapDescriptor descriptor = null;
        // The icon is taken from the first existing dot so every dot shares it; dotIcon is read
        // only when no dot exists yet or the first one has no icon.
        if (dotMarkers.size() > 0) {
            descriptor = dotMarkers.get(0).getIcon();
        }
        if (descriptor == null && params.hasKey("dotIcon")) {
            Bitmap bmp = XLXMapUtils.loadBitmapFromUri(reactContext, // 查找图片资源
                    params.getString("dotIcon"));
            // A missing dotIcon resource falls back to the bundled blue passenger asset; if that
            // also fails, dots use the map's default marker icon.
            if (bmp == null) { // 无资源时，使用默认蓝点标记
                bmp = XLXMapUtils.loadBitmapFromUri(reactContext,
                        "asset:///Icon_blue_passenger.png");
            }
            if (bmp != null) {
                descriptor = BitmapDescriptorFactory.fromBitmap(bmp);
            }
        }
        // 最后一个需要的点标记仍可见时，只更新索引
        if (pointsSize < dotsSize) {
            // Example: 10 dots, 6 points and dot 5 still visible means dots 6 to 9 were just
            // hidden, so only the index is set to 6 and no position is changed.
            if (dotMarkers.get(pointsSize - 1).isVisible()) {
                this.dotIndex = pointsSize;
                return;
            }
        }
        // Starts at dotIndex, so only points beyond the last call are placed; e.g. dotIndex 6 with
        // 9 points reuses or creates dots 6 to 8.
        for (int i = this.dotIndex; i < pointsSize; i++) {
            LatLng pt = points.get(i);
            // Missing dots are appended to the list, while existing ones are moved and shown
            // again.
            if (i >= dotsSize || dotMarkers.get(i) == null) { // 不存在时
                MarkerOptions option = new MarkerOptions().position(pt);
                if (descriptor != null) {
                    option.icon(descriptor);
                } Marker dot = (Marker) baiduMap.addOverlay(option);
                dotMarkers.add(dot);
            } else {
                Marker dot = dotMarkers.get(i);
                if (dot == null) { continue; }
                dot.setPosition(pt);
                dot.setVisible(true);
            }
        } this.dotIndex = pointsSize; // 保存标记索引
    }
    //</editor-fold>

    /**
     * 创建地图view
     */
    public TextureMapView createMapView() {
        // Runs its setup only once; later calls return the existing map view.
        if (mapView == null) {
            if (markerView == null && reactContext.getCurrentActivity() != null) {
                LayoutInflater inflater = reactContext.getCurrentActivity().getLayoutInflater();
                markerView = inflater.inflate(R.layout.device_marker, null);
            }
            mapView = new TextureMapView(reactContext);
            mapView.setTag(R.id.view_tag_baiduMap, this); // 保存在地图上
            baiduMap = mapView.getMap(); // baidu地图
            // Zoom is limited to levels 4 through 21, the bounds updateFence compares against.
            baiduMap.setMaxAndMinZoomLevel(21,4.0f);
            baiduMap.getUiSettings().setRotateGesturesEnabled(true);
            baiduMap.getUiSettings().setTwoTouchClickZoomEnabled(false);
            baiduMap.setMyLocationEnabled(false); // 关闭自带的定位
            baiduMap.setOnMarkerClickListener(this); // marker点击事件
            baiduMap.setOnMapStatusChangeListener(this); // 地图状态改变事件
            baiduMap.setOnMapTouchListener(this); // 地图拖动事件
            baiduMap.setOnMapRenderCallbadk(this); // 地图渲染事件
            baiduMap.setOnMapClickListener(this); // 地图点击事件
        }
        return mapView;
    }

    /**
     * 暂停并隐藏地图
     */
    @Override
    public void pauseMap() {
        // This only pauses and hides; resumeMap does the reverse, and releaseMap is what frees
        // the map.
        if (mapView != null) {
            // The map is paused before it is hidden; resumeMap makes it visible first and then
            // resumes it.
            mapView.onPause();
            mapView.setVisibility(INVISIBLE);
        }
    }

    /**
     * 释放地图资源
     */
    public void releaseMap() {
        // Listeners are detached before the map reference is dropped so that no callback reaches
        // the half-cleared state below.
        if (baiduMap != null) {
            baiduMap.setOnMarkerClickListener(null);
            baiduMap.setOnMapStatusChangeListener(null); // 地图缩放事件
            baiduMap.setOnMapTouchListener(null); // 地图拖动事件
            baiduMap.setOnMapRenderCallbadk(null); // 地图渲染事件
            baiduMap.setOnMapClickListener(null); // 地图点击事件
            baiduMap = null;
        }
        // The caches are only emptied; apart from the current and location markers below, overlays
        // are not removed one by one.
        markers.clear(); // 清空覆盖物
        polylines.clear(); // 清理地图覆盖物
        circles.clear(); // 清理地图覆盖物
        dotMarkers.clear(); // 点标记
        // The fence is removed while mapView is still set, because removeFence needs it to find the
        // parent.
        removeFence(); // 移除电子围栏
        if (playCtl != null) {
            playCtl.pause(); // 停止播放
            playCtl = null;
        } if (currentMarker != null) {
            currentMarker.remove();
            currentMarker = null;
        } if (locationMarker != null) {
            locationMarker.remove();
            locationMarker = null;
        } // 清空map映射
        XLXMapRegister.getInstance().removeValue(String.valueOf(this.getViewId()));
        // Destroying the map view ends the native map; afterwards most protocol calls return early
        // on the null checks.
        mapView.onDestroy(); // 销毁地图
        mapView = null;
    }

    /**
     * 添加或更新多段线/点标记
     */
    @Override
    public void updatePolyline(int overlayId, ReadableMap params) {
        if (baiduMap == null) { return; }
        // 获取标记点坐标数组
        ArrayList<LatLng> points = new ArrayList<>();
        // Without a points array the list stays empty, which clears an existing polyline's points
        // or, for drawType 1, removes all dots.
        if (params.hasKey("points")) {
            ReadableArray array = params.getArray("points");
            if (array != null) { // 根据数组获取点
                points = XLXMapUtils.toObjectList(LatLng.class, array);
                // isShowAll fits the camera to the points, with a 40-pixel default padding on each
                // side; given paddings are converted from sp to pixels.
                if (params.hasKey("isShowAll") && params.getBoolean("isShowAll")) {
                    int pt = 40, pr = 40, pb = 40, pl = 40;
                    if (params.hasKey("paddingTop")) pt = (int)
                            XLXMapUtils.spToPx(reactContext,(float) params.getDouble("paddingTop"));
                    if (params.hasKey("paddingRight")) pr = (int)
                            XLXMapUtils.spToPx(reactContext,params.getInt("paddingRight"));
                    if (params.hasKey("paddingBottom")) pb = (int)
                            XLXMapUtils.spToPx(reactContext,params.getInt("paddingBottom"));
                    if (params.hasKey("paddingLeft")) pl = (int)
                            XLXMapUtils.spToPx(reactContext,params.getInt("paddingLeft"));
                    zoomToFit(points, pl,pt,pr,pb);
                }
            }
        }
        // drawType 1 draws dot markers instead of a polyline and skips the polyline cache
        // entirely.
        if (params.hasKey("drawType") && params.getInt("drawType") == 1) {
            drawDots(overlayId, params, points); return;
        }
        Polyline overlay = polylines.get(overlayId);
        // A new polyline is created solid with its points; an existing one only has its points
        // replaced, keeping its earlier style unless overridden below.
        if (overlay == null) {
            PolylineOptions pOptions = new PolylineOptions(); // 轨迹
            pOptions.dottedLine(false);
            pOptions.points(points); // 所有点位
            overlay = (Polyline) baiduMap.addOverlay(pOptions);
            polylines.put(overlayId, overlay); // 缓存
        } else {
            overlay.setPoints(points); // 设置新的坐标数组
        }
        if (params.hasKey("strokeWidth")) { // 线宽
            overlay.setWidth((int) XLXMapUtils
                    .spToPx(reactContext,(float) params.getDouble("strokeWidth")));
        }
        if (params.hasKey("strokeColor")) { // 线颜色
            overlay.setColor(XLXMapUtils.parseColor(params.getString("strokeColor")));
        }
        if (params.hasKey("dottedLine")) { // 是否是虚线
            overlay.setDottedLine(params.getBoolean("dottedLine"));
        }
        if (params.hasKey("lineTexture")) { // 多段线纹理
            BitmapDescriptor texture = XLXMapUtils
                    .toBaiduBitmapDescriptor(params.getString("lineTexture"));
            // The texture is applied only when a descriptor could be built from the given value.
            if (texture != null) { overlay.setTexture(texture); }
        }
    }

    /**
     * 恢复显示地图
     */
    @Override
    public void resumeMap() {
        // Reverses pauseMap: shows the map and resumes it.
        if (mapView != null) {
            mapView.setVisibility(VISIBLE);
            mapView.onResume();
        }
    }

    //<editor-fold desc="BaiduMap.OnMapClickListener">
    /**
     * 地图点击回调
     */
    @Override
    public void onMapClick(LatLng latLng) {
        // The payload holds only the coordinates of the tapped point.
        WritableMap params = XLXMapUtils.baiduLatLngToMap(latLng);
        emitMapClickBlank(params);
    }

    /**
     * poi点击回调
     */
    @Override
    public void onMapPoiClick(MapPoi poi) {
        if (poi == null) { return; }
        WritableMap params = XLXMapUtils.baiduLatLngToMap(poi.getPosition());
        // A missing name or uid becomes an empty string, so JS always receives both keys.
        String name = poi.getName() != null ? poi.getName() : "";
        String placeID = poi.getUid() != null ? poi.getUid() : "";
        params.putString("name", name);
        params.putString("placeID", placeID);
        emitMapClickPoi(params);
    }
    //</editor-fold>

    //<editor-fold desc="BaiduMap.OnMapRenderCallback">
    /**
     * 地图渲染完成事件
     */
    @Override
    public void onMapRenderFinished() {
        if (baiduMap == null) { return; }
        if (fenceView != null) { // 电子围栏
            if (fenceView.active) {
                // Each zoom step taken by updateFence triggers another render, which lands here
                // again; once updateFence returns false, active is cleared and the fitting loop
                // ends.
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        if (!updateFence(null)) {
                            fenceView.active = false;
                        }
                    }
                });
            }
        } // 结束拖动/缩放
        // A synthetic ACTION_UP is sent with the map view's center pixel as its x and y, followed
        // by the status-change-finish event.
        emitMapTouch(MotionEvent.ACTION_UP, new Point(mapView.getWidth() / 2,
                mapView.getHeight() / 2));
        emitMapStatusChangeFinish(null);
    }
    //</editor-fold>

    //<editor-fold desc="BaiduMap.OnMapStatusChangeListener">
    /**
     * 地图状态改变事件
     */
    @Override public void onMapStatusChange(MapStatus mapStatus) {
        if (baiduMap == null) { return; }
        if (fenceView != null) { // 电子围栏
            // The fence is redrawn on every status change, whether it is active or not, to follow
            // the new zoom.
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override public void run() {
                    updateFence(null);
                }
            });
        }
        if (currentMarker != null) { // mapView角度
            MarkerInfo info = SerializableMap
                    .fromBundle(MarkerInfo.class, currentMarker.getExtraInfo());
            if (info.mapRotation != mapStatus.rotate) { // 角度不同刷新
                info.mapRotation = mapStatus.rotate;
                // In mode 4 the angle is refreshed only while a controller exists and is not
                // playing; during playback onPlayPositionChanged refreshes it instead, and with no
                // controller mode 4 never refreshes here.
                boolean isPaused = (playCtl != null && !playCtl.isPlaying());
                if (isPaused || mode != 4) { // 轨迹回放
                    info.updateAngle(reactContext, markerView, currentMarker);
                }
            }
        }
        if (locationMarker != null) {
            MarkerInfo info = SerializableMap
                    .fromBundle(MarkerInfo.class, locationMarker.getExtraInfo());
            if (info.mapRotation != mapStatus.rotate) { // 角度不同刷新
                info.mapRotation = mapStatus.rotate;
                // The location marker's angle is refreshed on every rotation change, whatever the
                // mode.
                info.updateAngle(reactContext, markerView, locationMarker);
            }
        }
        emitMapStatusChange(null);
    }

    /**
     * 拖动开始时发送事件
     */
    @Override public void onMapStatusChangeStart(@NonNull MapStatus mapStatus) {
        // Both start callbacks emit the same onMapStatusChange event as an ongoing change.
        emitMapStatusChange(null);
    }

    /**
     * 状态改变结束（不处理）
     */
    @Override public void onMapStatusChangeFinish(MapStatus mapStatus) {

    }

    /**
     * 状态改变开始（带原因）时发送事件
     */
    @Override public void onMapStatusChangeStart(@NonNull MapStatus mapStatus, int i) {
        emitMapStatusChange(null);
    }

    /**
     * 发送地图状态改变事件
     */
    public void emitMapStatusChange(WritableMap options) {
        if (baiduMap == null) { return; }
        if (options == null) { options = Arguments.createMap(); }
        options.putInt("mapid", getViewId()); // 地图id
        options.putDouble("rotate", baiduMap.getMapStatus().rotate); // 角度
        options.putDouble("zoom", baiduMap.getMapStatus().zoom); // 缩放等级
        options.putMap("center", XLXMapUtils.baiduLatLngToMap(baiduMap
                .getMapStatus().target));  // 中心点
        this.sendEvent("onMapStatusChange", options);
    }

    /**
     * 点击marker事件
     */
    @Override public boolean onMarkerClick(Marker marker) {
        if (mapView == null) { return false; }
        MarkerInfo info = SerializableMap.fromBundle(MarkerInfo.class, marker.getExtraInfo());
        String markerId = info.tagId;
        // An event is sent only when clicking is enabled and the marker carries a tag.
        if (clickable && markerId != null) {
            WritableMap params = new WritableNativeMap();
            params.putString("markerId", markerId);
            emitClickMarker(params);
            // In playback mode, clicking the current marker clears it, and clicking any other
            // marker makes that one current.
            if (mode == 4) { // 轨迹回放模式
                if (currentMarker != null && markerId.equals(SerializableMap
                        .fromBundle(MarkerInfo.class, currentMarker.getExtraInfo()).tagId)) {
                    currentMarker = null;
                } else {
                    currentMarker = marker;
                }
            }
        } return !clickable;
    }

    /**
     * 地图拖动事件、缩放事件、点击事件。
     */
    @Override public void onTouch(MotionEvent event) {
        // A press reports offset (0, 0); later events report movement from the press point.
        Point offset = new Point(0,0);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchStart = new Point((int) event.getX(), (int) event.getY());
        } else if (touchStart != null) {
            Point current = new Point((int) event.getX(), (int) event.getY());
            offset = new Point(current.x - touchStart.x, current.y - touchStart.y);
            if (event.getAction() == MotionEvent.ACTION_UP) { // 抬起时清除起点
                touchStart = null;
            }
            // Zero movement is not emitted, including a release at the press point; touchStart has
            // already been cleared by then.
            if (offset.x == 0 && offset.y == 0) { return; }
            // Jumps over 3000 pixels on either axis are dropped.
            if (Math.abs(offset.x) > 3000 || Math.abs(offset.y) > 3000) { return; }
        } emitMapTouch(event.getAction(), offset);
    }

    /**
     * 发送地图触摸事件
     */
    public void emitMapTouch(int action, Point offset) {
        // The position sent is the map center, not the touch point.
        if (baiduMap == null || offset == null) { return; }
        WritableMap params = Arguments.createMap();
        params.putInt("action", action);
        params.putDouble("x", offset.x);
        params.putDouble("y", offset.y);
        params.putMap("position", XLXMapUtils
                .baiduLatLngToMap(baiduMap.getMapStatus().target));
        this.sendEvent("onMapTouch", params);
    }
    //</editor-fold>

    /**
     * 移除Marker
     */
    @Override public void removeMarkers(ReadableArray tagIds) {
        for (int i = 0; i < tagIds.size(); i++) {
            String tagId = tagIds.getString(i);
            Marker overlay = markers.remove(tagId);
            if (overlay == null) { continue; }
            overlay.remove();
        }
    }

    /**
     * 地图配置信息
     */
    @Override public void setupParamInfo(XLXMapViewParamModel model) {
        // Every setting is ignored once the map has been released.
        if (baiduMap == null) { return; }
        switch (model.getViewType()) {
            case XLXMapViewParamType.PageType_Int:  mode = model.getOffset(); break; // 组件模式
            case XLXMapViewParamType.MapType_Int: { // 地图类型
                if (model.getOffset() >= 1 && model.getOffset() <= 2) {
                    baiduMap.setMapType(model.getOffset());
                    break;
                }
                baiduMap.setMapType(model.getOffset());
                break;
            }
            case XLXMapViewParamType.TrafficEnabled_Bool: { baiduMap.setTrafficEnabled(model.getEnabled()); break; } // 交通流量
            case XLXMapViewParamType.ShowScaleControl_Bool: { mapView.showScaleControl(model.getEnabled()); break; } // 比例尺
            case XLXMapViewParamType.ShowZoomControl_Bool: { mapView.showZoomControls(model.getEnabled()); break; }  // 缩放控件
            case XLXMapViewParamType.HeatMapEnabled_Bool: { baiduMap.setBaiduHeatMapEnabled(model.getEnabled()); break; } // 热力图
            case XLXMapViewParamType.ZoomEnabled_Bool: { baiduMap.getUiSettings().setZoomGesturesEnabled(model.getEnabled()); break; } // 双击、双指放大
            case XLXMapViewParamType.ScrollEnabled_Bool: { baiduMap.getUiSettings().setScrollGesturesEnabled(model.getEnabled()); break; } // 滑动/平移手势
            case XLXMapViewParamType.Zoom_Double: { // 地图缩放等级
                MapStatus mapStatus = new MapStatus.Builder().zoom(model.getZoom()).build();
                MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(mapStatus);
                baiduMap.animateMapStatus(update);
                break;
            }
            case XLXMapViewParamType.ShowMapPoi_Bool: { baiduMap.showMapPoi(model.getEnabled()); break; }
            case XLXMapViewParamType.Center_Dic: { // 移动到当前点位
                LatLng latLng = XLXMapUtils.getLatLng(LatLng.class, model.getParams());
                // (0, 0) is treated as no coordinate, and the camera does not move.
                if (latLng.latitude == 0 && latLng.longitude == 0) {
                    return; // 经纬度为空
                } // 点位移到中心位置
                MapStatus mapStatus = new MapStatus.Builder().target(latLng).build();
                MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(mapStatus);
                baiduMap.animateMapStatus(update);
                break;
            }
            case XLXMapViewParamType.ShowUserLocation_Bool: { // 显示/隐藏locationMarker
                // The SDK's own location layer is always kept off; only the custom location marker
                // is shown or hidden.
                baiduMap.setMyLocationEnabled(false);
                locationVisible = model.getEnabled();
                if (locationMarker != null) {
                    locationMarker.setVisible(locationVisible);
                } break;
            }
            // Both keys feed the same update, which creates the location marker on first use.
            case XLXMapViewParamType.LocationData_Dic: // 更新locationMarker
            case XLXMapViewParamType.MyLocationConfig_Dic: {
                updateLocationMarker(model.getParams());
                break;
            }
            case XLXMapViewParamType.CanClickMarker_Bool: { clickable = model.getEnabled(); break; } // 是否发送marker点击事件
            case XLXMapViewParamType.IsShowRegionMarker_Bool: { trimMarkers = model.getEnabled(); break; } // 是否修剪overlays
        }
    }

    /**
     * 轨迹回放完成事件
     */
    @Override public void onPlayFinished() {
        // Playback completion reaches JS as a "pause" event on onPathPlayEvent.
        WritableMap params = Arguments.createMap();
        params.putString("event", "pause");
        emitMapEvent(params);
    }

    /**
     * 移除圆形覆盖物
     */
    @Override public void removeCircles(ReadableArray list) {
        for (int i = 0; i < list.size(); i++) {
            // Ids are boxed to Integer to match the cache keys; unknown ids are skipped.
            Integer id = list.getInt(i);
            Circle overlay = circles.remove(id);
            if (overlay == null) { continue; }
            overlay.remove();
        }
    }

    //<editor-fold desc="Fence View">
    /**
     * 根据电子围栏调整地图缩放
     */
    @Override public boolean updateFence(ReadableMap param) {
        // A return of true means fitting continues (a zoom step was taken or must be retried), and
        // false means the fence fits or fitting stopped.
        if (fenceView == null) { return false; }
        // The bounds are captured once, from mapView's frame, the first time it has been laid out
        // with a nonzero width.
        if (fenceView.bounds == null && mapView.getWidth() > 0) {
            fenceView.bounds = new Rect(mapView.getLeft(), mapView.getTop(),
                    mapView.getRight(), mapView.getBottom());
        } boolean changed = fenceView.updateFromProps(param);
        if (baiduMap != null && baiduMap.getProjection() != null) {
            // Converts the fence radius in meters to pixels at the current zoom.
            float radiusPx = baiduMap.getProjection().metersToEquatorPixels(fenceView.getRadius());
            // An out-of-range reading keeps the fence active and skips drawing, so the next render
            // tries again.
            if (radiusPx < 0 || radiusPx > 4.294967295E9) {
                fenceView.active = true;
                return true;
            } else { // 重绘制，更新内部参数
                if (fenceView.getRadiusPx() != radiusPx) {
                    mapView.invalidate();
                } else if (radiusPx < 1) {
                    changed = true;
                } fenceView.setRadiusPx(radiusPx);
                fenceView.invalidate();
            } int zoomDirection = 0;
            if (changed || fenceView.active) { // 缩放方向：0/1/-1
                // With a 1080-pixel-wide map this zooms out while the radius exceeds 540 px and
                // zooms in while it is under 135 px, within the zoom limits; in between, fitting
                // is finished.
                if (radiusPx > mapView.getWidth() / 2 &&
                        baiduMap.getMapStatus().zoom > baiduMap.getMinZoomLevel()) {
                    zoomDirection = -1;
                } else if (radiusPx < mapView.getWidth() / 8 &&
                        baiduMap.getMapStatus().zoom < baiduMap.getMaxZoomLevel()) {
                    zoomDirection = 1;
                } else {
                    fenceView.active = false;
                }
            }
            if (zoomDirection == 0) {
                return false;
            }
            mapView.invalidate();
            // A classification of 2 or more stops fitting; 1 without a prop change waits without
            // zooming.
            int loopState = fenceView.classifyReading(zoomDirection, radiusPx);
            if (loopState >= 2) {
                fenceView.active = false;
                return false;
            }
            if (!changed && loopState == 1) {
                return true;
            }
            // Zooms by one whole level per step; the render that follows calls back here until the
            // radius falls in range.
            baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(
                    baiduMap.getMapStatus().zoom + zoomDirection));
        } else {
            // Without a projection yet, the fence stays active so a later render retries.
            fenceView.active = true;
        } return true;
    }
    //</editor-fold>

    /**
     * 释放地图
     */
    @Override public void destroyMap() {
        this.releaseMap();
    }

    /**
     * 移除电子围栏
     */
    @Override public void removeFence() {
        // The fence is removed from mapView's parent, where addFence put it; a later addFence
        // creates a new one.
        if (fenceView != null && mapView != null) {
            ((ViewGroup) mapView.getParent()).removeView(fenceView);
            fenceView = null;
        }
    }

    /**
     * poi点击事件
     */
    public void emitMapClickPoi(WritableMap poiObj) {
        sendEvent("onMapClickPOI", poiObj);
    }

    /**
     * 随机移除一个Marker
     */
    public void removeRandomMarker(String exceptTagId) {
        // Draws a key uniformly; if it belongs to the excepted tag, the call recurses and draws
        // again from the full set, e.g. with 2 markers and one excepted, each draw hits the other
        // with probability 1/2.
        int count = markers.size();
        if (count <= 0) { return; }
        Random random = new Random();
        int index = random.nextInt(count);
        // The index maps onto HashMap iteration order, which is unrelated to insertion order.
        Object key = markers.keySet().toArray()[index];
        Marker marker = markers.get(key);
        String tagId = SerializableMap.fromBundle(MarkerInfo.class, marker.getExtraInfo()).tagId;
        if (exceptTagId == null || !exceptTagId.equals(tagId)) {
            marker = markers.remove(key); marker.remove();
        } else if (count > 1) { // 移除其他点位
            removeRandomMarker(exceptTagId);
        }
    }

    /**
     * 添加或更新Marker
     */
    @Override
    public void updateMarker(String markerId, ReadableMap params) {
        if (baiduMap == null) { return; }
        MarkerInfo info;
        Marker marker = markers.get(markerId);
        // A new marker is built from the params alone; an existing one merges the params into its
        // stored info, then takes the merged position.
        if (marker == null) {
            info = new MarkerInfo(markerId, params.toHashMap()).builder();
            MarkerOptions overlayOptions = new MarkerOptions();
            overlayOptions.position(info.position.latLngBD());  // 位置
            overlayOptions.visible(!info.isHidden); // 是否可视
            Bitmap bmp = info.iconBitmapDescriptor(reactContext, markerView); // 图片
            if (bmp != null ) {
                overlayOptions.icon(BitmapDescriptorFactory.fromBitmap(bmp));
            }
            marker = (Marker) baiduMap.addOverlay(overlayOptions);
            markers.put(markerId, marker);
        } else {
            info = SerializableMap.fromBundle(MarkerInfo.class,
                    marker.getExtraInfo()).builder(params.toHashMap());
            marker.setPosition(info.position.latLngBD()); // 移动位置
        }
        info.mapRotation = baiduMap.getMapStatus().rotate; // mapView角度
        marker.setExtraInfo(info.toBundle()); // 序列化保存
        applyMarkerInfo(marker);
        // Example: the 501st marker triggers removal of one random marker other than the current
        // one, possibly the one just added, bringing the count back to 500.
        if (trimMarkers && markers.size() > 500) { // 设置了修剪、且大于500个点位
            // A marker flagged isCurrentMarker becomes current, so the removal below spares it.
            if (info.isCurrentMarker) { // marker为当前位置点
                if (currentMarker != null) {
                    MarkerInfo markerInfo = SerializableMap.fromBundle(MarkerInfo.class,
                            currentMarker.getExtraInfo());
                    markerInfo.isCurrentMarker = false;
                }
                currentMarker = marker;
            } // currentMarker无效、可能存在其他的点位
            String currentTagId = null;
            if (currentMarker != null) {
                MarkerInfo infoCurrentMarker = SerializableMap.fromBundle(MarkerInfo.class,
                        currentMarker.getExtraInfo());
                currentTagId = infoCurrentMarker.tagId;
            } // 移除其他点位
            removeRandomMarker(currentTagId);
        }
    }

    /**
     * 图标飞到最佳可视区域
     */
    public void zoomToFit(ArrayList<LatLng> points, final int left,final int top,
                      final int right,final int bottom) { // 避免阻塞
        // Needs at least one point; the padding values are in pixels.
        if (baiduMap == null ||points.size() < 1) { return; }
        // The extreme search runs on a background thread, and the camera is moved back on the UI
        // thread.
        new Thread(new Runnable() { @Override public void run() {
            LatLng northPt = points.get(0); LatLng southPt = points.get(0);
            LatLng eastPt = points.get(0); LatLng westPt = points.get(0);
            // Extremes are found per axis, e.g. (30,120), (31,119), (29.5,121) give sw (29.5,119)
            // and ne (31,121).
            for (LatLng pt : points) {
                if (pt.latitude > northPt.latitude) { northPt = pt; }
                if (pt.latitude < southPt.latitude) { southPt = pt; }
                if (pt.longitude > eastPt.longitude) { eastPt = pt; }
                if (pt.longitude < westPt.longitude) { westPt = pt; }
            } // 顶点
            LatLng sw = new LatLng(southPt.latitude, westPt.longitude);
            LatLng ne = new LatLng(northPt.latitude, eastPt.longitude);
            LatLng nw = new LatLng(northPt.latitude, westPt.longitude);
            LatLng se = new LatLng(southPt.latitude, eastPt.longitude);
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(sw);
            builder.include(ne);
            builder.include(nw);
            builder.include(se);
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override public void run() {
                    // The map may have been released while the background thread ran, so this is
                    // checked again before animating.
                    if (baiduMap == null || mapView == null) { return; }
                    LatLngBounds bounds = builder.build();
                    MapStatusUpdate update = MapStatusUpdateFactory
                            .newLatLngBounds(bounds,left,top,right,bottom);
                    baiduMap.animateMapStatus(update);
                }
            });
        } }).start();
    }
}
