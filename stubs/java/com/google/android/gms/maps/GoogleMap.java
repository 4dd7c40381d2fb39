// Stand-in for Google Maps' GoogleMap: the camera (target, zoom, bearing) over the MapView, the
// zoom preferences it is clamped to, map type and switches, UiSettings, every overlay added, and
// the listeners (setters accept null). Camera updates apply at once; the camera listeners hear of
// them after the call returns, posted to the main looper (started, move, idle); one that comes
// while a drag moves the camera interrupts it (canceled first, then started with the new reason).
// Touches come from the MapView: a drag is started (reason 1, gesture) before the camera follows
// the finger, a tap hits the markers (highest zIndex first), else a place of the search data
// within 20 px, else the map.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchData;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PointOfInterest;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final int REASON_GESTURE = 1;
    private static final int REASON_DEVELOPER_ANIMATION = 3;
    private static final int POI_TAP_RADIUS_PX = 20;

    private final View view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Object> overlays = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private float minZoom = 2;
    private float maxZoom = 21;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean indoorEnabled = true;
    private boolean myLocationEnabled;
    private boolean trafficEnabled;
    private boolean destroyed;

    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnCameraMoveListener cameraMoveListener;
    private OnCameraMoveCanceledListener cameraMoveCanceledListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnPoiClickListener poiClickListener;

    private float downX;
    private float downY;
    private boolean dragging;
    private CameraPosition dragStart;

    GoogleMap(View view) {
        this.view = view;
    }

    public interface OnCameraMoveStartedListener {
        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraMoveCanceledListener {
        void onCameraMoveCanceled();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnPoiClickListener {
        void onPoiClick(PointOfInterest poi);
    }

    public void setMinZoomPreference(float zoom) {
        minZoom = zoom;
        camera = clamp(camera);
    }

    public void setMaxZoomPreference(float zoom) {
        maxZoom = zoom;
        camera = clamp(camera);
    }

    public float getMinZoomLevel() {
        return minZoom;
    }

    public float getMaxZoomLevel() {
        return maxZoom;
    }

    public void setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
    }

    /**
     * Only stores the flag and draws nothing; Google Maps throws a SecurityException here when no
     * location permission has been granted.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera.target, camera.zoom, view.getWidth(), view.getHeight());
    }

    /**
     * There is no main-thread check here; Google Maps throws an IllegalStateException when
     * GoogleMap methods are called off the main thread.
     */
    public void moveCamera(CameraUpdate update) {
        if (destroyed) {
            return;
        }
        boolean interrupted = dragging && dragStart != null && uiSettings.isScrollGesturesEnabled();
        dragStart = null; // the camera no longer follows the finger of a drag
        camera = clamp(update.apply(camera, view.getWidth(), view.getHeight()));
        main.post(() -> {
            if (interrupted && cameraMoveCanceledListener != null) {
                cameraMoveCanceledListener.onCameraMoveCanceled();
            }
            if (cameraMoveStartedListener != null) {
                cameraMoveStartedListener.onCameraMoveStarted(REASON_DEVELOPER_ANIMATION);
            }
            if (cameraMoveListener != null) {
                cameraMoveListener.onCameraMove();
            }
            if (cameraIdleListener != null) {
                cameraIdleListener.onCameraIdle();
            }
        });
    }

    public Circle addCircle(CircleOptions options) {
        return new Circle(options, overlays);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options, overlays);
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options, overlays);
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public void setOnCameraMoveCanceledListener(OnCameraMoveCanceledListener listener) {
        cameraMoveCanceledListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnPoiClickListener(OnPoiClickListener listener) {
        poiClickListener = listener;
    }

    /** From MapView.onDestroy: later camera updates and touches are ignored. */
    void destroy() {
        destroyed = true;
    }

    /** A touch on the MapView (touchSlop: the distance a finger may wander and still tap). */
    void onTouch(MotionEvent event, int touchSlop) {
        if (destroyed) {
            return;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (!dragging && dx * dx + dy * dy > touchSlop * touchSlop) {
                    dragging = true;
                    dragStart = camera;
                    // told at once, while the camera is still where the gesture starts
                    if (uiSettings.isScrollGesturesEnabled() && cameraMoveStartedListener != null) {
                        cameraMoveStartedListener.onCameraMoveStarted(REASON_GESTURE);
                    }
                }
                if (dragging && dragStart != null && uiSettings.isScrollGesturesEnabled()) {
                    Projection start = new Projection(dragStart.target, dragStart.zoom, view.getWidth(), view.getHeight());
                    Point centre = new Point(Math.round(view.getWidth() / 2f - dx), Math.round(view.getHeight() / 2f - dy));
                    camera = new CameraPosition(start.fromScreenLocation(centre), camera.zoom, camera.tilt, camera.bearing);
                    main.post(() -> {
                        if (cameraMoveListener != null) {
                            cameraMoveListener.onCameraMove();
                        }
                    });
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    tap(event.getX(), event.getY());
                }
                // fall through: the gesture ends
            case MotionEvent.ACTION_CANCEL:
                if (dragging && dragStart != null && uiSettings.isScrollGesturesEnabled()) {
                    main.post(() -> {
                        if (cameraIdleListener != null) {
                            cameraIdleListener.onCameraIdle();
                        }
                    });
                }
                dragging = false;
                break;
            // Second fingers (ACTION_POINTER_DOWN and the like) land here and are ignored, so
            // there is no pinch zoom, rotate or tilt, which Google Maps performs when UiSettings
            // allow them.
            default:
                break;
        }
    }

    private void tap(float x, float y) {
        Projection projection = getProjection();
        List<Marker> markers = new ArrayList<>();
        for (Object overlay : overlays) {
            if (overlay instanceof Marker) {
                markers.add((Marker) overlay);
            }
        }
        Collections.reverse(markers); // the last added is drawn on top
        markers.sort((a, b) -> Float.compare(b.getZIndex(), a.getZIndex()));
        for (Marker marker : markers) {
            if (marker.covers(projection, x, y)) {
                if (markerClickListener != null) {
                    // The returned boolean is ignored here. When the listener returns false, or
                    // there is no listener, Google Maps centres the camera on the marker and opens
                    // its info window.
                    markerClickListener.onMarkerClick(marker);
                }
                return;
            }
        }
        PointOfInterest poi = nearestPoi(projection, x, y);
        if (poi != null) {
            if (poiClickListener != null) {
                poiClickListener.onPoiClick(poi);
            }
            return;
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
    }

    /** The place of the search data (BD09, shown here in GCJ02) nearest to x,y within 20 px. */
    private PointOfInterest nearestPoi(Projection projection, float x, float y) {
        List<PoiInfo> places = SearchData.places();
        if (places == null) {
            return null;
        }
        PointOfInterest nearest = null;
        double best = POI_TAP_RADIUS_PX * POI_TAP_RADIUS_PX;
        for (int i = 0; i < places.size(); i++) {
            PoiInfo place = places.get(i);
            LatLng latLng = bd09ToGcj02(place.location.latitude, place.location.longitude);
            Point p = projection.toScreenLocation(latLng);
            double d = (p.x - x) * (p.x - x) + (p.y - y) * (p.y - y);
            if (d <= best) {
                best = d;
                nearest = new PointOfInterest(latLng, String.valueOf(i), place.name);
            }
        }
        return nearest;
    }

    /** The published BD09 to GCJ02 inverse; points outside China are left as they are. */
    private static LatLng bd09ToGcj02(double lat, double lng) {
        if (CoordinateConverter.outOfChina(lat, lng)) {
            return new LatLng(lat, lng);
        }
        double xPi = Math.PI * 3000.0 / 180.0;
        double x = lng - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
        return new LatLng(z * Math.sin(theta), z * Math.cos(theta));
    }

    private CameraPosition clamp(CameraPosition position) {
        float zoom = Math.max(minZoom, Math.min(maxZoom, position.zoom));
        return zoom == position.zoom ? position : new CameraPosition(position.target, zoom, position.tilt, position.bearing);
    }
}
