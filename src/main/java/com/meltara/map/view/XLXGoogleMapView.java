/*
 * Wraps a Google Maps SDK MapView as a React Native view. The map is created asynchronously, and
 * the view keeps markers, polylines, circles, a shared dot-marker series, a location marker and a
 * fence overlay in keyed collections. It reports camera, click and track-playback events to
 * JavaScript through RCTEventEmitter, using the view's id as the target. Calls that arrive before
 * onMapReady are queued in the pending maps and list, then replayed in a fixed order once
 * googleMap is assigned. Camera callbacks drive both the fence's auto-zoom loop and the re-angling
 * of the current marker's icon. onDestroy detaches every listener, empties the collections and
 * unregisters the view from XLXMapRegister under its hash-based map id.
 */
package com.meltara.map.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PointOfInterest;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.meltara.map.R;
import com.meltara.map.XLXMapRegister;
import com.meltara.map.XLXTrackPathPlayCtl;
import com.meltara.map.model.MarkerInfo;
import com.meltara.map.model.SerializableMap;
import com.meltara.map.module.XLXMapViewParamModel;
import com.meltara.map.protocol.XLXMapTouchEventType;
import com.meltara.map.protocol.XLXMapViewParamType;
import com.meltara.map.protocol.XLXMapViewProtocol;
import com.meltara.map.protocol.XLXTrackPathPlayCtlListener;
import com.meltara.map.utils.XLXMapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The view registers itself in onMapReady as the camera, marker, map-click and POI listener. It
 * also becomes the playback listener of the XLXTrackPathPlayCtl that getTrackPlayCtl creates
 * lazily.
 */
public class XLXGoogleMapView extends MapView implements OnMapReadyCallback, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnPoiClickListener, XLXTrackPathPlayCtlListener, XLXMapViewProtocol<LatLng> {

    /**
     * Playback mode, set through PageType_Int. The value 4 changes how marker clicks and camera
     * rotation treat the current marker.
     */
    public int pathMode = 0;
    /**
     * When false, onMarkerClick returns true, which consumes the click, and no onClickMarker event
     * is sent.
     */
    private boolean markerClickable = false;
    /**
     * When true, updateMarker evicts one random non-current marker each time more than 500 markers
     * are held.
     */
    private boolean recycleMarkers = false;
    private ThemedReactContext reactContext = null;
    /**
     * Inflated once from the device_marker layout and handed to MarkerInfo for icon rendering. It
     * stays null if no activity is current at construction.
     */
    private View markerView = null;
    /**
     * Null until onMapReady and again after onDestroy. Most methods treat null as "not ready" and
     * either queue their input or return early.
     */
    GoogleMap googleMap = null;
    /**
     * Keyed by the string identifier sent from JavaScript. Each marker's tag holds its MarkerInfo,
     * which applyMarkerInfo and the click handler read back.
     */
    private Map<String, Marker> markers = new HashMap<>();
    /**
     * Keyed by integer identifier. Each polyline's tag also stores that key.
     */
    private Map<Integer, Polyline> polylines = new HashMap<>();
    private Map<Integer, Circle> circles = new HashMap<>();
    private XLXTrackPathPlayCtl trackPathPlayCtl = null;
    private XLXFenceView fenceView = null;
    /**
     * The marker that track playback moves and that camera rotation re-angles. It is looked up
     * from markers by setCurrentMarker or chosen by a click in mode 4.
     */
    private Marker currentMarker = null;
    /**
     * Camera target captured on a Start touch event. Later events report their pixel offset from
     * it, and End clears it.
     */
    private LatLng dragStartTarget = null;
    /**
     * Kept outside markers, so removeMarkers never touches it and clicks on it are passed straight
     * back to the SDK.
     */
    private Marker locationMarker = null;
    private boolean locationMarkerVisible = false;
    /**
     * Markers drawn for drawType 1 polylines, held in one list shared by all identifiers. List
     * index matches point index, and surplus entries are hidden rather than removed.
     */
    private List<Marker> dotMarkers = new ArrayList<>();
    /**
     * Number of leading points already placed. The next update places markers only from this index
     * onward.
     */
    private int dotDrawnCount = 0;
    // 首个点位的图标（点位不带tag，点击时与其他地图一样上报空markerId）
    private BitmapDescriptor dotIcon = null;
    
    // 提前数据缓存
    private Map<String, ReadableMap> pendingMarkers = new HashMap<>();
    /**
     * Each pending map keeps only the latest args per identifier, so repeated updates before the
     * map is ready collapse into one.
     */
    private Map<Integer, ReadableMap> pendingPolylines = new HashMap<>();
    private Map<Integer, ReadableMap> pendingCircles = new HashMap<>();
    /**
     * A list rather than a map, so every queued parameter call is kept and replayed in arrival
     * order.
     */
    private ArrayList<XLXMapViewParamModel> pendingParamModels = new ArrayList<>();

    /**
     * Passes fresh GoogleMapOptions and calls onCreate(null) before getMapAsync, so the MapView
     * lifecycle has started before the map is requested. onMapReady arrives later through the SDK
     * callback.
     */
    public XLXGoogleMapView(@NonNull ThemedReactContext reactContext) {
        super(reactContext, new GoogleMapOptions());
        this.reactContext = reactContext;
        if (this.markerView == null && this.reactContext.getCurrentActivity() != null) {
            this.markerView = this.reactContext.getCurrentActivity().getLayoutInflater().inflate(R.layout.device_marker, null);
        }
        super.onCreate(null);
        super.getMapAsync(this);
    }

    // 随机移除设备点
    public void removeRandomMarker(String currentID) {
        // Picks a random index into a snapshot of the key set. For example, with 3 markers an
        // index of 1 selects the second key in HashMap iteration order.
        int size = markers.size();
        if (size <= 0) {
            return;
        }
        int idx = new Random().nextInt(size);
        Object key = markers.keySet().toArray()[idx];
        Marker marker = markers.get(key);
        // 如果某一个点是当前点，则找下一个
        if (currentID != null && currentID.equals(SerializableMap.fromObject(MarkerInfo.class, marker.getTag()).tagId)) {
            if (size > 1) {
                removeRandomMarker(currentID);
            }
        } else {
            // Removes the entry from the map and the marker from the map surface.
            marker = markers.remove(key);
            marker.remove();
        }
    }

    // 提前点位数据释放
    public void flushPendingMarkers() {
        // Must run after googleMap is assigned; otherwise updateMarker would put entries back into
        // the same map while it is being iterated. The clear afterwards drops the replayed
        // entries.
        for (Map.Entry<String, ReadableMap> entry : pendingMarkers.entrySet()) {
            updateMarker(entry.getKey(), entry.getValue());
        }
        pendingMarkers.clear();
    }

    /**
     * 经纬度转屏幕坐标
     *
     * @param lat 纬度
     * @param lng 经度
     * @return 屏幕坐标
     */
    @Override
    public Point latLngToScreenPoint(double lat, double lng) {
        // Before the map is ready, falls back to the view centre. A 1080x1920 view gives (540,
        // 960).
        if (googleMap == null) {
            return new Point(getWidth() / 2, getHeight() / 2);
        }
        return googleMap.getProjection().toScreenLocation(new LatLng(lat, lng));
    }
    
    @Override
    public void addFence(ReadableMap center) {
        // The fence view is created once and added as a child over the map. Later calls reuse it.
        if (fenceView == null) {
            fenceView = new XLXFenceView(reactContext);
            addView(fenceView);
        }
        // Marking the fence active lets updateFence run its auto-zoom step.
        fenceView.active = true;
        updateFence(center);
    }

    @Override
    public void getMapInfo(WritableMap map) {
        // A null map is replaced by a new one. mapId is the value of getMapId, the instance
        // hashCode.
        if (map == null) {
            map = Arguments.createMap();
        }
        map.putInt("mapId", getMapId());
        emitEvent("onMapInfo", map);
    }

    @Override
    public void updateCircle(int index, ReadableMap map) {
        // Only the latest args per index are kept until the map is ready.
        if (googleMap == null) {
            pendingCircles.put(index, map);
            return;
        }
        Circle circle = circles.get(index);
        // The circle is created with empty options and registered before the keys are checked.
        // Args lacking position or radius therefore still leave an empty circle in circles, which
        // removeCircles can delete.
        if (circle == null) {
            CircleOptions opt = new CircleOptions();
            circle = googleMap.addCircle(opt);
            circle.setTag(index);
            circles.put(index, circle);
        }
        // Both position and radius must be present before any property is applied. A null position
        // map skips only the centre, and the radius is still set.
        if (!map.hasKey("position")) {
            return;
        }
        if (!map.hasKey("radius")) {
            return;
        }
        
        ReadableMap pos = map.getMap("position");
        if (pos != null) {
            circle.setCenter(XLXMapUtils.getLatLng(LatLng.class, pos));
        }
        circle.setRadius(map.getDouble("radius"));
        if (map.hasKey("strokeWidth")) {
            // Stroke width arrives in sp and is converted to pixels by XLXMapUtils.spToPx.
            circle.setStrokeWidth(XLXMapUtils.spToPx(reactContext, (float) map.getDouble("strokeWidth")));
        }
        if (map.hasKey("strokeColor")) {
            circle.setStrokeColor(XLXMapUtils.parseColor(map.getString("strokeColor")));
        }
        if (map.hasKey("fillColor")) {
            circle.setFillColor(XLXMapUtils.parseColor(map.getString("fillColor")));
        }
    }

    // 提前地图属性重设
    public void flushPendingParams() {
        // Replays parameters in the order received. setupParamInfo does not re-queue them because
        // the map is now set.
        for (XLXMapViewParamModel paramModel : pendingParamModels) {
            setupParamInfo(paramModel);
        }
        pendingParamModels.clear();
    }

    /**
     * Sends the event to JavaScript with this view's id as target. Nothing is sent when there is
     * no context.
     */
    public void emitEvent(String event, WritableMap args) {
        if (reactContext == null) {
            return;
        }
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), event, args);
    }

    @Override
    public void emitMapEvent(WritableMap args) {
        // All playback notifications share one event name, and the "event" key in args tells them
        // apart, such as "position" or "pause".
        emitEvent("onPathPlayEvent", args);
    }

    @Override
    public void onPlayPositionChanged(double lng, double lat, double angle, int idx) {
        // Posted to the UI thread because it moves a marker and the camera. It does nothing
        // without a current marker or a ready map.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentMarker == null) {
                    return;
                }
                if (googleMap == null) {
                    return;
                }
                LatLng latLng = new LatLng(lat, lng);
                currentMarker.setPosition(latLng);

                // The playback angle is stored in the marker's MarkerInfo, then updateAngle
                // re-renders the icon using markerView.
                MarkerInfo markerInfo = SerializableMap.fromObject(MarkerInfo.class, currentMarker.getTag());
                markerInfo.rotate = (float) angle;
                markerInfo.updateAngle(reactContext, markerView, currentMarker);

                // 更新地图
                Point screen = googleMap.getProjection().toScreenLocation(latLng);
                // The camera re-centres only when the point leaves the view. With a width of 1080,
                // x = 1080 already counts as outside because the check is x >= width.
                if (screen.x < 0 || screen.y < 0 || screen.x >= getWidth() || screen.y >= getHeight()) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                }

                // The payload puts longitude in x and latitude in y.
                WritableMap map = Arguments.createMap();
                map.putString("event", "position");
                map.putDouble("x", lng);
                map.putDouble("y", lat);
                map.putDouble("angle", angle);
                map.putInt("idx", idx);
                emitMapEvent(map);
            }
        });
    }

    /**
     * A Start event records the camera target and reports offset (0,0). Other types project the
     * start target and the current centre to screen pixels and report start minus centre. For
     * example, start at (600,900) and centre at (540,960) give (60,-60). Without a recorded start,
     * (0,0) is sent.
     */
    public void emitTouchEvent(int type, Point point) {
        if (googleMap == null) {
            return;
        }
        Point pt = new Point(0, 0);
        if (type == XLXMapTouchEventType.Start) {
            dragStartTarget = googleMap.getCameraPosition().target;
        } else {
            if (dragStartTarget != null) {
                Point pcenter = googleMap.getProjection().toScreenLocation(googleMap.getCameraPosition().target);
                Point pstart = googleMap.getProjection().toScreenLocation(dragStartTarget);
                pt = new Point(pstart.x - pcenter.x, pstart.y - pcenter.y);
                // Cleared before the zero check, so an End with no movement still resets the
                // start.
                if (type == XLXMapTouchEventType.End) {
                    dragStartTarget = null;
                }
                if (pt.x == 0 && pt.y == 0) {
                    return;
                }
                // 偏移过大时不传递
                if (Math.abs(pt.x) > 3000 || Math.abs(pt.y) > 3000) {
                    return;
                }
            }
        }
        WritableMap map = Arguments.createMap();
        map.putInt("action", type);
        map.putDouble("x", pt.x);
        map.putDouble("y", pt.y);

        // The position field is always the current camera target, not the touch point.
        WritableMap center = XLXMapUtils.googleLatLngToMap(googleMap.getCameraPosition().target);
        map.putMap("position", center);

        emitEvent("onMapTouch", map);
    }

    @Override
    public void removePolylines(ReadableArray array) {
        // Identifiers with no polyline are ignored. The int is boxed so it matches the Integer
        // keys.
        for (int i = 0; i < array.size(); i++) {
            Integer identifier = array.getInt(i);
            Polyline polyline = polylines.remove(identifier);
            if (polyline != null) {
                polyline.remove();
            }
        }
    }

    @Override
    public XLXTrackPathPlayCtl getTrackPlayCtl() {
        // Created on first use and bound to this view, which then receives position and finish
        // callbacks.
        if (trackPathPlayCtl == null) {
            trackPathPlayCtl = new XLXTrackPathPlayCtl(this);
        }
        return trackPathPlayCtl;
    }

    public void emitMapClickPoi(WritableMap map) {
        emitEvent("onMapClickPOI", map);
    }

    @Override
    public void setCurrentMarker(String markerId) {
        // A null id is ignored, but an unknown id sets currentMarker to null because the map
        // lookup returns null.
        if (markerId == null) {
            return;
        }
        currentMarker = markers.get(markerId);
    }

    /**
     * Computes the bounding box on a background thread and moves the camera back on the UI thread.
     * It does nothing when the map is not ready or the list is empty.
     */
    public void fitBounds(ArrayList<LatLng> pts, final int paddingLeft, final int paddingTop, final int paddingRight, final int paddingBottom) {
        if (googleMap == null) {
            return;
        }
        if (pts.size() < 1) {
            return;
        }
        
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 计算经纬度范围
                LatLng maxLat = pts.get(0);
                LatLng minLat = pts.get(0);
                LatLng maxLng = pts.get(0);
                LatLng minLng = pts.get(0);
                // Latitude and longitude extremes are tracked separately. Points (10,100) and
                // (12,98) give south-west (10,98) and north-east (12,100).
                for (LatLng pt : pts) {
                    if (pt.latitude > maxLat.latitude) {
                        maxLat = pt;
                    }
                    if (pt.latitude < minLat.latitude) {
                        minLat = pt;
                    }
                    if (pt.longitude > maxLng.longitude) {
                        maxLng = pt;
                    }
                    if (pt.longitude < minLng.longitude) {
                        minLng = pt;
                    }
                }

                // 算左下和右上的顶点
                final LatLng southWest = new LatLng(minLat.latitude, minLng.longitude);
                final LatLng northEast = new LatLng(maxLat.latitude, maxLng.longitude);
                
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Re-checked because onDestroy may have nulled the map between thread
                        // start and this post.
                        if (googleMap == null) {
                            return;
                        }
                        // Passes the view size reduced by the horizontal and vertical paddings as
                        // width and height, and paddingLeft as the single padding argument of
                        // newLatLngBounds.
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(southWest, northEast), getWidth() - paddingLeft - paddingRight, getHeight() - paddingTop - paddingBottom, paddingLeft));
                    }
                });
            }
        }).start();
    }

    // 提前圆形数据释放
    public void flushPendingCircles() {
        // Replays the latest queued args per circle, then empties the queue.
        for (Map.Entry<Integer, ReadableMap> entry : pendingCircles.entrySet()) {
            updateCircle(entry.getKey(), entry.getValue());
        }
        pendingCircles.clear();
    }

    public void refreshFence() {
        if (fenceView != null) {
            // Null props means no prop change, so only the radius and the auto-zoom step are
            // recomputed.
            updateFence(null);
        }
    }

    @Override
    public void pauseMap() {
        // Pauses the MapView lifecycle, then hides the view. resumeMap reverses both steps in the
        // opposite order.
        onPause();
        setVisibility(View.INVISIBLE);
    }

    public void flushPendingPolylines() {
        // Replays the latest queued args per polyline. Dot-mode entries are routed to
        // updateDotMarkers again.
        for (Map.Entry<Integer, ReadableMap> entry : pendingPolylines.entrySet()) {
            updatePolyline(entry.getKey(), entry.getValue());
        }
        pendingPolylines.clear();
    }

    @Override
    public void updatePolyline(int identifier, ReadableMap args) {
        // Only the latest args per identifier are kept until the map is ready.
        if (googleMap == null) {
            pendingPolylines.put(identifier, args);
            return;
        }
        ArrayList<LatLng> pts = new ArrayList<>();
        // pts stays empty when points is missing. An empty list then clears the line's points, or
        // in dot mode clears the dots.
        if (args.hasKey("points")) {
            ReadableArray points = args.getArray("points");
            if (points != null) {
                pts = XLXMapUtils.toObjectList(LatLng.class, points);
                // isShowAll fits the camera to the points. Paddings default to 20 pixels without
                // conversion, and supplied values are converted from sp. paddingTop is read as a
                // double, the others as ints.
                if (args.hasKey("isShowAll") && args.getBoolean("isShowAll")) {
                    int paddingLeft = 20;
                    if (args.hasKey("paddingLeft")) {
                        paddingLeft = (int) XLXMapUtils.spToPx(reactContext, args.getInt("paddingLeft"));
                    }
                    int paddingTop = 20;
                    if (args.hasKey("paddingTop")) {
                        paddingTop = (int) XLXMapUtils.spToPx(reactContext, (float) args.getDouble("paddingTop"));
                    }
                    int paddingRight = 20;
                    if (args.hasKey("paddingRight")) {
                        paddingRight = (int) XLXMapUtils.spToPx(reactContext, args.getInt("paddingRight"));
                    }
                    int paddingBottom = 20;
                    if (args.hasKey("paddingBottom")) {
                        paddingBottom = (int) XLXMapUtils.spToPx(reactContext, args.getInt("paddingBottom"));
                    }
                    fitBounds(pts, paddingLeft, paddingTop, paddingRight, paddingBottom);
                }
            }
        }
        
        // 区分绘制类型,drawType0为画线模式,1为点位模式
        if (args.hasKey("drawType") && args.getInt("drawType") == 1) {
            updateDotMarkers(identifier, args, pts);
            return;
        }

        Polyline polyline = polylines.get(identifier);
        // A new polyline starts from empty options, is tagged with its identifier and is stored
        // before its points are set.
        if (polyline == null) {
            PolylineOptions opt = new PolylineOptions();
            polyline = googleMap.addPolyline(opt);
            polyline.setTag(identifier);
            polylines.put(identifier, polyline);
            polyline.setPoints(pts);
        } else {
            polyline.setPoints(pts);
        }
        if (args.hasKey("strokeWidth")) {
            // Width and colour change only when their keys are present, so earlier values
            // otherwise remain.
            polyline.setWidth(XLXMapUtils.spToPx(reactContext, (float) args.getDouble("strokeWidth")));
        }
        if (args.hasKey("strokeColor")) {
            polyline.setColor(XLXMapUtils.parseColor(args.getString("strokeColor")));
        }
    }

    @Override
    public void resumeMap() {
        // Shows the view before resuming the MapView lifecycle.
        setVisibility(View.VISIBLE);
        onResume();
    }

    @Override
    public void onCameraIdle() {
        // Runs when the camera settles. While the fence is active, updateFence may zoom again,
        // which leads to another idle call. This repeats until updateFence returns false and the
        // fence is deactivated.
        if (googleMap == null) {
            return;
        }
        if (fenceView != null && fenceView.active) {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!updateFence(null)) {
                        fenceView.active = false;
                    }
                }
            });
        }
        // Closes the touch sequence, then reports the final camera state.
        emitTouchEvent(XLXMapTouchEventType.End, null);
        emitMapStatusChangeFinish(null);
    }

    @Override
    public void onCameraMove() {
        if (googleMap == null) {
            return;
        }
        // 围栏视图的处理
        if (fenceView != null) {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateFence(null);
                }
            });
        }
        // Re-angles the current marker's icon only when the map bearing has changed. When no
        // playback controller exists, the else branch applies, so pathMode alone decides. During
        // playback in mode 4, only mapRotation is updated.
        if (currentMarker != null) {
            MarkerInfo info = SerializableMap.fromObject(MarkerInfo.class, currentMarker.getTag());
            if (info.mapRotation != googleMap.getCameraPosition().bearing) {
                info.mapRotation = googleMap.getCameraPosition().bearing;
                // 未在播放时刷新角度，播放中仅在非4模式下刷新
                if (trackPathPlayCtl != null && !trackPathPlayCtl.isPlaying()) {
                    info.updateAngle(reactContext, markerView, currentMarker);
                } else if (pathMode != 4) {
                    info.updateAngle(reactContext, markerView, currentMarker);
                }
            }
        }
        // Every move frame produces both a Move touch event and a status change.
        emitTouchEvent(XLXMapTouchEventType.Move, null);
        emitMapStatusChange(null);
    }

    @Override
    public void onCameraMoveCanceled() {
        if (googleMap == null) {
            return;
        }
        // Reports a Cancel touch event without a status change.
        emitTouchEvent(XLXMapTouchEventType.Cancel, null);
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        if (googleMap == null) {
            return;
        }
        // Start records the drag origin inside emitTouchEvent before the status change is sent.
        emitTouchEvent(XLXMapTouchEventType.Start, null);
        emitMapStatusChange(null);
    }

    @Override
    public void onDestroy() {
        // 需要对上面绑定的事件回收
        super.onDestroy();
        if (googleMap != null) {
            googleMap.setOnCameraMoveStartedListener(null);
            googleMap.setOnCameraMoveListener(null);
            googleMap.setOnCameraMoveCanceledListener(null);
            googleMap.setOnCameraIdleListener(null);
            googleMap.setOnMarkerClickListener(null);
            googleMap.setOnMapClickListener(null);
            googleMap.setOnPoiClickListener(null);
            googleMap = null;
        }
        markers.clear();
        polylines.clear();
        circles.clear();
        pendingMarkers.clear();
        pendingPolylines.clear();
        pendingCircles.clear();
        removeFence();
        if (trackPathPlayCtl != null) {
            // Pausing playback stops further position callbacks into this view.
            trackPathPlayCtl.pause();
            trackPathPlayCtl = null;
        }
        if (currentMarker != null) {
            currentMarker.remove();
            currentMarker = null;
        }
        if (locationMarker != null) {
            locationMarker.remove();
            locationMarker = null;
        }
        
        // Unregisters under the same key that onMapReady used.
        XLXMapRegister.getInstance().removeValue(String.valueOf(getMapId()));
    }

    @Override
    public void onMapClick(@NonNull LatLng latLng) {
        // Taps that hit no marker or POI are reported with their coordinates converted by
        // googleLatLngToMap.
        emitMapClickBlank(XLXMapUtils.googleLatLngToMap(latLng));
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(@NonNull GoogleMap map) {
        // Only the first call configures the map: zoom limited to 3–20, indoor maps off, listeners
        // attached, built-in location layer and button off. Queued markers, polylines and circles
        // are flushed next, then the fence, then parameters. The onMapReady event is emitted on
        // every call.
        if (googleMap == null) {
            XLXMapRegister.getInstance().putValue(String.valueOf(getMapId()), this);
            googleMap = map;
            googleMap.setMinZoomPreference(3);
            googleMap.setMaxZoomPreference(20);
            googleMap.setIndoorEnabled(false);
            googleMap.setOnCameraMoveStartedListener(this);
            googleMap.setOnCameraMoveListener(this);
            googleMap.setOnCameraMoveCanceledListener(this);
            googleMap.setOnCameraIdleListener(this);
            googleMap.setOnMarkerClickListener(this);
            googleMap.setOnMapClickListener(this);
            googleMap.setOnPoiClickListener(this);
            // 自带的定位不显示
            googleMap.setMyLocationEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);

            // Resumes the MapView lifecycle before any queued content is drawn.
            onResume();
            
            flushPendingMarkers();
            flushPendingPolylines();
            flushPendingCircles();
            
            refreshFence();
            flushPendingParams();
        }
        emitEvent("onMapReady", new WritableNativeMap());
    }

    @Override
    public boolean onMarkerClick(@NonNull Marker marker) {
        // Returning false lets the SDK's default marker handling run, and true consumes the click.
        // The location marker always returns false.
        if (googleMap == null) {
            return false;
        }
        // 定位点不处理
        if (locationMarker != null && locationMarker == marker) {
            return false;
        }
        MarkerInfo currentMarkerInfo = SerializableMap.fromObject(MarkerInfo.class, marker.getTag());
        String markerId = currentMarkerInfo.tagId;
        // A marker whose tag has no tagId sends no event.
        if (markerClickable && markerId != null) {
            WritableMap args = new WritableNativeMap();
            args.putString("markerId", markerId);
            emitClickMarker(args);
            // 轨迹回放模式下切换当前点
            if (pathMode == 4) {
                String preID = null;
                if (currentMarker != null) {
                    MarkerInfo markerInfo = SerializableMap.fromObject(MarkerInfo.class, currentMarker.getTag());
                    preID = markerInfo.tagId;
                }
                if (preID != null && markerId.equals(preID)) {
                    // 相同则取消
                    currentMarker = null;
                } else {
                    currentMarker = marker;
                }
            }
        }
        // The result depends only on markerClickable, so clickable markers still get the SDK's
        // default handling.
        return !markerClickable;
    }

    @Override
    public void onPoiClick(@NonNull PointOfInterest poi) {
        if (poi == null) {
            return;
        }
        // A missing name or placeId is sent as an empty string.
        WritableMap map = XLXMapUtils.googleLatLngToMap(poi.latLng);
        String name = poi.name;
        if (name == null) {
            name = "";
        }
        String placeId = poi.placeId;
        if (placeId == null) {
            placeId = "";
        }
        map.putString("name", name);
        map.putString("placeID", placeId);
        emitMapClickPoi(map);
    }

    /**
     * Reads MarkerInfo from the tag, so callers must set the tag first. Anchor and visibility are
     * always applied. The icon changes only when isDiffImage is true, and zIndex changes only when
     * positive, so zero or negative keeps the previous value.
     */
    public void applyMarkerInfo(Object markerObj) {
        if (markerObj == null) {
            return;
        }
        
        Marker marker = (Marker) markerObj;
        MarkerInfo markerInfo = SerializableMap.fromObject(MarkerInfo.class, marker.getTag());
        if (markerInfo == null) {
            return;
        }
        marker.setAnchor(markerInfo.anchor.x, markerInfo.anchor.y);
        if (markerInfo.isDiffImage()) {
            Bitmap bmp = markerInfo.iconBitmapDescriptor(reactContext, markerView);
            if (bmp != null) {
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(bmp));
            }
        }
        markerInfo.updateAngle(reactContext, markerView, marker);
        marker.setVisible(!markerInfo.isHidden);
        if (markerInfo.zIndex > 0) {
            marker.setZIndex(markerInfo.zIndex);
        }
    }

    /**
     * Uses the lowercase key "mapid", unlike "mapId" in getMapInfo. rotate is the camera bearing
     * and center is the camera target.
     */
    public void emitMapStatusChange(WritableMap map) {
        if (googleMap == null) {
            return;
        }
        if (map == null) {
            map = Arguments.createMap();
        }
        map.putInt("mapid", getMapId());
        map.putDouble("rotate", googleMap.getCameraPosition().bearing);
        map.putDouble("zoom", googleMap.getCameraPosition().zoom);
        WritableMap center = XLXMapUtils.googleLatLngToMap(googleMap.getCameraPosition().target);
        map.putMap("center", center);
        emitEvent("onMapStatusChange", map);
    }

    @Override
    public void removeMarkers(ReadableArray array) {
        // Identifiers with no marker are ignored. The location marker and dot markers are not in
        // this map.
        for (int i = 0; i < array.size(); i++) {
            String identifier = array.getString(i);
            Marker marker = markers.remove(identifier);
            if (marker != null) {
                marker.remove();
            }
        }
    }

    /**
     * The first call creates the marker, adding a default icon name when none is given. Later
     * calls merge new props into the stored MarkerInfo through builder. Visibility always follows
     * locationMarkerVisible.
     */
    public void updateLocationMarker(ReadableMap markerInfo) {
        LatLng pos = XLXMapUtils.getLatLng(LatLng.class, markerInfo);
        MarkerInfo info = null;
        if (locationMarker == null) {
            // The ReadableMap is copied into a native map so an icon key can be added.
            if (markerInfo != null && !markerInfo.hasKey("icon")) {
                WritableMap map = Arguments.makeNativeMap(markerInfo.toHashMap());
                map.putString("icon", "Icon_blue_passenger");
                markerInfo = map;
            }
            info = new MarkerInfo("locationMarker", markerInfo.toHashMap()).builder();
            info.isHidden = !locationMarkerVisible;
            MarkerOptions opt = new MarkerOptions();
            opt.position(pos);
            opt.visible(locationMarkerVisible);
            Bitmap bmp = info.iconBitmapDescriptor(reactContext, markerView);
            if (bmp != null) {
                opt.icon(BitmapDescriptorFactory.fromBitmap(bmp));
            }
            locationMarker = googleMap.addMarker(opt);
        } else {
            MarkerInfo oldInfo = SerializableMap.fromObject(MarkerInfo.class, locationMarker.getTag());
            info = oldInfo.builder(markerInfo.toHashMap());
            info.isHidden = !locationMarkerVisible;
            // The position updates only when both coordinates are non-zero. For example, (0, 113)
            // is ignored.
            if (pos.latitude != 0 && pos.longitude != 0) {
                locationMarker.setPosition(pos);
            }
        }
        // The current bearing is stored before the tag is set, because applyMarkerInfo calls
        // updateAngle with this info.
        info.mapRotation = googleMap.getCameraPosition().bearing;
        locationMarker.setTag(info);
        applyMarkerInfo(locationMarker);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void setupParamInfo(XLXMapViewParamModel param) {
        // Parameters are queued until the map is ready and replayed by flushPendingParams.
        if (googleMap == null) {
            pendingParamModels.add(param);
            return;
        }

        switch (param.getViewType()) {
            case XLXMapViewParamType.PageType_Int: {//设置轨迹回放的回放模式
                // The offset field carries the mode number here.
                pathMode = param.getOffset();
            }
            break;
            case XLXMapViewParamType.MapType_Int: {//设置地图模式
                // 1 => GoogleMap.MAP_TYPE_NORMAL
                // 2 => GoogleMap.MAP_TYPE_HYBRID
                // 其他 => GoogleMap.MAP_TYPE_NORMAL
                if (param.getOffset() == 1) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                } else if (param.getOffset() == 2) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                } else {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
            }
            break;
            case XLXMapViewParamType.TrafficEnabled_Bool: {//设置启用实时路况图层
                googleMap.setTrafficEnabled(param.getEnabled());
            }
            break;
            case XLXMapViewParamType.ShowZoomControl_Bool: {//设置是否显示缩放控件
                googleMap.getUiSettings().setZoomControlsEnabled(param.getEnabled());
            }
            break;
            case XLXMapViewParamType.ZoomEnabled_Bool: {//设置是否启用缩放手势功能
                googleMap.getUiSettings().setZoomGesturesEnabled(param.getEnabled());
            }
            break;
            case XLXMapViewParamType.ScrollEnabled_Bool: {//设置是否启用拖拽手势功能
                googleMap.getUiSettings().setScrollGesturesEnabled(param.getEnabled());
            }
            break;
            case XLXMapViewParamType.Zoom_Double: {//设置初始地图缩放级别
                // Zoom is taken from the param's zoom field.
                googleMap.moveCamera(CameraUpdateFactory.zoomTo(param.getZoom()));
            }
            break;
            case XLXMapViewParamType.Center_Dic: {//设置初始地图中心坐标点
                // 防止定位到0,0点上去
                LatLng pos = XLXMapUtils.getLatLng(LatLng.class, param.getParams());
                if (pos.latitude == 0 && pos.longitude == 0) {
                    break;
                }
                // Keeps the current zoom and changes only the centre.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, googleMap.getCameraPosition().zoom));
            }
            break;
            case XLXMapViewParamType.ShowUserLocation_Bool: {//设置显示我的位置样式
                // Only the flag is recorded here. An existing marker is shown or hidden now,
                // otherwise updateLocationMarker uses the flag when it creates the marker.
                googleMap.setMyLocationEnabled(false); // 强制关闭系统的
                locationMarkerVisible = param.getEnabled();
                // 如果存在，则需要刷新
                if (locationMarker != null) {
                    locationMarker.setVisible(locationMarkerVisible);
                }
            }
            break;
            case XLXMapViewParamType.LocationData_Dic:
            case XLXMapViewParamType.MyLocationConfig_Dic: {//更新我的位置
                // Both parameter types feed the same marker update.
                updateLocationMarker(param.getParams());
            }
            break;
            case XLXMapViewParamType.CanClickMarker_Bool: {//设置Marker是否支持点击事件
                markerClickable = param.getEnabled();
            }
            break;
            case XLXMapViewParamType.IsShowRegionMarker_Bool: {//设置点位数量超过的情况下，是否需要自动回收
                recycleMarkers = param.getEnabled();
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onPlayFinished() {
        // Playback completion is reported as a "pause" event.
        WritableMap map = Arguments.createMap();
        map.putString("event", "pause");
        emitMapEvent(map);
    }

    public void emitClickMarker(WritableMap args) {
        emitEvent("onClickMarker", args);
    }

    @Override
    public void removeCircles(ReadableArray array) {
        for (int i = 0; i < array.size(); i++) {
            Integer identifier = array.getInt(i);
            Circle circle = circles.remove(identifier);
            if (circle != null) {
                circle.remove();
            }
        }
    }
    
    @Override
    public boolean updateFence(ReadableMap newProps) {
        if (fenceView == null) {
            return false;
        }
        if (fenceView.bounds == null && getWidth() > 0) {
            fenceView.bounds = new Rect(getLeft(), getTop(), getRight(), getBottom());
        }

        boolean changed = fenceView.updateFromProps(newProps);
        // With no camera yet, the fence stays active and reports pending so a later idle retries.
        if (googleMap == null || googleMap.getCameraPosition() == null) {
            fenceView.active = true;
            return true;
        }
        int radiusPx = XLXMapUtils.getScreenDistance(googleMap, googleMap.getCameraPosition().target, fenceView.getRadius());
        // A negative distance also leaves the fence active and reports pending, without resizing.
        if (radiusPx < 0 || radiusPx > 0xFFFFFFFFL) {
            fenceView.active = true;
            return true;
        }

        // 半径
        fenceView.setRadiusPx(radiusPx);
        fenceView.invalidate();

        // 1为放大，-1为缩小，0为不处理
        int action = 0;

        if (changed || fenceView.active) {
            // Zooms out when the radius exceeds half the view width and zooms in when it is under
            // an eighth, within the map's zoom limits. With width 1080, a radius of 600 gives -1,
            // 120 gives +1, and 300 ends the adjustment.
            if (radiusPx > getWidth() / 2 && googleMap.getCameraPosition().zoom > googleMap.getMinZoomLevel()) {
                action = -1;
            } else if (radiusPx < getWidth() / 8 && googleMap.getCameraPosition().zoom < googleMap.getMaxZoomLevel()) {
                action = 1;
            } else {
                fenceView.active = false;
            }
            if (action != 0) {
                // A loop state of 2 or more stops the adjustment loop. A state of 1 without changed
                // props skips this zoom step but still reports the fence as pending.
                int loopState = fenceView.classifyReading(action, radiusPx);
                if (loopState >= 2) {
                    // 不再调整
                    fenceView.active = false;
                    return false;
                }
                if (!changed && loopState == 1) {
                    return true;
                }
                // Moves exactly one zoom level per call. The resulting onCameraIdle calls this
                // method again, which continues the loop.
                googleMap.moveCamera(CameraUpdateFactory.zoomTo(googleMap.getCameraPosition().zoom + action));
                return true;
            }
        }
        return false;
    }
    
    public void updateDotMarkers(int identifier, ReadableMap args, ArrayList<LatLng> points) {
        // Clears every dot when there are no points, or when one or two points start with a point
        // that isInvalidLatLng rejects. One or two valid points fall through to normal drawing.
        if (points.size() <= 2) {
            boolean clearAction = (points.size() <= 2 && points.size() > 0) ? 
                XLXMapUtils.isInvalidLatLng(points.get(0).latitude, points.get(0).longitude) : true;
            if (clearAction && dotMarkers.size() > 0) {
                // 进入完全清除的模式
                for (int i = 0; i < dotMarkers.size(); i++) {
                    Marker item = dotMarkers.get(i);
                    if (item != null) {
                        item.remove();
                    }
                }
                dotMarkers.clear();
                dotDrawnCount = 0;
                return;
            }
        }
        
        // 点位减少时隐藏多余的点，不实际移除
        int count = points.size();
        int allLen = dotMarkers.size();
        // Hides entries from index count onward and stops at the first already hidden one, since
        // hidden entries sit at the end. With 10 visible dots and 6 points, dots 6–9 are hidden.
        if (count < allLen) {
            int startIndex = count;
            if (startIndex < 0) {
                startIndex = 0;
            }
            for (int i = startIndex; i < allLen; i++) {
                Marker marker = dotMarkers.get(i);
                if (marker != null) {
                    if (marker.isVisible()) {
                        marker.setVisible(false);
                    } else {
                        break;
                    }
                }
            }
        }

        BitmapDescriptor descriptor = null;
        // The icon is taken from the dotIcon URI when it loads. Otherwise the saved dotIcon is
        // reused once dots exist.
        if (args.hasKey("dotIcon")) {
            Bitmap bitmap = XLXMapUtils.loadBitmapFromUri(reactContext, args.getString("dotIcon"));
            if (bitmap != null) {
                descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            }
        }
        // 如果获取不到，就认为是来自之前的dotIcon提供
        if (descriptor == null) {
            if (allLen > 0) {
                descriptor = dotIcon;
            }
        }

        // 多余点位已隐藏，无需再添加
        if (count < allLen && dotMarkers.get(count - 1).isVisible()) {
            dotDrawnCount = count;
            return;
        }

        // 否则就重新添加点位
        for (int n = dotDrawnCount; n < count; n++) {
            LatLng pos = points.get(n);
            Marker marker;
            if (n < allLen && (marker = dotMarkers.get(n)) != null) {
                // 已存在则移到新位置并重新显示
                marker.setPosition(pos);
                marker.setVisible(true);
            } else {
                MarkerOptions opt = new MarkerOptions().position(pos);
                if (descriptor != null) {
                    opt.icon(descriptor);
                }
                marker = googleMap.addMarker(opt);
                // The first dot ever added fixes the descriptor reused by later calls that give no
                // icon.
                if (dotMarkers.isEmpty()) {
                    dotIcon = descriptor;
                }
                dotMarkers.add(marker);
            }
        }
        dotDrawnCount = count;
    }

    @Override
    public void destroyMap() {
        // Delegates to onDestroy, which releases the map and everything registered on it.
        onDestroy();
    }

    @Override
    public void removeFence() {
        // Does nothing when no fence exists. Otherwise the overlay is detached and dropped, so
        // addFence builds a new one.
        if (fenceView == null) {
            return;
        }
        removeView(fenceView);
        fenceView = null;
    }

    public void emitMapClickBlank(WritableMap args) {
        emitEvent("onMapClickBlank", args);
    }
    
    /**
     * The identity hash serves as both the registry key and the id in event payloads.
     */
    public int getMapId(){
        return this.hashCode();
    }

    @Override
    public void updateMarker(String identifier, ReadableMap markerInfo) {
        // Only the latest props per identifier are kept until the map is ready.
        if (googleMap == null) {
            pendingMarkers.put(identifier, markerInfo);
            return;
        }
        Marker marker = markers.get(identifier);
        MarkerInfo info = null;
        if (marker == null) {
            // A new marker is built from the props, and its position, visibility and icon come
            // from the resulting MarkerInfo.
            info = new MarkerInfo(identifier, markerInfo.toHashMap()).builder();
            MarkerOptions opt = new MarkerOptions();
            opt.position(info.position.latLngGMS());
            opt.visible(!info.isHidden);
            Bitmap bmp = info.iconBitmapDescriptor(reactContext, markerView);
            if (bmp != null) {
                opt.icon(BitmapDescriptorFactory.fromBitmap(bmp));
            }
            marker = googleMap.addMarker(opt);
            markers.put(identifier, marker);
        } else {
            MarkerInfo oldInfo = SerializableMap.fromObject(MarkerInfo.class, marker.getTag());
            info = oldInfo.builder(markerInfo.toHashMap());
            marker.setPosition(info.position.latLngGMS());
        }
        // The bearing is stored and the tag set before applyMarkerInfo, which reads the tag back.
        info.mapRotation = googleMap.getCameraPosition().bearing;
        marker.setTag(info);
        applyMarkerInfo(marker);
        // 开启回收且点位超过500个时，随机移除一个非当前点
        if (recycleMarkers && markers.size() > 500) {
            // A marker flagged current becomes currentMarker, and the previous one loses the flag.
            // This happens only on the recycle path and keeps it from being evicted.
            if (info.isCurrentMarker) {
                if (currentMarker != null) {
                    MarkerInfo lastMarkerInfo = SerializableMap.fromObject(MarkerInfo.class, currentMarker.getTag());
                    lastMarkerInfo.isCurrentMarker = false;
                }
                currentMarker = marker;
            }

            // 删除随机的地图点
            String markerId = currentMarker != null ? SerializableMap.fromObject(MarkerInfo.class, currentMarker.getTag()).tagId : null;
            removeRandomMarker(markerId);
        }
    }

    /**
     * Carries the same payload as emitMapStatusChange under a different event name, and is sent
     * only from onCameraIdle.
     */
    public void emitMapStatusChangeFinish(WritableMap args) {
        if (googleMap == null) {
            return;
        }
        if (args == null) {
            args = Arguments.createMap();
        }
        args.putInt("mapid", getMapId());
        args.putDouble("rotate", googleMap.getCameraPosition().bearing);
        args.putDouble("zoom", googleMap.getCameraPosition().zoom);
        WritableMap center = XLXMapUtils.googleLatLngToMap(googleMap.getCameraPosition().target);
        args.putMap("center", center);
        emitEvent("onMapStatusChangeFinish", args);
    }
}
