/*
 * Hosts an AMap TextureMapView for React Native that draws markers, polylines, dot-marker tracks,
 * circles, a fence overlay and a custom location marker from JS-supplied maps, and sends camera,
 * touch, click and track-playback events back to JS. The constructor runs initMap to configure the
 * map, register listeners and add the local tile overlay, then registers the view in
 * XLXMapRegister under getMapId() before calling onCreate; releaseMap reverses this. Overlays are
 * cached in maps keyed by caller-supplied keys, so each update call either creates an overlay or
 * changes the cached one. Each marker carries a MarkerInfo in its object slot holding its style,
 * rotation and tag, which later updates, clicks and camera changes read back. Track playback
 * callbacks move selectedMarker and keep it on screen.
 */
package com.meltara.map.view;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.Projection;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Poi;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;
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
import com.meltara.map.model.CNG.CNGLocalTileProvider;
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

public class XLXCNGMapView extends TextureMapView implements
  AMap.OnMarkerClickListener,
  AMap.OnCameraChangeListener,
  AMap.OnMapTouchListener,
  AMap.OnMapLoadedListener,
  AMap.OnMapClickListener,
  AMap.OnPOIClickListener,
  XLXTrackPathPlayCtlListener,
  XLXMapViewProtocol<LatLng>
{
  /**
   * Page mode set through PageType_Int; the value 4 makes marker clicks toggle selectedMarker and
   * limits when the selected marker's angle is refreshed on camera changes.
   */
  public int mode = 0;
  /**
   * When false, marker taps send no event and onMarkerClick reports them as consumed.
   */
  public boolean clickEnabled = false;
  /**
   * When true, each updateMarker call made while more than 500 markers are cached removes one
   * random marker.
   */
  public boolean cullMarkers = false;
  private ThemedReactContext reactContext = null;
  /**
   * Inflated device_marker layout handed to MarkerInfo to render icons; stays null if no activity
   * was current when initMap ran.
   */
  private View markerView = null;
  /**
   * The single tile overlay, replaced by refreshTileOverlay whenever the map type changes.
   */
  private TileOverlay tileOverlay = null;
  AMap aMap = null;
  /**
   * Markers keyed by the caller's marker key; the location marker and the dot markers are kept
   * outside this map.
   */
  private Map<String, Marker> markers = new HashMap<>();
  private Map<Integer, Polyline> polylines = new HashMap<>();
  private Map<Integer, Circle> circles = new HashMap<>();
  /**
   * Marker that track playback moves and whose angle follows map rotation; set by
   * setCurrentMarker, by taps in mode 4 and by culling when the current marker arrives.
   */
  private Marker selectedMarker = null;
  private XLXTrackPathPlayCtl pathPlayCtl = null;
  private XLXFenceView fenceView = null;
  /**
   * Screen point of the last ACTION_DOWN, used by onTouch to report drag offsets; cleared on
   * ACTION_UP.
   */
  private Point touchStart = null;
  private Marker locationMarker = null;
  /**
   * Requested visibility of the location marker, kept separately so it also applies to a marker
   * created later.
   */
  private boolean locationVisible = false;
  /**
   * Pool of markers drawing a polyline as dots, reused across updates; dotCount says how many of
   * them currently show points.
   */
  private List<Marker> dotMarkers = new ArrayList<>();
  private int dotCount = 0;



  /**
   * Reads bearing, zoom and target from the live camera, so a caller-supplied event only adds
   * extra fields; a null event gets a fresh map.
   */
  public void emitMapStatusChange(WritableMap event) {
    if (this.aMap == null) {
      return;
    }
    if (event == null) {
      event = Arguments.createMap();
    }
    event.putInt("mapid", this.getMapId());
    event.putDouble("rotate", this.aMap.getCameraPosition().bearing);
    event.putDouble("zoom", this.aMap.getCameraPosition().zoom);
    event.putMap("center", XLXMapUtils.latLngToMap(this.aMap.getCameraPosition().target));
    this.emitEvent("onMapStatusChange", event);
  }

  /**
   * Same payload as emitMapStatusChange, sent when a camera move ends instead of on each change.
   */
  public void emitMapStatusChangeFinish(WritableMap event) {
    if (this.aMap == null) {
      return;
    }
    if (event == null) {
      event = Arguments.createMap();
    }
    event.putInt("mapid", this.getMapId());
    event.putDouble("rotate", this.aMap.getCameraPosition().bearing);
    event.putDouble("zoom", this.aMap.getCameraPosition().zoom);
    event.putMap("center", XLXMapUtils.latLngToMap(this.aMap.getCameraPosition().target));
    this.emitEvent("onMapStatusChangeFinish", event);
  }

  public void emitMapClickBlank(WritableMap event) {
    this.emitEvent("onMapClickBlank", event);
  }

  public void emitMapClickPOI(WritableMap event) {
    this.emitEvent("onMapClickPOI", event);
  }

  public void emitMarkerClick(WritableMap event) {
    this.emitEvent("onClickMarker", event);
  }

  /**
   * Track playback events from XLXTrackPathPlayCtl and this view all reach JS under this one event
   * name, told apart by their "event" field.
   */
  @Override
  public void emitMapEvent(WritableMap event) {
    this.emitEvent("onPathPlayEvent", event);
  }

  /**
   * reactContext must be set before initMap, which uses it to inflate the marker layout and build
   * the tile provider; onCreate runs last with no saved state.
   */
  public XLXCNGMapView(@NonNull ThemedReactContext context) {
    super(context);
    this.reactContext = context;
    this.initMap();
    XLXMapRegister.getInstance().putValue(String.valueOf(this.getMapId()), this);
    super.onCreate(null);
  }

  /**
   * Used as the registry key and as "mapid" in payloads; distinct from getId(), the React view tag
   * that emitEvent addresses.
   */
  public int getMapId() {
    return this.hashCode();
  }

  /**
   * Pauses rendering before hiding the view; resumeMap does the same steps in reverse order.
   */
  @Override
  public void pauseMap() {
    this.onPause();
    this.setVisibility(INVISIBLE);
  }

  @Override
  public void destroyMap() {
    this.releaseMap();
  }

  /**
   * Destroys the native map first, then detaches every listener and nulls aMap so the early
   * returns in other methods stop later calls; the cache clears only drop references and do not
   * remove each overlay one by one. The registry entry is removed last.
   */
  public void releaseMap() {
    super.onDestroy();
    if (this.aMap != null) {
      this.aMap.setOnMarkerClickListener(null);
      this.aMap.setOnCameraChangeListener(null);
      this.aMap.setOnMapTouchListener(null);
      this.aMap.setOnMapLoadedListener(null);
      this.aMap.setOnMapClickListener(null);
      this.aMap.setOnPOIClickListener(null);

      this.aMap = null;
    }
    this.markers.clear();
    this.polylines.clear();
    this.circles.clear();

    this.removeFence();
    if (this.pathPlayCtl != null) {
      this.pathPlayCtl.pause();
      this.pathPlayCtl = null;
    }
    if (this.selectedMarker != null) {
      this.selectedMarker.remove();
      this.selectedMarker = null;
    }
    if (this.locationMarker != null) {
      this.locationMarker.remove();
      this.locationMarker = null;
    }

    XLXMapRegister.getInstance().removeValue(String.valueOf(this.getMapId()));
  }

  /**
   * Events go to the React view tag; without a context nothing is sent.
   */
  public void emitEvent(String eventName, WritableMap event) {
    if (this.reactContext != null) {
      this.reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(this.getId(), eventName, event);
    }
  }

  /**
   * mapReviewNo is added only while the map is alive, so a released view reports just mapId.
   */
  @Override
  public void getMapInfo(WritableMap event) {
    if (event == null) {
      event = Arguments.createMap();
    }
    event.putInt("mapId", this.getMapId());
    if (this.aMap != null) {
      event.putString("mapReviewNo", "法律信息");
    }
    this.emitEvent("onMapInfo", event);
  }

  /**
   * Inflates the marker layout once, limits zoom to levels 3 through 19, turns off built-in
   * controls, buildings, map text, POI touch and the built-in location layer, and registers this
   * view for every map callback before adding the tile overlay.
   */
  public void initMap() {
    if (this.markerView == null && this.reactContext.getCurrentActivity() != null) {
      this.markerView = this.reactContext.getCurrentActivity().getLayoutInflater().inflate(R.layout.device_marker, null);
    }

    this.aMap = this.getMap();
    this.aMap.setMinZoomLevel(3);
    this.aMap.setMaxZoomLevel(19);
    this.aMap.getUiSettings().setScaleControlsEnabled(false);
    this.aMap.getUiSettings().setCompassEnabled(false);
    this.aMap.getUiSettings().setZoomControlsEnabled(false);
    this.aMap.getUiSettings().setRotateGesturesEnabled(true);
    this.aMap.getUiSettings().setTiltGesturesEnabled(false);
    this.aMap.showBuildings(false);
    this.aMap.showMapText(false);
    this.aMap.setTouchPoiEnable(false);
    this.aMap.setMyLocationEnabled(false);

    this.aMap.setOnMarkerClickListener(this);
    this.aMap.setOnCameraChangeListener(this);
    this.aMap.setOnMapTouchListener(this);
    this.aMap.setOnMapLoadedListener(this);
    this.aMap.setOnMapClickListener(this);
    this.aMap.setOnPOIClickListener(this);

    this.refreshTileOverlay();

  }

  /**
   * The tile provider is built with 256 by 256 tiles and the current map type, so this must run
   * again after the map type changes; the old overlay is removed first so only one stays, at
   * z-index 0 beneath polylines at 1.
   */
  void refreshTileOverlay() {
    TileOverlayOptions tileOverlayOptions = new TileOverlayOptions();
    tileOverlayOptions.zIndex(0.0f);
    tileOverlayOptions.tileProvider(new CNGLocalTileProvider(this.reactContext, 256, 256, this.aMap.getMapType()));
    if (this.tileOverlay != null) {
      this.tileOverlay.remove();
      this.tileOverlay = null;
    }
    this.tileOverlay = this.aMap.addTileOverlay(tileOverlayOptions);

  }

  /**
   * 移动触摸事件
   */
  public void emitMapTouch(int action, Point point) {
    if (this.aMap == null || point == null) {
      return;
    }

    WritableMap event = Arguments.createMap();
    event.putInt("action", action);
    event.putDouble("x", point.x);
    event.putDouble("y", point.y);
    event.putMap("position", XLXMapUtils.latLngToMap(this.aMap.getCameraPosition().target));
    this.emitEvent("onMapTouch", event);
  }

  /**
   * Falls back to the view center when the map or projection is missing; a 1080 by 1920 view
   * returns (540, 960).
   */
  @Override
  public Point latLngToScreenPoint(double latitude, double longitude) {
    Point point = new Point(this.getWidth() / 2, this.getHeight() / 2);
    if (this.aMap == null) {
      return point;
    }
    Projection projection = this.aMap.getProjection();
    if (projection == null) {
      return point;
    }
    return projection.toScreenLocation(new LatLng(latitude, longitude));
  }

  @Override
  public void resumeMap() {
    this.setVisibility(VISIBLE);
    this.onResume();
  }

  /**
   * A new key builds a MarkerInfo from info and adds a marker with its position, visibility and
   * icon; a known key passes info to the stored MarkerInfo's builder and moves the marker. Either
   * way the current bearing is stored before updateMarkerStyle so the icon angle is computed
   * against the map rotation.
   */
  @Override
  public void updateMarker(String markerKey, ReadableMap info) {
    if (this.aMap == null) {
      return;
    }
    Marker markerOverlay = this.markers.get(markerKey);
    MarkerInfo markerInfo;
    if (markerOverlay == null) {
      markerInfo = new MarkerInfo(markerKey, info.toHashMap()).builder();
      MarkerOptions options = new MarkerOptions();
      options.position(markerInfo.position.latLng(LatLng.class));
      options.visible(!markerInfo.isHidden);
      Bitmap iconBitmap = markerInfo.iconBitmapDescriptor(this.reactContext, this.markerView);
      if (iconBitmap != null) {
        options.icon(BitmapDescriptorFactory.fromBitmap(iconBitmap));
      }
      markerOverlay = this.aMap.addMarker(options);

      this.markers.put(markerKey, markerOverlay);
    } else {
      markerInfo = SerializableMap.fromObject(MarkerInfo.class, markerOverlay.getObject());
      markerInfo = markerInfo.builder(info.toHashMap());
      markerOverlay.setPosition(markerInfo.position.latLng(LatLng.class));
    }
    markerInfo.mapRotation = this.aMap.getCameraPosition().bearing;
    markerOverlay.setObject(markerInfo);
    this.updateMarkerStyle(markerOverlay);

    // With culling on, the 501st cached marker triggers a removal. If the incoming marker is
    // flagged current, it takes over selectedMarker and the old one loses its flag, so the random
    // removal spares the selected marker's tag.
    if (this.cullMarkers && this.markers.size() > 500) {
      // 优化marker性能 随机去除一个标记, 保留当前标记
      if (markerInfo.isCurrentMarker) {
        if (this.selectedMarker != null) {
          SerializableMap.fromObject(MarkerInfo.class, this.selectedMarker.getObject()).isCurrentMarker = false;
        }
        this.selectedMarker = markerOverlay;
      }
      this.removeRandomMarker(this.selectedMarker != null
        ? SerializableMap.fromObject(MarkerInfo.class, this.selectedMarker.getObject()).tagId : null);
    }

  }

  /**
   * 随机删除一个标记
   */
  public void removeRandomMarker(String tagId) {
    int size = this.markers.size();
    if (size <= 0)  return;

    int rand = new Random().nextInt(size);
    Object key = this.markers.keySet().toArray()[rand];
    Marker marker = this.markers.get(key);
    // 移除物品ID 是剩余一个 则不删除
    if (tagId != null && tagId.equals(SerializableMap.fromObject(MarkerInfo.class, marker.getObject()).tagId)) {
      if (size > 1) {
        this.removeRandomMarker(tagId);
      }
    } else {
      marker = this.markers.remove(key);
      marker.remove();
    }
  }

  /**
   * Accepts a plain Object and casts it to Marker. Anchor, angle and visibility are applied every
   * time, the icon is rebuilt only when MarkerInfo reports a different image, and a zIndex of zero
   * or below leaves the previous z-index in place.
   */
  public void updateMarkerStyle(Object overlay) {
    if (overlay == null) {
      return;
    }
    Marker markerOverlay = (Marker) overlay;
    MarkerInfo markerInfo = SerializableMap.fromObject(MarkerInfo.class, markerOverlay.getObject());
    if (markerInfo == null) {
      return;
    }
    markerOverlay.setAnchor(markerInfo.anchor.x, markerInfo.anchor.y);
    if (markerInfo.isDiffImage()) {
      Bitmap iconBitmap = markerInfo.iconBitmapDescriptor(this.reactContext, this.markerView);
      if (iconBitmap != null) {
        markerOverlay.setIcon(BitmapDescriptorFactory.fromBitmap(iconBitmap));
      }
    }
    markerInfo.updateAngle(this.reactContext, this.markerView, markerOverlay);
    markerOverlay.setVisible(!markerInfo.isHidden);
    if (markerInfo.zIndex > 0) {
      markerOverlay.setZIndex(markerInfo.zIndex);
    }
  }

  /**
   * Ids without a cached marker are skipped.
   */
  @Override
  public void removeMarkers(ReadableArray markerIds) {
    for (int i = 0; i < markerIds.size(); i++) {
      String markerId = markerIds.getString(i);
      Marker marker = this.markers.remove(markerId);
      if (marker != null) {
        marker.remove();
      }
    }
  }

  /**
   * Without a points key the polyline is given an empty point list. isShowAll fits the camera to
   * the points using sp-converted paddings, with 40 px unconverted for any side not given.
   */
  @Override
  public void updatePolyline(int polylineKey, ReadableMap info) {
    if (this.aMap == null) {
      return;
    }
    ReadableArray locations = info.hasKey("points") ? info.getArray("points") : null;
    ArrayList<LatLng> latLngs = new ArrayList<>();
    if (locations != null) {
      latLngs = XLXMapUtils.toObjectList(LatLng.class, locations);
      if (info.hasKey("isShowAll") && info.getBoolean("isShowAll")) {
        int padding = 40;
        int paddingTop = info.hasKey("paddingTop")? (int) XLXMapUtils.spToPx(this.reactContext, (float) info.getDouble("paddingTop")) : padding;
        int paddingRight = info.hasKey("paddingRight")? (int) XLXMapUtils.spToPx(this.reactContext, info.getInt("paddingRight")) : padding;
        int paddingLeft = info.hasKey("paddingLeft")? (int) XLXMapUtils.spToPx(this.reactContext, info.getInt("paddingLeft")) : padding;
        int paddingBottom = info.hasKey("paddingBottom")? (int) XLXMapUtils.spToPx(this.reactContext, info.getInt("paddingBottom")) : padding;
        this.fitBounds(latLngs, paddingLeft, paddingTop, paddingRight, paddingBottom);
      }
    }
    // drawType 1 draws the points as dot markers and returns, leaving any polyline cached under
    // this key untouched.
    if (info.hasKey("drawType") && info.getInt("drawType") == 1) {
      this.updateDotMarkers(polylineKey, info, latLngs);
      return;
    }
    Polyline polylineOverlay = this.polylines.get(polylineKey);
    if (polylineOverlay == null) {
      PolylineOptions extra = new PolylineOptions();
      extra.setDottedLine(false);
      extra.setPoints(latLngs);
      polylineOverlay = this.aMap.addPolyline(extra);
      this.polylines.put(polylineKey, polylineOverlay);
    } else {
      polylineOverlay.setPoints(latLngs);
    }
    // Z-index 1 keeps the line above the tile overlay at 0.
    polylineOverlay.setZIndex(1.0F);

    // Each style key is applied only when present, so omitted keys keep the values from earlier
    // updates.
    if (info.hasKey("strokeWidth")) {
      polylineOverlay.setWidth(XLXMapUtils.ptToPx(this.reactContext, (float) info.getDouble("strokeWidth")));
    }
    if (info.hasKey("strokeColor")) {
      polylineOverlay.setColor(XLXMapUtils.parseColor(info.getString("strokeColor")));
    }
    if (info.hasKey("dottedLine")) {
      polylineOverlay.setDottedLine(info.getBoolean("dottedLine"));
    }
    if (info.hasKey("lineTexture")) {
      String tempIconName = info.getString("lineTexture");
      BitmapDescriptor icon = XLXMapUtils.toAmapBitmapDescriptor(tempIconName);
      if (icon != null) {
        polylineOverlay.setCustomTexture(icon);
      }
    }
  }

  @Override
  public void removePolylines(ReadableArray polylineIds) {
    for (int i = 0; i < polylineIds.size(); i++) {
      // Boxed to Integer so the lookup matches the map's keys.
      Integer polylineId = polylineIds.getInt(i);
      Polyline polyline = this.polylines.remove(polylineId);
      if (polyline != null) {
        polyline.remove();
      }
    }
  }

  /**
   * On first use the fence view is added to this view's parent and every other sibling is then
   * brought to front in its old order, leaving the fence directly above the map and below them.
   * For children [map, button, label] adding gives [map, button, label, fence], and the reorder
   * gives [map, fence, button, label].
   */
  @Override
  public void addFence(ReadableMap center) {
    if (this.fenceView == null) {
      this.fenceView = new XLXFenceView(this.reactContext);
      ViewGroup parent = (ViewGroup) this.getParent();
      parent.addView(this.fenceView);
      int count = parent.getChildCount();
      int index = parent.indexOfChild(this.fenceView);
      int index2 = parent.indexOfChild(this);
      ArrayList<View> arrayList = new ArrayList<>();
      for (int i = 0; i < count; i++) {
        if (!(i == index2 || i == index)) {
          arrayList.add(parent.getChildAt(i));
        }
      }
      for (View view: arrayList) {
        parent.bringChildToFront(view);
      }
    }
    this.fenceView.active = true;
    this.updateFence(center);
  }

  /**
   * Detaches the fence from the parent; a later addFence creates and positions a new one.
   */
  @Override
  public void removeFence() {
    if (this.fenceView == null) return;

    ((ViewGroup) this.getParent()).removeView(this.fenceView);
    this.fenceView = null;
  }

  @Override
  public void removeCircles(ReadableArray circleIds) {
    for (int i = 0; i < circleIds.size(); i++) {
      Integer circleId = circleIds.getInt(i);
      Circle circle = this.circles.remove(circleId);
      if (circle != null) {
        circle.remove();
      }
    }
  }

  /**
   * A circle is created for a new key even when position or radius is missing; those cases return
   * before any geometry or style is set.
   */
  @Override
  public void updateCircle(int key, ReadableMap info) {
    if (this.aMap == null) {
      return;
    }
    Circle circleOverlay = this.circles.get(key);
    if (circleOverlay == null) {
      // 新建圆形图形
      CircleOptions circleOptions = new CircleOptions();
      circleOverlay = this.aMap.addCircle(circleOptions);
      this.circles.put(key, circleOverlay);
    }

    if (!info.hasKey("position")) {
      return;
    }
    if (!info.hasKey("radius")) {
      return;
    }
    ReadableMap position = info.getMap("position");
    if (position != null) {
      circleOverlay.setCenter(XLXMapUtils.getLatLng(LatLng.class, position));
    }
    double radius = info.getDouble("radius");
    // The radius is truncated to a whole number before being set, so 120.9 becomes 120.
    circleOverlay.setRadius((int)radius);

    // Stroke is set only when both width and color are given.
    if (info.hasKey("strokeWidth") && info.hasKey("strokeColor")) {
      circleOverlay.setStrokeWidth(XLXMapUtils.spToPx(this.reactContext, (float) info.getDouble("strokeWidth")));
      circleOverlay.setStrokeColor(XLXMapUtils.parseColor(info.getString("strokeColor")));
    }
    if (info.hasKey("fillColor")) {
      circleOverlay.setFillColor(XLXMapUtils.parseColor(info.getString("fillColor")));
    }
  }

  /**
   * Each parameter type changes one setting; all of them are ignored once the map is released.
   */
  @Override
  public void setupParamInfo(XLXMapViewParamModel paramInfo) {
    if (this.aMap == null) {
      return;
    }
    switch (paramInfo.getViewType()) {
      case XLXMapViewParamType.PageType_Int:
        this.mode = paramInfo.getOffset();
        break;
      case XLXMapViewParamType.MapType_Int:
        // Offset 2 selects satellite and every other value normal; the tile overlay is rebuilt
        // because its provider was created for the old type.
        if (paramInfo.getOffset() != 2) {
          this.aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        } else {
          this.aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
        }
        this.refreshTileOverlay();
        break;
      case XLXMapViewParamType.TrafficEnabled_Bool:
        this.aMap.setTrafficEnabled(paramInfo.getEnabled());
        break;
      case XLXMapViewParamType.ShowScaleControl_Bool:
        this.aMap.getUiSettings().setScaleControlsEnabled(paramInfo.getEnabled());
        break;
      case XLXMapViewParamType.ShowZoomControl_Bool:
        this.aMap.getUiSettings().setZoomControlsEnabled(paramInfo.getEnabled());
        break;
      case XLXMapViewParamType.ZoomEnabled_Bool:
        this.aMap.getUiSettings().setZoomGesturesEnabled(paramInfo.getEnabled());
        break;
      case XLXMapViewParamType.ScrollEnabled_Bool:
        this.aMap.getUiSettings().setScrollGesturesEnabled(paramInfo.getEnabled());
        break;
      case XLXMapViewParamType.Zoom_Double:
        this.aMap.animateCamera(CameraUpdateFactory.zoomTo(paramInfo.getZoom()));
        break;
      case XLXMapViewParamType.Center_Dic:
        LatLng center = XLXMapUtils.getLatLng(LatLng.class, paramInfo.getParams());
        // A (0, 0) center is treated as unset and leaves the camera where it is.
        if (center.latitude == 0 && center.longitude == 0) {
          return;
        }
        this.aMap.moveCamera(CameraUpdateFactory.newLatLng(center));
        break;
      case XLXMapViewParamType.ShowUserLocation_Bool:
        // The built-in location layer stays off; visibility is applied to the custom location
        // marker instead, and stored for when it is created.
        this.aMap.setMyLocationEnabled(false);
        this.locationVisible = paramInfo.getEnabled();
        if (this.locationMarker != null) {
          this.locationMarker.setVisible(this.locationVisible);
        }
        break;
      case XLXMapViewParamType.LocationData_Dic:
      case XLXMapViewParamType.MyLocationConfig_Dic:
        this.updateLocationMarker(paramInfo.getParams());
        break;
      case XLXMapViewParamType.CanClickMarker_Bool:
        this.clickEnabled = paramInfo.getEnabled();
        break;
      case XLXMapViewParamType.IsShowRegionMarker_Bool:
        this.cullMarkers = paramInfo.getEnabled();
        break;
      default:
        break;
    }
  }

  /**
   * The first call creates the location marker, adding the default icon name Icon_blue_passenger
   * when none is given; a writable copy is needed because ReadableMap cannot be changed. Later
   * calls merge the new values into the stored MarkerInfo.
   */
  public void updateLocationMarker(ReadableMap center) {
    LatLng location = XLXMapUtils.getLatLng(LatLng.class, center);
    MarkerInfo markerInfo;
    if (this.locationMarker == null) {
      if (center != null && !center.hasKey("icon")) {
        WritableNativeMap temp = Arguments.makeNativeMap(center.toHashMap());
        center = temp;
        temp.putString("icon", "Icon_blue_passenger");
      }
      markerInfo = new MarkerInfo("locationMarker", center.toHashMap()).builder();
      markerInfo.isHidden = !this.locationVisible;
      MarkerOptions options = new MarkerOptions();
      options.position(location);
      options.visible(this.locationVisible);
      Bitmap iconBitmap = markerInfo.iconBitmapDescriptor(this.reactContext, this.markerView);
      if (iconBitmap != null) {
        options.icon(BitmapDescriptorFactory.fromBitmap(iconBitmap));
      }
      this.locationMarker = this.aMap.addMarker(options);
    } else {
      markerInfo = SerializableMap.fromObject(MarkerInfo.class, this.locationMarker.getObject());
      markerInfo = markerInfo.builder(center.toHashMap());
      markerInfo.isHidden = !this.locationVisible;
      // The marker moves only when both latitude and longitude are nonzero, so (0, 116.4) leaves
      // it where it is.
      if (location.latitude != 0 && location.longitude != 0) {
        this.locationMarker.setPosition(location);
      }
    }
    markerInfo.mapRotation = this.aMap.getCameraPosition().bearing;
    this.locationMarker.setObject(markerInfo);
    this.updateMarkerStyle(this.locationMarker);
  }

  /**
   * Created lazily with this view as its listener, so playback callbacks arrive in
   * onPlayPositionChanged and onPlayFinished.
   */
  @Override
  public XLXTrackPathPlayCtl getTrackPlayCtl() {
    if (this.pathPlayCtl == null) {
      this.pathPlayCtl = new XLXTrackPathPlayCtl(this);
    }
    return this.pathPlayCtl;
  }

  /**
   * A null tag is ignored, but an unknown tag clears selectedMarker because the lookup returns
   * null.
   */
  @Override
  public void setCurrentMarker(String tagId) {
    if (tagId == null) {
      return;
    }
    this.selectedMarker = this.markers.get(tagId);
  }

  /**
   * Runs on each camera step: redraws the fence on the UI thread and reapplies the selected
   * marker's angle when the bearing has changed. In mode 4 the angle is refreshed only when a
   * playback controller exists and is not playing; in other modes it is always refreshed.
   */
  @Override
  public void onCameraChange(CameraPosition cameraPosition) {
    if (this.aMap == null) {
      return;
    }

    if (this.fenceView != null) {
      UiThreadUtil.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          updateFence(null);
        }
      });
    }

    if (this.selectedMarker != null) {
      MarkerInfo markerInfo = SerializableMap.fromObject(MarkerInfo.class, this.selectedMarker.getObject());
      if (markerInfo.mapRotation != cameraPosition.bearing) {
        markerInfo.mapRotation = cameraPosition.bearing;
        if (this.pathPlayCtl != null && (!this.pathPlayCtl.isPlaying())) {
          markerInfo.updateAngle(this.reactContext, this.markerView, this.selectedMarker);
        } else if (this.mode != 4) {
          markerInfo.updateAngle(this.reactContext, this.markerView, this.selectedMarker);
        }
      }
    }
    this.emitMapStatusChange(null);
  }

  /**
   * While the fence is active, updateFence runs again after each camera move, so its one-level
   * zoom steps repeat until it returns false and the fence is marked inactive. A synthetic
   * ACTION_UP at the view center is emitted before the status event.
   */
  @Override
  public void onCameraChangeFinish(CameraPosition cameraPosition) {
    if (this.aMap == null) {
      return;
    }

    // check fence view
    if (this.fenceView != null && this.fenceView.active) {
      UiThreadUtil.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (!updateFence(null)) {
            fenceView.active = false;
          }
        }
      });
    }

    this.emitMapTouch(MotionEvent.ACTION_UP, new Point(this.getWidth() / 2, this.getHeight() / 2));
    this.emitMapStatusChangeFinish(null);
  }

  /**
   * Returning true tells AMap the tap is consumed, which happens only when clicks are disabled. In
   * mode 4 tapping the selected marker clears the selection and tapping any other selects it.
   */
  @Override
  public boolean onMarkerClick(Marker marker) {
    MarkerInfo markerInfo = SerializableMap.fromObject(MarkerInfo.class, marker.getObject());
    String markerId = markerInfo.tagId;
    if (this.clickEnabled && markerId != null) {
      WritableMap event = new WritableNativeMap();
      event.putString("markerId", markerId);
      this.emitMarkerClick(event);

      if (this.mode == 4) {
        if (this.selectedMarker != null && markerId.equals(SerializableMap
          .fromObject(MarkerInfo.class, this.selectedMarker.getObject()).tagId)) {
          this.selectedMarker = null;
        } else {
          this.selectedMarker = marker;
        }
      }
    }
    return !this.clickEnabled;
  }

  @Override
  public void onMapClick(LatLng latLng) {
    // The payload holds only the tapped coordinate.
    this.emitMapClickBlank(XLXMapUtils.latLngToMap(latLng));
  }

  @Override
  public void onPOIClick(Poi poi) {
    // Missing name or id are sent as empty strings.
    if (poi == null) {
      return;
    }
    WritableMap event = XLXMapUtils.latLngToMap(poi.getCoordinate());
    String name = poi.getName() != null ? poi.getName() : "";
    String placeID = poi.getPoiId() != null ? poi.getPoiId() : "";
    event.putString("name", name);
    event.putString("placeID", placeID);

    this.emitMapClickPOI(event);
  }

  @Override
  public void onMapLoaded() {
  }

  /**
   * ACTION_DOWN records the start and emits a zero offset; later actions emit their offset from
   * that start, such as (30, -20) for down at (100, 200) and move to (130, 180). Zero offsets and
   * offsets over 3000 px on either axis are dropped, and an action with no recorded start emits a
   * zero offset.
   */
  @Override
  public void onTouch(MotionEvent motionEvent) {
    Point offset = new Point(0, 0);

    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
      this.touchStart = new Point((int) motionEvent.getX(), (int) motionEvent.getY());

    } else if (this.touchStart != null) {
      Point touchMove = new Point((int) motionEvent.getX(), (int) motionEvent.getY());
      offset = new Point(touchMove.x - this.touchStart.x, touchMove.y - this.touchStart.y);

      // touchStart is cleared before the zero check, so an ACTION_UP without movement emits
      // nothing.
      if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
        this.touchStart = null;
      }
      if (offset.x == 0 && offset.y == 0) return;

      // check unwanted touchs
      if (Math.abs(offset.x) > 3000 || Math.abs(offset.y) > 3000) return;
    }

    this.emitMapTouch(motionEvent.getAction(), offset);
  }

  /**
   * Returns true when another zoom step may follow. The fence radius is converted to pixels, so
   * 500 with a scale of 2 per pixel gives 250 px; the map then zooms out by one level when the
   * radius exceeds half the width and in by one when it is under an eighth, within the zoom
   * limits. A 1080 px wide view settles for radii from 135 to 540 px.
   */
  @Override
  public boolean updateFence(ReadableMap center) {
    if (this.fenceView == null) {
      return false;
    }

    // Bounds are taken once, after layout has given the view a width.
    if (this.fenceView.bounds == null && this.getWidth() > 0) {
      this.fenceView.bounds = new Rect(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());
    }

    final XLXFenceView fenceView = this.fenceView;
    boolean hasUpdate = fenceView.updateFromProps(center);
    // Without a projection the pixel radius cannot be computed, so the fence stays active and the
    // caller keeps trying.
    if (this.aMap == null || this.aMap.getProjection() == null) {
      fenceView.active = true;
      return true;
    }

    float value = fenceView.getRadius() / this.aMap.getScalePerPixel();
    if (value < 0 || value > 4.294967295E09) {
      fenceView.active = true;
      return true;
    }
    // An unchanged radius under 1 px still counts as an update so zooming in goes on.
    if (fenceView.getRadiusPx() != value) {
      this.invalidate();
    } else if (value < 1.0F) {
      hasUpdate = true;
    }
    fenceView.setRadiusPx(value);
    fenceView.invalidate();

    if (!hasUpdate && !fenceView.active) {
      return false;
    }

    int zoomInc = 0;
    if (value > (this.getWidth() / 2) && this.aMap.getCameraPosition().zoom > this.aMap.getMinZoomLevel()) {
      zoomInc = -1;
    } else if (value < (this.getWidth() / 8) && this.aMap.getCameraPosition().zoom < this.aMap.getMaxZoomLevel()) {
      zoomInc = 1;
    } else {
      fenceView.active = false;
    }

    if (zoomInc != 0) {
      this.invalidate();

      // classifyReading judges the step against earlier ones; 2 or more stops the fence, and 1
      // skips the camera move unless props changed.
      int loopState = fenceView.classifyReading(zoomInc, value);
      if (loopState >= 2) {
        fenceView.active = false;
        return false;
      }
      if (hasUpdate || loopState != 1) {
        this.aMap.moveCamera(CameraUpdateFactory.zoomTo(this.aMap.getCameraPosition().zoom + zoomInc));
      }
      return true;
    }
    return false;
  }

  /**
   * 更新标记图标
   */
  public void updateDotMarkers(int polylineKey, ReadableMap info, ArrayList<LatLng> latLngs) {
    // Two points or fewer with an empty list or an invalid first point clear the whole pool, which
    // also means an empty list never reaches the index arithmetic below with markers pooled.
    if (latLngs.size() <= 2) {
      boolean isInvalid = true;
      if (latLngs.size() <= 2 && latLngs.size() > 0) {
        LatLng location = latLngs.get(0);
        isInvalid = XLXMapUtils.isInvalidLatLng(location.latitude, location.longitude);
      }
      if (isInvalid && this.dotMarkers.size() > 0) {
        for (int index = 0; index < this.dotMarkers.size(); index++) {
          Marker marker = this.dotMarkers.get(index);
          if (marker != null) {
            marker.remove();
          }
        }
        this.dotMarkers.clear();
        this.dotCount = 0;
        return;
      }
    }
    int newPointNum = latLngs.size();
    int lastMarksNum = this.dotMarkers.size();
    if (newPointNum < lastMarksNum) {
      // Hides trailing dot markers from the new point count onward, stopping at the first one
      // already hidden, because markers beyond that were hidden by an earlier shorter update.
      for (int index = newPointNum; index < lastMarksNum; index++) {
        Marker marker = this.dotMarkers.get(index);
        if (marker != null) {
          if (marker.isVisible()) {
            marker.setVisible(false);
          } else {
            break;
          }
        }
      }
    }

    BitmapDescriptor icon = null;
    if (info.hasKey("dotIcon")) {
      Bitmap iconBitmap = XLXMapUtils.loadBitmapFromUri(this.reactContext, info.getString("dotIcon"));
      if (iconBitmap != null) {
        icon = BitmapDescriptorFactory.fromBitmap(iconBitmap);
      }
    }
    // Without a usable dotIcon the first pooled marker's icon is reused, so new dots match
    // existing ones.
    if (icon == null && this.dotMarkers.size() > 0) {
      Marker marker = this.dotMarkers.get(0);
      icon = marker.getOptions().getIcon();
    }

    // When shrinking and the last kept marker is still visible, the kept points are already drawn
    // and only the count changes.
    if (newPointNum < lastMarksNum) {
      Marker marker = this.dotMarkers.get(newPointNum - 1);
      if (marker.isVisible()) {
        this.dotCount = newPointNum;
        return;
      }
    }

    for (int count = this.dotCount; count < newPointNum; count++) {
      LatLng location = latLngs.get(count);
      Marker marker = null;
      if (count < lastMarksNum && (marker = this.dotMarkers.get(count)) != null) {
        marker.setPosition(location);
        marker.setVisible(true);
      } else {
        MarkerOptions options = new MarkerOptions().position(location);
        if (icon != null) {
          options.icon(icon);
        }
        marker = this.aMap.addMarker(options);
        this.dotMarkers.add(marker);
      }
    }
    this.dotCount = newPointNum;
  }

  /**
   * Extremes are found on a background thread and the camera animates on the UI thread, which
   * rechecks aMap since the view may be released in between. Points (30, 120) and (31, 119) give
   * southwest (30, 119) and northeast (31, 120).
   */
  public void fitBounds(ArrayList<LatLng> locations, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
    if (this.aMap == null) {
      return;
    }
    if (locations.size() < 1) {
      return;
    }
    new Thread(new Runnable() {
      public void run() {
        LatLng east = locations.get(0); // largest longitude
        LatLng west = locations.get(0); // smallest longitude
        LatLng max = locations.get(0); // largest latitude
        LatLng min = locations.get(0); // smallest latitude
        for (LatLng extend : locations) {
          if (extend.latitude > max.latitude) {
            max = extend;
          }
          if (extend.latitude < min.latitude) {
            min = extend;
          }
          if (extend.longitude > east.longitude) {
            east = extend;
          }
          if (extend.longitude < west.longitude) {
            west = extend;
          }
        }
        final double y = west.longitude; // min longitude
        final double x = east.longitude; // max longitude
        LatLng southwest = new LatLng(min.latitude, y);
        LatLng northeast = new LatLng(max.latitude, x);
        LatLng northwest = new LatLng(max.latitude, y);
        LatLng southeast = new LatLng(min.latitude, x);

        final LatLngBounds.Builder builder2 = new LatLngBounds.Builder();
        builder2.include(southwest);
        builder2.include(northeast);
        builder2.include(northwest);
        builder2.include(southeast);
        UiThreadUtil.runOnUiThread(new Runnable() {
          public void run() {
            if (aMap == null) {
              return;
            }
            LatLngBounds bounds = builder2.build();
            // newLatLngBoundsRect takes its paddings as left, right, top, bottom, which is why the
            // order differs from this method's parameters.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBoundsRect(bounds, paddingLeft, paddingRight, paddingTop, paddingBottom);
            aMap.animateCamera(cameraUpdate);
          }
        });
        }
    }).start();
  }

  /**
   * x is longitude and y latitude. The selected marker is moved and rotated on the UI thread, and
   * the camera recenters when it leaves the upper three quarters of the visible region; with
   * visible latitudes 30 to 40 the cutoff is 40 + (30 - 40) * 0.75 = 32.5.
   */
  @Override
  public void onPlayPositionChanged(final double x, final double y, final double angle, final int idx) {
    UiThreadUtil.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (selectedMarker == null) {
          return;
        }
        if (aMap == null) {
          return;
        }
        LatLng center = new LatLng(y, x);
        selectedMarker.setPosition(center);
        MarkerInfo markerInfo = SerializableMap.fromObject(MarkerInfo.class, selectedMarker.getObject());
        markerInfo.rotate = (float) angle;
        markerInfo.updateAngle(reactContext, markerView, selectedMarker);

        LatLngBounds bounds = aMap.getProjection().getVisibleRegion().latLngBounds;
        LatLngBounds.Builder contain = new LatLngBounds.Builder();
        contain.include(bounds.northeast);
        contain.include(new LatLng(bounds.northeast.latitude + (bounds.southwest.latitude - bounds.northeast.latitude) * 0.75,  bounds.southwest.longitude));
        if (!contain.build().contains(center)) {
          aMap.animateCamera(CameraUpdateFactory.newLatLng(center));
        }

        WritableMap event = Arguments.createMap();
        event.putString("event", "position");
        event.putDouble("x", x);
        event.putDouble("y", y);
        event.putDouble("angle", angle);
        event.putInt("idx", idx);
        XLXCNGMapView.this.emitMapEvent(event);
      }
    });
  }

  /**
   * End of playback is reported to JS as a pause event.
   */
  @Override
  public void onPlayFinished() {
    WritableMap event = Arguments.createMap();
    event.putString("event", "pause");
    this.emitMapEvent(event);
  }

}
