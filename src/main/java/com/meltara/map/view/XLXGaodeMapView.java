/*
 * Embeds an AMap TextureMapView in a React Native view tree. It turns props sent from JS into
 * markers, polylines, dot markers, circles, a location marker and a geofence overlay, and it turns
 * map callbacks into named events sent back to JS through RCTEventEmitter. Overlays are held in
 * maps keyed by tag id or JS view id, so a later update changes the existing AMap object instead
 * of adding a new one. Each marker carries a MarkerInfo object that is read back on clicks, camera
 * changes and playback. The constructor runs initMap, registers the view in XLXMapRegister and
 * then calls onCreate; releaseMap undoes those steps and must run while the view still has a
 * parent.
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

/**
 * Every AMap listener interface listed here is bound to this instance in initMap, and releaseMap
 * sets the same six listeners back to null; the track player calls back through
 * XLXTrackPathPlayCtlListener.
 */
public class XLXGaodeMapView extends TextureMapView implements AMap.OnMarkerClickListener, AMap.OnCameraChangeListener, AMap.OnMapTouchListener, AMap.OnMapLoadedListener, AMap.OnMapClickListener, AMap.OnPOIClickListener, XLXTrackPathPlayCtlListener, XLXMapViewProtocol<LatLng> {

    /**
     * Set from the PageType parameter in setupParamInfo; the value 4 makes marker clicks toggle
     * currentMarker, and during playback it stops camera rotation from re-rotating that marker.
     */
    public int trackMode = 0;
    /**
     * Gates the onClickMarker event and also decides the value that onMarkerClick returns to AMap.
     */
    public boolean markerClickEnabled = false;
    /**
     * When true, updateMarker trims markerMap back toward 500 entries by removing random markers.
     */
    public boolean limitMarkers = false;
    private ThemedReactContext reactContext = null;
    /**
     * Inflated once from the device_marker layout and passed to MarkerInfo whenever an icon or
     * angle is rendered; it stays null if no activity is current when initMap runs.
     */
    private View markerView = null;

    /**
     * Package-private; it is null after releaseMap, which is why most methods check it first and
     * return early.
     */
    AMap aMap = null;

    /**
     * Keyed by the JS tagId; the location marker and the dot markers are kept outside this map, so
     * removeMarkers and removeRandomMarker never touch them.
     */
    private Map<String, Marker> markerMap = new HashMap<>();

    /**
     * Keyed by the JS view id of each polyline; entries are removed again only in removePolylines.
     */
    private Map<Integer, Polyline> polylineMap = new HashMap<>();

    /**
     * Keyed by the JS view id of each circle, like polylineMap.
     */
    private Map<Integer, Circle> circleMap = new HashMap<>();

    /**
     * Receives playback positions and heading updates; it is chosen by setCurrentMarker, by marker
     * clicks in track mode 4, or by updateMarker when the info has isCurrentMarker set.
     */
    private Marker currentMarker = null;

    private XLXTrackPathPlayCtl pathPlayer = null; // The track playback controller.

    private XLXFenceView fenceView = null; // The geofence.

    private Point touchStartPoint = null; // Record the coordinates of the start of the screen touch to determine whether you touched the screen or panned the map.

    
    /**
     * Created on the first updateLocationMarker call and reused afterwards, so the location has at
     * most one marker.
     */
    private Marker locationMarker = null;
    
    /**
     * Mirrors the ShowUserLocation parameter; it is copied into the location marker's isHidden on
     * every update so applyMarkerOptions keeps the same visibility.
     */
    private boolean locationVisible = false;
    
    /**
     * A pool of dot markers reused between updateDotMarkers calls; hidden entries are expected to
     * form a tail at the end of the list.
     */
    private List<Marker> dotMarkers = new ArrayList<>();
    /**
     * The first coordinate index not placed by the previous updateDotMarkers call; the next call
     * starts its position loop here.
     */
    private int dotMarkerIndex = 0;


    /**
     * The order matters: initMap must obtain aMap before the view is registered, and
     * onCreate(null) starts the map view with no saved state.
     */
    public XLXGaodeMapView(@NonNull ThemedReactContext context) {
        super(context);
        reactContext = context;
        initMap();
        // The registry key is getViewId(), which is the hash code; releaseMap removes the view
        // under the same key.
        XLXMapRegister.getInstance().putValue(String.valueOf(getViewId()), this);
        super.onCreate(null);
    }

    /**
     * Intentionally empty; the load callback is registered but nothing depends on it yet.
     */
    @Override
    public void onMapLoaded() {

    }

    public void emitMapClickPOI(WritableMap poiMap) {
        emitEvent("onMapClickPOI", poiMap);
    }

    /**
     * Tears down the map, clears all overlay bookkeeping and unregisters the view; destroyMap
     * delegates here.
     */
    public void releaseMap() {

        // Destroy the map view.
        super.onDestroy();
        // Listeners are cleared after onDestroy so no late callback reaches this view, and nulling
        // aMap makes the guards in the other methods return early.
        if (aMap != null) {
            // Unbind the map listeners.
            aMap.setOnMarkerClickListener(null);
            aMap.setOnCameraChangeListener(null);
            aMap.setOnMapTouchListener(null);
            aMap.setOnMapLoadedListener(null);
            aMap.setOnMapClickListener(null);
            aMap.setOnPOIClickListener(null);          
            aMap = null;
        }
        // clear() only drops the references held here; remove() is not called on these polylines,
        // circles or markers.
        markerMap.clear();
        polylineMap.clear();
        circleMap.clear();
        // removeFence needs the view to still have a parent, so this cleanup must run before the
        // view is detached.
        removeFence();
        // The player is paused before the reference is dropped, and a later getTrackPlayCtl call
        // would build a new one.
        if (pathPlayer != null) {
            pathPlayer.pause();
            pathPlayer = null;
        }
        if (currentMarker != null) {
            currentMarker.remove();
            currentMarker = null;
        }
        
        if (locationMarker != null) {
          locationMarker.remove();
          locationMarker = null;
        }
        
        // Same key as the one used for registration in the constructor.
        XLXMapRegister.getInstance().removeValue(String.valueOf(getViewId()));
    }

    @Override
    public Point latLngToScreenPoint(double latitude, double longitude) {

        // The screen centre is the fallback result, e.g. (540, 960) on a 1080x1920 view, returned
        // when the map or its projection is not available.
        Point returnResult = new Point(getWidth() / 2, getHeight() / 2);
        if (aMap == null) return returnResult;
        Projection projection = aMap.getProjection();
        if (projection == null) return returnResult;
        return projection.toScreenLocation(new LatLng(latitude, longitude));
    }

    /**
     * Creates the fence view on the first call, stacks it directly above the map and below every
     * other sibling, and then activates it and applies the props through updateFence.
     */
    @Override
    public void addFence(ReadableMap readableMap) {

        if (fenceView == null) {
            fenceView = new XLXFenceView(reactContext);

            // Hack to sort out z-ordering of
            // 1. map view
            // 2. map overlay views
            // 3. geofence view

            ViewGroup group = (ViewGroup) getParent();
            // addView appends the fence on top of all siblings; the loop that follows restores the
            // intended order.
            group.addView(fenceView); // Add the fenceView to the parent view.
            // The count is taken after addView, so the new fence view is included in the search.
            int count = group.getChildCount();
            int mapIndex = -1;
            int fenceIndex = -1;

            // Get the index position of the fenceView and self("this") in the parent view.
            Loop1:
            for (int x = 0; x < count; x++) {
                View child = group.getChildAt(x);
                if (child == this) {
                    mapIndex = x;
                    if (fenceIndex >= 0)
                    {
                        break Loop1;
                    }
                } else if (child == fenceView) {
                    fenceIndex = x;
                    if (mapIndex >= 0)
                    {
                        break Loop1;
                    }
                }
            }

            // Bring all the other child views to the front, keeping their original order.
            // This will ensure that self and fenceView are at the bottom.
            ArrayList<View> temp = new ArrayList<View>();
            // Example: siblings [A, map, B, fence] give temp = [A, B]; bringing A and then B to
            // the front yields [map, fence, A, B], so the fence draws over the map but under the
            // other overlays.
            for (int x = 0; x < count; x++) {
                if (x != mapIndex && x != fenceIndex) {
                    temp.add(group.getChildAt(x));
                }
            }
            for (View child : temp) {
                group.bringChildToFront(child);
            }
        }

        // The active flag tells updateFence to keep stepping the zoom until the fence fits the
        // view.
        fenceView.active = true;
        updateFence(readableMap);
    }

    /**
     * Emits onMapInfo with the view id and a review-number label; a null argument is replaced with
     * a fresh map.
     */
    @Override
    public void getMapInfo(WritableMap map) {

        if (map == null) {
            map = Arguments.createMap();
        }

        map.putInt("mapId", getViewId());

        // The map server.
        String partner;
        // Any language other than ZH, compared case-insensitively, gets the English label; a null
        // language falls through to the Chinese label.
        if (XLXMapRegister.getInstance().language != null && !XLXMapRegister.getInstance().language.toUpperCase().equals("ZH")) {
            partner = "Map Partner: AMap";
        }
        else {
            partner = "地图合作方：高德";
        }
        // Without a map, the event is still emitted but carries only mapId.
        if (aMap != null) {
            // Satellite maps report the satellite image approval number; every other map type
            // reports the map content approval number.
            if (aMap.getMapType() == AMap.MAP_TYPE_SATELLITE) {
                map.putString("mapReviewNo", partner + "(" + aMap.getSatelliteImageApprovalNumber() + ")");
            } else {
                map.putString("mapReviewNo", partner + "(" + aMap.getMapContentApprovalNumber() + ")");
            }
        }
        emitEvent("onMapInfo", map); // Send node events to the JS layer.
    }

    /**
     * Creates the circle on the first call for a view id, even if the props lack position or
     * radius, and then applies position, radius, stroke and fill.
     */
    @Override
    public void updateCircle(int viewId, ReadableMap viewInfo) {

        if (aMap == null) return;

        // A new circle starts with default options and stays registered under viewId even when the
        // method returns early below.
        Circle overlay = circleMap.get(viewId);
        if (overlay == null) {
            CircleOptions options = new CircleOptions();
            overlay = aMap.addCircle(options);
            circleMap.put(viewId, overlay);
        }

        // Circle location.
        if (viewInfo.hasKey("position") == false) return;

        // Circle radius.
        if (viewInfo.hasKey("radius") == false) return;

        // Circle position.
        ReadableMap newCoord = viewInfo.getMap("position");
        // A null position leaves the current centre unchanged.
        if (newCoord != null) {
            LatLng coord = XLXMapUtils.getLatLng(LatLng.class, newCoord);
            overlay.setCenter(coord);
        }

        // Circle radius.
        int radius = (int) viewInfo.getDouble("radius");
        // The radius is truncated to an int, so 12.7 becomes 12.
        overlay.setRadius(radius);

        // Circle stroke width and color.
        if (viewInfo.hasKey("strokeWidth") && viewInfo.hasKey("strokeColor")) {
            // Stroke settings apply only when both width and colour are present; the width goes
            // through spToPx, unlike polylines, which use ptToPx.
            double width = viewInfo.getDouble("strokeWidth");
            String color = viewInfo.getString("strokeColor");
            overlay.setStrokeWidth(XLXMapUtils.spToPx(reactContext, (float) width));
            overlay.setStrokeColor(XLXMapUtils.parseColor(color));
        }

        // Circle fill color.
        if (viewInfo.hasKey("fillColor")) {
            String color = viewInfo.getString("fillColor");
            overlay.setFillColor(XLXMapUtils.parseColor(color));
        }
    }

    /**
     * Removes one randomly chosen marker unless it carries the protected tag, in which case it
     * retries; when only one marker exists and it is protected, nothing is removed.
     */
    public void removeRandomMarker(String protectTagId) {

        // Remove a random marker to keep the marker count bounded.
        int size = markerMap.size();
        if (size <= 0) return;
        Random random = new Random();
        int index = random.nextInt(size);
        // The key set is copied to an array on every call so that the random index matches the
        // current size.
        Object key = markerMap.keySet().toArray()[index];
        Marker marker = markerMap.get(key);
        // The protected tag is compared against the tagId of the MarkerInfo attached to the chosen
        // marker.
        if (protectTagId != null && protectTagId.equals(SerializableMap.fromObject(MarkerInfo.class, marker.getObject()).tagId)) {
            if (size > 1) {
                // Each retry draws a new random index, so the protected marker can be drawn again
                // several times before another marker is hit.
                removeRandomMarker(protectTagId);
            }
        } else {
            // The marker is removed from markerMap and from the map view, so later updates with
            // that tag create a new marker.
            marker = markerMap.remove(key);
            marker.remove();
        }
    }

    public void emitClickMarker(WritableMap map) {
        emitEvent("onClickMarker", map);
    }

    @Override
    public void emitMapEvent(WritableMap event) {
        // All playback events share the event name onPathPlayEvent; the "event" field ("position"
        // or "pause") tells them apart.
        emitEvent("onPathPlayEvent", event);
    }

    /**
     * The player reports longitude as x and latitude as y; the work is posted to the UI thread
     * because Marker and camera calls are made there.
     */
    @Override
    public void onPlayPositionChanged(double x, double y, double angle, int index) {

        // Note:
        // It needs to ensure that this function is executed on the UI thread
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (currentMarker == null) return;
                if (aMap == null) return;

                // The order is LatLng(latitude, longitude), so y comes first.
                LatLng latLng = new LatLng(y, x);
                // Set the marker position.
                currentMarker.setPosition(latLng);

                // Set the orientation.
                MarkerInfo markerInfo = SerializableMap.fromObject(MarkerInfo.class, currentMarker.getObject());
                // The playback angle is stored in the info before updateAngle renders the marker
                // heading.
                markerInfo.rotate = (float) angle;
                markerInfo.updateAngle(reactContext, markerView, currentMarker);

                // If the current coordinates are not within the upper part of the visible map area, the camera moves the map view.
                LatLngBounds bounds = aMap.getProjection().getVisibleRegion().latLngBounds;
                // The box keeps the full width of the view but only its top three quarters; e.g.
                // with northeast latitude 40 and southwest latitude 39, the lower edge is 40 + (39
                // - 40) * 0.75 = 39.25.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(bounds.northeast);
                builder.include(new LatLng(bounds.northeast.latitude + (bounds.southwest.latitude - bounds.northeast.latitude) * 0.75, bounds.southwest.longitude));
                bounds = builder.build();
                // A position in the bottom quarter or off screen makes the camera animate so that
                // the marker becomes the centre.
                if (bounds.contains(latLng) == false) {
                    aMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                }

                // Send node events to the JS layer.
                WritableMap event = Arguments.createMap();
                // The payload carries x, y, angle and the point index "idx" unchanged from the
                // player.
                event.putString("event", "position");
                event.putDouble("x", x);
                event.putDouble("y", y);
                event.putDouble("angle", angle);
                event.putInt("idx", index);
                emitMapEvent(event);
            }
        });
    }

    
    /**
     * The first call builds the location marker, adding the icon Icon_blue_passenger when the
     * props name none; later calls merge the props into the attached info and move the marker.
     */
    public void updateLocationMarker(ReadableMap map) {
      
      LatLng position = XLXMapUtils.getLatLng(LatLng.class, map);
      
      MarkerInfo markerInfo;
      if (locationMarker == null) {
        if (map != null) {
          if (map.hasKey("icon") == false) {
            // A native copy of the props is built so the icon key can be added to it.
            WritableNativeMap result = Arguments.makeNativeMap(map.toHashMap());
            result.putString("icon", "Icon_blue_passenger");
            map = result;
          }
        }
        
        // Built under the fixed tag "locationMarker"; this marker is not put in markerMap.
        markerInfo = new MarkerInfo("locationMarker", map.toHashMap()).builder();
        // isHidden follows locationVisible so that applyMarkerOptions below does not undo the
        // ShowUserLocation setting.
        markerInfo.isHidden = !locationVisible;
        
        MarkerOptions options = new MarkerOptions();
        options.position(position);
        options.visible(locationVisible);
        Bitmap iconBitmap = markerInfo.iconBitmapDescriptor(reactContext, markerView);
        if (iconBitmap != null) {
          options.icon(BitmapDescriptorFactory.fromBitmap(iconBitmap)); // Set the marker pattern.
        }
        locationMarker = aMap.addMarker(options);
      } else {
        markerInfo = SerializableMap.fromObject(MarkerInfo.class, locationMarker.getObject());
        markerInfo = markerInfo.builder(map.toHashMap());
        markerInfo.isHidden = !locationVisible;
        // The position is skipped when either coordinate is exactly zero, so (0, 116.4) is ignored
        // as well as (0, 0).
        if (position.latitude != 0.0 && position.longitude != 0.0)
          locationMarker.setPosition(position); // Set the marker position.
      }
      
      // The current bearing is stored so the info holds the map rotation when updateAngle runs.
      markerInfo.mapRotation = aMap.getCameraPosition().bearing;
      locationMarker.setObject(markerInfo);
      
      // This must follow setObject, because applyMarkerOptions reads the info back from the marker
      // to set anchor, icon, angle, visibility and z-index.
      applyMarkerOptions(locationMarker);

    }
    
    @Override
    public void removePolylines(ReadableArray points) {

        // Remove the given polylines.
        for (int i = 0; i < points.size(); i++) {
            int viewId = points.getInt(i);
            // Ids that were never added are skipped; dot markers drawn for the same id are not
            // affected.
            Polyline overlay = polylineMap.remove(viewId);
            if (overlay != null) {
                overlay.remove();
            }
        }
    }

    @Override
    public XLXTrackPathPlayCtl getTrackPlayCtl() {

        // Create the track path player lazily; it reports back through the listener callbacks of this view.
        if (pathPlayer == null) {
            pathPlayer = new XLXTrackPathPlayCtl(this);
        }
        return pathPlayer;
    }

    /**
     * x and y are the drag offset from the touch start, not a screen position; "position" is the
     * camera target at the time of the event.
     */
    public void emitMapTouch(int action, Point offset) {

        if (aMap == null) return;
        if (offset == null) return;

        WritableMap touchEvent = Arguments.createMap();
        touchEvent.putInt("action", action);
        touchEvent.putDouble("x", offset.x);
        touchEvent.putDouble("y", offset.y);
        CameraPosition cameraPosition = aMap.getCameraPosition();
        WritableMap map = XLXMapUtils.latLngToMap(cameraPosition.target);
        touchEvent.putMap("position", map);
        emitEvent("onMapTouch", touchEvent);
    }

    @Override
    public void setCurrentMarker(String tagId) {

        // A null tag keeps the current selection, while an unknown tag clears it because the map
        // lookup returns null.
        if (tagId == null) return;

        // Select the current marker by its tag.
        currentMarker = markerMap.get(tagId);
    }

    public void initMap() {

        // The layout is inflated with a null parent, and only when an activity is available.
        if (markerView == null && reactContext.getCurrentActivity() != null) {
            markerView = reactContext.getCurrentActivity().getLayoutInflater().inflate(R.layout.device_marker, null);
        }
        aMap = getMap();
        // These limits bound the one-level zoom steps that updateFence takes through
        // getMinZoomLevel and getMaxZoomLevel.
        aMap.setMinZoomLevel(3);                             // The minimum map zoom level.
        aMap.setMaxZoomLevel(19);                            // The maximum map zoom level.
        aMap.getUiSettings().setScaleControlsEnabled(false);        // The map scale control.
        aMap.getUiSettings().setCompassEnabled(false);              // The map direction control.
        aMap.getUiSettings().setZoomControlsEnabled(false);         // The map zoom control.
        aMap.getUiSettings().setRotateGesturesEnabled(true);        // The rotation gesture.
        aMap.getUiSettings().setLogoBottomMargin(100);              // The bottom margin of the logo image.
        // Touch on the base map's own POIs is disabled here.
        aMap.setTouchPoiEnable(false);                              // The POI (Points of Interest) on the map control.
        // The built-in location layer stays off; the user location is drawn as locationMarker
        // instead.
        aMap.setMyLocationEnabled(false);                           // The location control.

        // These are the same six listeners that releaseMap sets back to null.
        aMap.setOnMarkerClickListener(this);
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMapTouchListener(this);
        aMap.setOnMapLoadedListener(this);
        aMap.setOnMapClickListener(this);
        aMap.setOnPOIClickListener(this);
    }

    public int getViewId() {
        // The hash code serves as the registry key and as mapId/mapid in events; events themselves
        // are addressed with getId(), the React view tag.
        return hashCode();
    }

    /**
     * Pauses rendering before the view is hidden; resumeMap does the same two steps in reverse
     * order.
     */
    @Override
    public void pauseMap() {

        // Pause the view
        this.onPause();
        // Hide the view
        this.setVisibility(INVISIBLE);
    }

    public void emitEvent(String eventName, WritableMap eventData) {
        // Events are dropped when no React context is set.
        if (reactContext == null)
            return;
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), eventName, eventData);
    }

    /**
     * Replaces the points of the polyline with this id and can zoom to fit them; with drawType 1
     * the points are drawn as dot markers and no polyline is touched.
     */
    @Override
    public void updatePolyline(int viewId, ReadableMap viewInfo) {

        if (aMap == null) return;

        // The coordinate set.
        ArrayList<LatLng> points = new ArrayList<>();
        // Without a points key, the empty list replaces the points of an existing polyline.
        if (viewInfo.hasKey("points")) {
            ReadableArray array = viewInfo.getArray("points");
            if (array != null) {
                points = XLXMapUtils.toObjectList(LatLng.class, array);

                // Each padding defaults to 40 px when its key is missing; a given value is
                // converted with spToPx.
                if (viewInfo.hasKey("isShowAll") && viewInfo.getBoolean("isShowAll")) {
                
                    int paddingTop = 40;
                    if (viewInfo.hasKey("paddingTop"))
                        paddingTop = (int)XLXMapUtils.spToPx(reactContext, (float) viewInfo.getDouble("paddingTop"));
                    
                    int paddingRight = 40;
                    if (viewInfo.hasKey("paddingRight"))
                        paddingRight = (int)XLXMapUtils.spToPx(reactContext, viewInfo.getInt("paddingRight"));
                    
                    int paddingLeft = 40;
                    if (viewInfo.hasKey("paddingLeft"))
                        paddingLeft = (int)XLXMapUtils.spToPx(reactContext, viewInfo.getInt("paddingLeft"));
                    
                    int paddingBottom = 40;
                    if (viewInfo.hasKey("paddingBottom"))
                        paddingBottom = (int)XLXMapUtils.spToPx(reactContext, viewInfo.getInt("paddingBottom"));
                    
                    // Padding is passed as left, top, right, bottom; zoomToFitPoints reorders it
                    // for AMap.
                    zoomToFitPoints(points, paddingLeft, paddingTop, paddingRight, paddingBottom);
                }
            }
        }

        // The method returns before polylineMap is used, so an existing polyline with the same id
        // stays as it was.
        if (viewInfo.hasKey("drawType") && viewInfo.getInt("drawType") == 1) {
          updateDotMarkers(viewId, viewInfo, points);
          return;
        }

        Polyline overlay = polylineMap.get(viewId);
        if (overlay == null) {
            PolylineOptions options = new PolylineOptions();
            // New polylines start solid; dottedLine below can change this.
            options.setDottedLine(false);
            options.setPoints(points);
            overlay = aMap.addPolyline(options);
            polylineMap.put(viewId, overlay);
        } else {
            overlay.setPoints(points);
        }

        // The line width.
        if (viewInfo.hasKey("strokeWidth")) {
            double width = viewInfo.getDouble("strokeWidth");
            // The width is converted with ptToPx.
            overlay.setWidth(XLXMapUtils.ptToPx(reactContext, (float) width));
        }

        // The line color.
        if (viewInfo.hasKey("strokeColor")) {
            String color = viewInfo.getString("strokeColor");
            overlay.setColor(XLXMapUtils.parseColor(color));
        }

        // Solid and dashed lines.
        if (viewInfo.hasKey("dottedLine")) {
            boolean value = viewInfo.getBoolean("dottedLine");
            overlay.setDottedLine(value);
        }

        // The line texture.
        if (viewInfo.hasKey("lineTexture")) {
            String value = viewInfo.getString("lineTexture");
            BitmapDescriptor descriptor = XLXMapUtils.toAmapBitmapDescriptor(value);
            // An unusable texture value leaves the current texture in place.
            if (descriptor != null) {
                overlay.setCustomTexture(descriptor);
            }
        }
    }

    @Override
    public void resumeMap() {

        // Show the view
        this.setVisibility(VISIBLE);
        // Resume the view
        this.onResume();
    }

    /**
     * Runs repeatedly while the camera moves; it refreshes the fence, re-renders the current
     * marker heading when the bearing changes, and emits onMapStatusChange.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

        if (aMap == null) return;

        // Geofence.
        if (fenceView != null) {
            // Null props make updateFence only recompute size and zoom from the new camera.
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateFence(null);
                }
            });
        }

        // Set positive heading.
        if (currentMarker != null) {
            MarkerInfo markerInfo = SerializableMap.fromObject(MarkerInfo.class, currentMarker.getObject());
            // The check skips updateAngle when the bearing has not changed since it was last
            // stored.
            if (markerInfo.mapRotation != cameraPosition.bearing) {
                markerInfo.mapRotation = cameraPosition.bearing;
                // With a paused player the heading is always refreshed; with no player or a
                // running one, it is refreshed unless trackMode is 4, where playback sets the
                // angle itself.
                if ((pathPlayer != null) && (pathPlayer.isPlaying() == false)) {
                    // Set the marker orientation.
                    markerInfo.updateAngle(reactContext, markerView, currentMarker);
                } else {
                    if (trackMode != 4) {
                        // Set the marker orientation.
                        markerInfo.updateAngle(reactContext, markerView, currentMarker);
                    }
                }
            }
        }
        emitMapStatusChange(null);
    }

    /**
     * Called once the camera stops; it may step the zoom for an active fence, then reports a
     * synthetic touch-up and emits onMapStatusChangeFinish.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

        if (aMap == null) return;

        // Geofence.
        if (fenceView != null && fenceView.active) {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A true result means updateFence moved the zoom, which produces a new camera
                    // change and runs this again; false ends the fitting loop.
                    boolean result = updateFence(null);
                    if (result == false) fenceView.active = false;
                }
            });
        }

        // At this point, Point is the position of screen center.
        Point center = new Point(getWidth() / 2, getHeight() / 2);
        // The screen centre is sent as the offset, so JS receives ACTION_UP with x and y at half
        // the width and height.
        emitMapTouch(MotionEvent.ACTION_UP, center);
        emitMapStatusChangeFinish(null);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        WritableMap map = XLXMapUtils.latLngToMap(latLng);
        emitMapClickBlank(map);
    }

    /**
     * Emits onClickMarker with the tag when clicks are enabled; in track mode 4 the clicked marker
     * also becomes the current one or stops being it.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        // Find the marker tag.
        MarkerInfo markerInfo = SerializableMap.fromObject(MarkerInfo.class, marker.getObject());
        String markerId = markerInfo.tagId;
        if (markerClickEnabled && markerId != null) {
            WritableMap map = new WritableNativeMap();
            map.putString("markerId", markerId);
            emitClickMarker(map);

            // In track mode 4, clicking toggles the current marker.
            if (trackMode == 4) {
                // Clicking the marker that is already current clears the selection, and clicking
                // any other marker selects it; the tags are compared, not the object references.
                if (currentMarker != null && markerId.equals(SerializableMap.fromObject(MarkerInfo.class, currentMarker.getObject()).tagId)) {
                    currentMarker = null;
                } else {
                    currentMarker = marker;
                }
            }
        }
        // Returning true when clicks are disabled tells AMap the click was consumed, so its
        // default marker handling does not run; when enabled it returns false.
        return markerClickEnabled == false;
    }

    @Override
    public void onPOIClick(Poi poi) {

        if (poi == null) return;

        LatLng coord = poi.getCoordinate();
        // Missing name or id values are sent as empty strings under the keys name and placeID.
        String name = poi.getName() != null ? poi.getName() : "";
        String placeId = poi.getPoiId() != null ? poi.getPoiId() : "";
        WritableMap map = XLXMapUtils.latLngToMap(coord);
        map.putString("name", name);
        map.putString("placeID", placeId);
        emitMapClickPOI(map);
    }

    /**
     * Tracks a drag from ACTION_DOWN and reports each later action with its offset from the start
     * point.
     */
    @Override
    public void onTouch(MotionEvent motionEvent) {

        Point offset = new Point(0, 0);

        // ACTION_DOWN itself is emitted with offset (0, 0) after its start point is recorded.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {            // Start of the screen touch.
            touchStartPoint = new Point((int) motionEvent.getX(), (int) motionEvent.getY());
        } else if (touchStartPoint != null) {

            Point touchPoint = new Point((int) motionEvent.getX(), (int) motionEvent.getY());
            // Example: a start at (100, 200) and a move to (130, 180) give the offset (30, -20).
            offset = new Point(touchPoint.x - touchStartPoint.x, touchPoint.y - touchStartPoint.y);
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {            // Stop touching the screen.
                // The start is cleared before the filters below, so an ACTION_UP with a zero
                // offset still resets the state.
                touchStartPoint = null;
            }

            // Filter out invalid event.
            if (offset.x == 0 && offset.y == 0) {
                // Do nothing.
                return;
            }
            // Offsets beyond 3000 px on either axis are dropped without an event.
            if (Math.abs(offset.x) > 3000 || Math.abs(offset.y) > 3000) {
                // Do nothing.
                return;
            }
        }

        emitMapTouch(motionEvent.getAction(), offset);
    }

    /**
     * Finds the bounding box of the points on a worker thread, then animates the camera on the UI
     * thread; an empty list returns at once.
     */
    public void zoomToFitPoints(final ArrayList<LatLng> coords, final int leftMargin, final int topMargin, final int rightMargin, final int bottomMargin) {

        if (aMap == null) return;

        if (coords.size() < 1) return;

        // The camera movement animation.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Get the southernmost, northernmost, easternmost and westernmost points.
                LatLng south = coords.get(0);
                LatLng north = coords.get(0);
                LatLng east = coords.get(0);
                LatLng west = coords.get(0);

                // Latitude and longitude extremes are tracked separately, so the corners need not
                // be input points; (30, 120) and (31, 119) give southwest (30, 119) and northeast
                // (31, 120).
                for (LatLng coord : coords) {
                    if (coord.latitude > north.latitude) {
                        north = coord;
                    }
                    if (coord.latitude < south.latitude) {
                        south = coord;
                    }
                    if (coord.longitude > east.longitude) {
                        east = coord;
                    }
                    if (coord.longitude < west.longitude) {
                        west = coord;
                    }
                }

                // Get four points based on the southernmost, northernmost, easternmost, and westernmost points.
                LatLng swPoint = new LatLng(south.latitude, west.longitude);
                LatLng neNorth = new LatLng(north.latitude, east.longitude);
                LatLng nwPoint = new LatLng(north.latitude, west.longitude);
                LatLng sePoint = new LatLng(south.latitude, east.longitude);

                // The four points determine the rectangular area of maximum extent.
                // Create a area range.
                final LatLngBounds.Builder builder = new LatLngBounds.Builder();
                // The four corners span the same box that southwest and northeast alone would
                // define.
                builder.include(swPoint);
                builder.include(neNorth);
                builder.include(nwPoint);
                builder.include(sePoint);

                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The map may have been released while the bounds were being computed.
                        if (aMap == null) return;

                        // The map camera positions the view.
                        LatLngBounds bounds = builder.build();
                        // AMap expects left, right, top, bottom, so the caller's top and right
                        // margins change places here.
                        CameraUpdate update = CameraUpdateFactory.newLatLngBoundsRect(bounds, leftMargin, rightMargin, topMargin, bottomMargin);
                        aMap.animateCamera(update);
                    }
                });
            }
        }).start();
    }

    @Override
    public void removeMarkers(ReadableArray ids) {

        // Remove the given markers.
        for (int i = 0; i < ids.size(); i++) {
            String tagId = ids.getString(i);
            // Unknown tags are skipped; the removed marker is not cleared from currentMarker.
            Marker overlay = markerMap.remove(tagId);
            if (overlay != null) {
                overlay.remove();
            }
        }
    }

    /**
     * Applies one parameter selected by its view type; nothing is applied while the map is
     * released.
     */
    @Override
    public void setupParamInfo(XLXMapViewParamModel viewParamInfo) {

        if (aMap == null) return;

        switch (viewParamInfo.getViewType()) {
            case XLXMapViewParamType.PageType_Int: {   // Set the track mode.
                trackMode = viewParamInfo.getOffset();
                break;
            }
            case XLXMapViewParamType.MapType_Int: {   // Map Type
                // An offset of 2 selects satellite and any other value selects normal; getMapInfo
                // then re-emits onMapInfo because the approval number depends on the map type.
                if (viewParamInfo.getOffset() != 2) {
                    aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                } else {
                    aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                }
                getMapInfo(null);
                break;
            }
            case XLXMapViewParamType.TrafficEnabled_Bool: {  // Real-time road conditions.
                boolean enabled = viewParamInfo.getEnabled();
                aMap.setTrafficEnabled(enabled);
                break;
            }
            case XLXMapViewParamType.ShowScaleControl_Bool: {  // The map scale control.
                aMap.getUiSettings().setScaleControlsEnabled(viewParamInfo.getEnabled());
                break;
            }
            case XLXMapViewParamType.ShowZoomControl_Bool: {  // The map zoom control.
                aMap.getUiSettings().setZoomControlsEnabled(viewParamInfo.getEnabled());
                break;
            }
            case XLXMapViewParamType.ScrollEnabled_Bool: {  // The map pan gesture.
                aMap.getUiSettings().setScrollGesturesEnabled(viewParamInfo.getEnabled());
                break;
            }
            case XLXMapViewParamType.ZoomEnabled_Bool: {  // The map zoom gesture.
                aMap.getUiSettings().setZoomGesturesEnabled(viewParamInfo.getEnabled());
                break;
            }
            case XLXMapViewParamType.Zoom_Double: {  // Set the map zoom level.
                aMap.animateCamera(CameraUpdateFactory.zoomTo(viewParamInfo.getZoom()));
                break;
            }
            case XLXMapViewParamType.Center_Dic: {  // Set the map center location.
                LatLng coord = XLXMapUtils.getLatLng(LatLng.class, viewParamInfo.getParams());
                // A centre of exactly (0, 0) leaves the camera where it is.
                if (coord.latitude == 0 && coord.longitude == 0) {
                    return;
                }
                aMap.moveCamera(CameraUpdateFactory.newLatLng(coord));
                break;
            }
            case XLXMapViewParamType.ShowUserLocation_Bool: {  // The location control.
                // Visibility is changed only on an existing marker; a marker created later reads
                // locationVisible when it is built.
                aMap.setMyLocationEnabled(false);
                locationVisible = viewParamInfo.getEnabled();
                if (locationMarker != null) {
                    locationMarker.setVisible(locationVisible);
                }
                break;
            }
            // Both parameter types feed the same location marker update.
            case XLXMapViewParamType.LocationData_Dic:
            case XLXMapViewParamType.MyLocationConfig_Dic: {
                updateLocationMarker(viewParamInfo.getParams());
                break;
            }
            case XLXMapViewParamType.CanClickMarker_Bool: {
                markerClickEnabled = viewParamInfo.getEnabled();
                break;
            }
            case XLXMapViewParamType.IsShowRegionMarker_Bool: {
                limitMarkers = viewParamInfo.getEnabled();
                break;
            }
        }
    }

    @Override
    public void onPlayFinished() {

        // Send node events to the JS layer.
        WritableMap event = Arguments.createMap();
        // Tells JS that playback has finished, using the same event name as the position reports.
        event.putString("event", "pause");
        emitMapEvent(event);
    }

    /**
     * Same payload as emitMapStatusChange, sent under onMapStatusChangeFinish; note the key here
     * is "mapid", while getMapInfo uses "mapId".
     */
    public void emitMapStatusChangeFinish(WritableMap map) {

        if (aMap == null) return;

        if (map == null) {
            map = Arguments.createMap();
        }
        map.putInt("mapid", getViewId());
        map.putDouble("rotate", aMap.getCameraPosition().bearing);
        map.putDouble("zoom", aMap.getCameraPosition().zoom);
        CameraPosition cameraPosition = aMap.getCameraPosition();
        WritableMap centerMap = XLXMapUtils.latLngToMap(cameraPosition.target);
        map.putMap("center", centerMap);
        emitEvent("onMapStatusChangeFinish", map);
    }

    @Override
    public void removeCircles(ReadableArray viewId) {

        // Remove the given circles.
        for (int i = 0; i < viewId.size(); i++) {
            int vId = viewId.getInt(i);
            Circle overlay = circleMap.remove(vId);
            if (overlay != null) {
                overlay.remove();
            }
        }
    }

    /**
     * Sizes the fence in pixels from the current scale and steps the zoom one level when it does
     * not fit; true means the camera moved or the state is unsettled, false means the fence has
     * settled or is missing.
     */
    @Override
    public boolean updateFence(ReadableMap readableMap) {

        if (fenceView == null) return false;

        // Set the geofence position (in pixels).
        if (fenceView.bounds == null && getWidth() > 0) {
            // The bounds are set once from the map's layout rectangle, and only after layout has
            // given the view a width.
            Rect rect = new Rect(getLeft(), getTop(), getRight(), getBottom());
            fenceView.bounds = rect;
        }

        // The attributes of the geofence may be changed.
        boolean hasChanged = fenceView.updateFromProps(readableMap);

        // The geofence radius calculation.
        if (aMap != null && aMap.getProjection() != null) {
            // The pixel radius is getRadius divided by the scale per pixel; a radius of 500 at a
            // scale of 2 per pixel gives 250.
            float radiusPx = fenceView.getRadius() / aMap.getScalePerPixel();
            // A negative or out-of-range result, including infinity when the scale is 0, keeps the
            // fence active and returns without drawing.
            if (radiusPx < 0 || radiusPx > 4294967295.0) {
                fenceView.active = true;
                return true;
            } else {
                // A changed radius invalidates the map view; an unchanged radius below one pixel
                // forces hasChanged so the zoom check below still runs.
                if (fenceView.getRadiusPx() != radiusPx) {
                    this.invalidate();
                } else if (radiusPx < 1) {
                    hasChanged = true;
                }

                fenceView.setRadiusPx(radiusPx);
                fenceView.invalidate();

                // Keep the geofence within the map visualization range.
                if (hasChanged || fenceView.active) {
                    int step = 0;
                    // On a 1080 px wide view, a radius above 540 px zooms out and one below 135 px
                    // zooms in, each only within the zoom limits; anything between settles the
                    // fence.
                    if (radiusPx > (getWidth() / 2) && aMap.getCameraPosition().zoom > aMap.getMinZoomLevel()) { // Zoom out.
                        step = -1;
                    } else if (radiusPx < (getWidth() / 8) && aMap.getCameraPosition().zoom < aMap.getMaxZoomLevel()) {  // Zoom in.
                        step = 1;
                    } else {
                        fenceView.active = false;
                    }
                    if (step != 0) {
                        this.invalidate();
                        // A state of 2 or more stops the fitting; a state of 1 without prop
                        // changes returns true without moving the camera.
                        int loopState = fenceView.classifyReading(step, radiusPx);
                        if (loopState >= 2) {
                            fenceView.active = false;
                            return false;
                        } else if (hasChanged == false && loopState == 1) {
                            return true;
                        }
                        // Moving by one level raises camera callbacks that call updateFence again,
                        // so the zoom converges one step at a time.
                        aMap.moveCamera(CameraUpdateFactory.zoomTo(aMap.getCameraPosition().zoom + step));
                        return true;
                    }
                }
            }
        } else {
            fenceView.active = true;
            return true;
        }

        return false;
    }

    /**
     * Draws the points as pooled markers, hiding surplus markers and placing only the points after
     * dotMarkerIndex.
     */
    public void updateDotMarkers(int objId, ReadableMap viewInfo, ArrayList<LatLng> coords) {

        // Check the validity of the point set.
        if (coords.size() <= 2) {
            // With zero points the set is invalid; with one or two points, validity depends on the
            // first point alone.
            boolean invalid = true;
            // The size test repeats the outer one; with zero points, invalid stays true and every
            // existing dot marker is removed.
            if (coords.size() <= 2 && coords.size() > 0) {
                LatLng coord = coords.get(0);
                invalid = XLXMapUtils.isInvalidLatLng(coord.latitude, coord.longitude);
            }
            // Clears the whole pool only when there is something to clear; otherwise an invalid
            // set continues below.
            if (invalid && dotMarkers.size() > 0) {
                for (int i = 0; i < dotMarkers.size(); i++) {
                    Marker marker = dotMarkers.get(i);
                    if (marker == null) continue;
                    marker.remove();
                }
                dotMarkers.clear();
                dotMarkerIndex = 0;
                return;
            }
        }

        // Hide the markers.
        int coordCount = coords.size();
        int dotMarkerCount = dotMarkers.size();
        // When the new list is shorter, markers from index coordCount onward are hidden,
        // stopping at the first marker already hidden, since hidden markers are expected to form a
        // contiguous tail.
        if (coordCount < dotMarkerCount) {
            // Example: with 5 pooled markers and 3 points, the markers at indexes 3 and 4 are
            // hidden.
            int startIndex = coordCount;
            if (startIndex < 0) startIndex = 0;
            for (int i = startIndex; i < dotMarkerCount; i++) {
                Marker marker = dotMarkers.get(i);
                if (marker == null) continue;
                if (marker.isVisible()) {
                    marker.setVisible(false);
                } else {
                    break;
                }
            }
        }

        // The marker icon.
        BitmapDescriptor bitmapDescriptor = null;
        // The dotIcon URI is loaded as a bitmap; when it yields nothing, the icon of the first
        // pooled marker is reused for new markers.
        if (viewInfo.hasKey("dotIcon")) {
            String value = viewInfo.getString("dotIcon");
            Bitmap icon = XLXMapUtils.loadBitmapFromUri(reactContext, value);
            if (icon != null) {
                bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(icon);
            }
        }
        if (bitmapDescriptor == null && dotMarkers.size() > 0) {
            Marker marker = dotMarkers.get(0);
            MarkerOptions options = marker.getOptions();
            bitmapDescriptor = options.getIcon();
        }

        // Check the validity of the point list.
        if (coordCount < dotMarkerCount && dotMarkers.get(coordCount - 1).isVisible()) {
            // When the list shrank and the marker at the last remaining index is still visible,
            // the earlier markers are kept where they are and only the index is moved.
            dotMarkerIndex = coordCount;
            return;
        }

        // Update the marker positions.
        for (int i = dotMarkerIndex; i < coordCount; i++) {

            // The loop starts at dotMarkerIndex; after a 10-point call, a 15-point call places
            // only indexes 10 to 14.
            LatLng coord = coords.get(i);

            Marker marker = null;
            // Pool slots are reused by index; points beyond the pool size get new markers appended
            // to it.
            if (i < dotMarkerCount) {
                marker = dotMarkers.get(i);
            }
            if (marker != null) {
                // A reused marker moves to the new point and is shown again.
                marker.setPosition(coord);
                marker.setVisible(true);
            } else {
                MarkerOptions markerOptions = new MarkerOptions().position(coord);
                if (bitmapDescriptor != null) {
                    markerOptions.icon(bitmapDescriptor);
                }
                Marker newMarker = aMap.addMarker(markerOptions);
                dotMarkers.add(newMarker);
            }
        }

        // Records how many points are placed, for the next call to continue from.
        dotMarkerIndex = coordCount;
    }

    @Override
    public void destroyMap() {

        releaseMap();
    }

    @Override
    public void removeFence() {

        if (fenceView == null) return;

        // Throws a ClassCastException or NullPointerException if the view has no ViewGroup parent
        // at this point.
        ViewGroup parent = (ViewGroup) getParent();
        parent.removeView(fenceView);
        fenceView = null;
    }

    public void emitMapStatusChange(WritableMap map) {

        if (aMap == null) return;

        if (map == null) {
            map = Arguments.createMap();
        }
        // mapid, rotate (the bearing), zoom and the camera centre are sent on every camera change.
        map.putInt("mapid", getViewId());
        map.putDouble("rotate", aMap.getCameraPosition().bearing);
        map.putDouble("zoom", aMap.getCameraPosition().zoom);
        CameraPosition cameraPosition = aMap.getCameraPosition();
        WritableMap centerMap = XLXMapUtils.latLngToMap(cameraPosition.target);
        map.putMap("center", centerMap);
        emitEvent("onMapStatusChange", map);
    }

    public void emitMapClickBlank(WritableMap map) {
        emitEvent("onMapClickBlank", map);
    }

    /**
     * Creates or updates the marker for a tag, attaches its MarkerInfo, applies the display
     * options and enforces the marker limit.
     */
    @Override
    public void updateMarker(String tagId, ReadableMap overlayInfo) {

        if (aMap == null) return;

        MarkerInfo markerInfo;
        Marker marker = markerMap.get(tagId);
        if (marker == null) {
            // A new marker takes its position, visibility and icon from the info built from the
            // props.
            markerInfo = new MarkerInfo(tagId, overlayInfo.toHashMap()).builder();
            MarkerOptions options = new MarkerOptions();
            options.position(markerInfo.position.latLng(LatLng.class));
            options.visible(markerInfo.isHidden == false);
            Bitmap iconBitmap = markerInfo.iconBitmapDescriptor(reactContext, markerView);
            if (iconBitmap != null) {
                options.icon(BitmapDescriptorFactory.fromBitmap(iconBitmap)); // Set the marker pattern.
            }
            marker = aMap.addMarker(options);
            markerMap.put(tagId, marker);
        } else {
            markerInfo = SerializableMap.fromObject(MarkerInfo.class, marker.getObject());
            // The result of builder, with the new props merged in, replaces the info held for this
            // marker.
            markerInfo = markerInfo.builder(overlayInfo.toHashMap());
            // Unlike the location marker, the position is set even when a coordinate is zero.
            marker.setPosition(markerInfo.position.latLng(LatLng.class)); // Set the marker position.
        }

        // Set the map orientation.
        markerInfo.mapRotation = aMap.getCameraPosition().bearing;

        // Attach the marker info.
        marker.setObject(markerInfo);

        applyMarkerOptions(marker);

        // Limit the number of markers.
        if (limitMarkers && markerMap.size() > 500) {
            // A marker flagged as current takes over currentMarker, and the old current marker's
            // flag is cleared.
            if (markerInfo.isCurrentMarker) {
                if (currentMarker != null) {
                    MarkerInfo oldInfo = SerializableMap.fromObject(MarkerInfo.class, currentMarker.getObject());
                    oldInfo.isCurrentMarker = false;
                }
                currentMarker = marker;
            }
            String currentTagId = null;
            if (currentMarker != null) {
                MarkerInfo info = SerializableMap.fromObject(MarkerInfo.class, currentMarker.getObject());
                currentTagId = info.tagId;
            }
            // The current marker's tag is passed so it is never the one removed.
            removeRandomMarker(currentTagId);
        }
    }

    public void applyMarkerOptions(Object object) {

        if (object == null) return;

        // The argument must be an AMap Marker; any other type fails this cast.
        Marker marker = (Marker) object;

        MarkerInfo markerInfo = SerializableMap.fromObject(MarkerInfo.class, marker.getObject());
        // Markers without a readable MarkerInfo are left as they are.
        if (markerInfo == null) return;

        // Set the anchor of the marker.
        marker.setAnchor(markerInfo.anchor.x, markerInfo.anchor.y);

        // Set the marker pattern.
        if (markerInfo.isDiffImage()) {
            // The icon is rebuilt only when isDiffImage reports a change, so unchanged updates
            // skip bitmap rendering.
            Bitmap iconBitmap = markerInfo.iconBitmapDescriptor(reactContext, markerView);
            if (iconBitmap != null) {
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(iconBitmap)); // Set the marker pattern.
            }
        }

        // Set the marker rotation angle.
        markerInfo.updateAngle(reactContext, markerView, marker);

        // Set the marker hidden state.
        marker.setVisible(!markerInfo.isHidden);
        
        // Set the z-index.
        int zIndex = markerInfo.zIndex;
        // A z-index of 0 or below leaves the marker's current z-index.
        if (zIndex > 0) {
            marker.setZIndex(zIndex);
        }
    }

}
