// Stand-in for the AMap SDK's AMap: the map of a TextureMapView. It keeps the camera (clamped to
// the min/max zoom), the map type and flags, UiSettings, every overlay added and the listeners.
// Camera updates apply at once; the camera listeners are told afterwards on the main looper
// (onCameraChange, then onCameraChangeFinish). Touches come from the view: every event goes to the
// touch listener, a drag past the touch slop moves the camera (scroll gestures on), a tap hits the
// visible markers (icon bounds around the anchor, highest z-index first), then a POI within 20 px
// (places of the search stand-in's data file, BD09 to GCJ02; only with touch POI on), else the map
// click listener gets the tapped point. Tile overlays: each 256 px tile covering the view at the
// integer zoom nearest the camera is asked of the UrlTileProvider at the first layout, when the
// overlay is added and after each camera change; nothing is fetched or drawn. A destroyed map
// ignores further calls.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Poi;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;
import com.amap.api.maps.model.UrlTileProvider;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchData;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private static final double EQUATOR_METERS = 40075016.686;
    private static final double X_PI = Math.PI * 3000.0 / 180.0;
    private static final float POI_TAP_RADIUS = 20f;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnPOIClickListener {
        void onPOIClick(Poi poi);
    }

    private final TextureMapView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();

    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f, 0, 0);
    private float minZoom = 3f;
    private float maxZoom = 20f;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled = false;
    private boolean buildingsShown = true;
    private boolean mapTextShown = true;
    private boolean touchPoiEnabled = true;
    private boolean myLocationEnabled = false;
    private boolean loaded = false;
    private boolean destroyed = false;

    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapTouchListener mapTouchListener;
    private OnMapLoadedListener mapLoadedListener;
    private OnMapClickListener mapClickListener;
    private OnPOIClickListener poiClickListener;

    // Touch tracking: where the finger went down and was last seen, and whether it dragged.
    private boolean tracking = false;
    private boolean dragging = false;
    private float downX, downY, lastX, lastY;

    AMap(TextureMapView view) {
        this.view = view;
    }

    // --- camera and projection ---

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        if (!destroyed && update != null) {
            applyCamera(update.target.apply(this));
        }
    }

    /**
     * No animation here: the camera jumps as with moveCamera, unlike AMap, which animates the
     * move.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    /** Metres per screen pixel at the equator at the current zoom. */
    public float getScalePerPixel() {
        return (float) (EQUATOR_METERS / Projection.worldSize(camera.zoom));
    }

    public void setMinZoomLevel(float zoom) {
        minZoom = zoom;
        camera = new CameraPosition(camera.target, clampZoom(camera.zoom), 0, 0);
    }

    public void setMaxZoomLevel(float zoom) {
        maxZoom = zoom;
        camera = new CameraPosition(camera.target, clampZoom(camera.zoom), 0, 0);
    }

    public float getMinZoomLevel() {
        return minZoom;
    }

    public float getMaxZoomLevel() {
        return maxZoom;
    }

    int viewWidth() {
        return view.getWidth();
    }

    int viewHeight() {
        return view.getHeight();
    }

    private float clampZoom(float zoom) {
        return Math.max(minZoom, Math.min(maxZoom, zoom));
    }

    private void applyCamera(CameraPosition next) {
        LatLng target = next.target != null ? next.target : camera.target;
        // Tilt and bearing are always reset to 0, so the camera here stays flat and north-up
        // whatever the update asks, unlike AMap.
        final CameraPosition position = new CameraPosition(target, clampZoom(next.zoom), 0, 0);
        camera = position;
        for (TileOverlay overlay : new ArrayList<>(tileOverlays)) {
            requestTiles(overlay);
        }
        // onCameraChange and onCameraChangeFinish come together once per camera step, so a drag
        // gives onCameraChangeFinish on every move, unlike AMap, which calls it once when the
        // movement ends.
        main.post(() -> {
            OnCameraChangeListener listener = cameraChangeListener;
            if (listener != null && !destroyed) {
                listener.onCameraChange(position);
                listener.onCameraChangeFinish(position);
            }
        });
    }

    // --- settings ---

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Map type, traffic, buildings and map text are only stored; nothing is drawn or loaded here,
     * unlike AMap.
     */
    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void showBuildings(boolean show) {
        buildingsShown = show;
    }

    public void showMapText(boolean show) {
        mapTextShown = show;
    }

    public void setTouchPoiEnable(boolean enabled) {
        touchPoiEnabled = enabled;
    }

    /**
     * Only a flag here: no location layer is shown and no location is fetched, unlike AMap.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * Both approval numbers are fixed texts here; AMap returns the numbers for the map it shows.
     */
    public String getSatelliteImageApprovalNumber() {
        return "AMap stand-in satellite image";
    }

    public String getMapContentApprovalNumber() {
        return "AMap stand-in map content";
    }

    // --- overlays ---

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, destroyed ? new ArrayList<>() : markers);
        if (!destroyed) {
            markers.add(marker);
        }
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, destroyed ? new ArrayList<>() : polylines);
        if (!destroyed) {
            polylines.add(polyline);
        }
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, destroyed ? new ArrayList<>() : circles);
        if (!destroyed) {
            circles.add(circle);
        }
        return circle;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options, destroyed ? new ArrayList<>() : tileOverlays);
        if (!destroyed) {
            tileOverlays.add(overlay);
            requestTiles(overlay);
        }
        return overlay;
    }

    /** Asks the overlay's URL provider for every tile that covers the view. */
    private void requestTiles(TileOverlay overlay) {
        if (!(overlay.getOptions().getTileProvider() instanceof UrlTileProvider) || !loaded) {
            return;
        }
        UrlTileProvider provider = (UrlTileProvider) overlay.getOptions().getTileProvider();
        int zoom = Math.round(camera.zoom);
        double scale = Math.pow(2, camera.zoom - zoom);
        double centreX = Projection.worldX(camera.target.longitude, zoom);
        double centreY = Projection.worldY(camera.target.latitude, zoom);
        double halfWidth = viewWidth() / 2.0 / scale;
        double halfHeight = viewHeight() / 2.0 / scale;
        int last = (1 << zoom) - 1;
        int x0 = Math.max(0, (int) Math.floor((centreX - halfWidth) / 256));
        int x1 = Math.min(last, (int) Math.ceil((centreX + halfWidth) / 256) - 1);
        int y0 = Math.max(0, (int) Math.floor((centreY - halfHeight) / 256));
        int y1 = Math.min(last, (int) Math.ceil((centreY + halfHeight) / 256) - 1);
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                provider.getTileUrl(x, y, zoom);
            }
        }
    }

    // --- listeners ---

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnPOIClickListener(OnPOIClickListener listener) {
        poiClickListener = listener;
    }

    // --- calls from the view ---

    /** The view got a size: the first non-zero one is the renderer's first frame. */
    void onViewSized() {
        if (loaded || destroyed || viewWidth() <= 0 || viewHeight() <= 0) {
            return;
        }
        loaded = true;
        for (TileOverlay overlay : new ArrayList<>(tileOverlays)) {
            requestTiles(overlay);
        }
        main.post(() -> {
            OnMapLoadedListener listener = mapLoadedListener;
            if (listener != null && !destroyed) {
                listener.onMapLoaded();
            }
        });
    }

    void destroy() {
        destroyed = true;
    }

    void onTouch(MotionEvent event) {
        if (destroyed) {
            return;
        }
        if (mapTouchListener != null) {
            mapTouchListener.onTouch(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = true;
                dragging = false;
                downX = lastX = x;
                downY = lastY = y;
                break;
            // Pinch zoom, rotation, tilt and double-tap gestures do nothing here, unlike AMap; a
            // second finger only stops the tap, and a drag follows the first pointer.
            case MotionEvent.ACTION_POINTER_DOWN:
                dragging = true; // a several-finger gesture is no tap
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (!tracking) {
                    break;
                }
                if (!dragging && Math.hypot(x - downX, y - downY) > ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
                    dragging = true;
                }
                if (dragging && (x != lastX || y != lastY)) {
                    if (uiSettings.isScrollGesturesEnabled()) {
                        // The point under the finger stays under it: the centre moves against the finger.
                        applyCamera(new CameraPosition(getProjection().fromScreenLocation(
                                viewWidth() / 2.0 - (x - lastX), viewHeight() / 2.0 - (y - lastY)), camera.zoom, 0, 0));
                    }
                    lastX = x;
                    lastY = y;
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    tracking = false;
                    if (!dragging) {
                        tap(x, y);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                break;
            default:
                break;
        }
    }

    private void tap(float x, float y) {
        Marker marker = markerAt(x, y);
        if (marker != null) {
            if (markerClickListener != null) {
                // The return value is ignored here, so no default marker handling follows, unlike
                // AMap, where false lets it run.
                markerClickListener.onMarkerClick(marker);
            }
            return;
        }
        Poi poi = touchPoiEnabled ? poiAt(x, y) : null;
        if (poi != null) {
            if (poiClickListener != null) {
                poiClickListener.onPOIClick(poi);
            }
            return;
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(getProjection().fromScreenLocation(x, y));
        }
    }

    /** The top visible marker whose icon covers (x, y): highest z-index first, then the latest added. */
    private Marker markerAt(float x, float y) {
        List<Marker> candidates = new ArrayList<>(markers);
        Collections.reverse(candidates);
        candidates.sort(Comparator.comparingDouble(m -> -m.getOptions().getZIndex()));
        Projection projection = getProjection();
        for (Marker marker : candidates) {
            MarkerOptions options = marker.getOptions();
            BitmapDescriptor icon = options.getIcon();
            Bitmap bitmap = icon != null ? icon.getBitmap() : null;
            // A marker without an icon bitmap can never be tapped here, whereas AMap gives it a
            // default icon.
            if (!options.isVisible() || options.getPosition() == null || bitmap == null) {
                continue;
            }
            Point point = projection.toScreenLocation(options.getPosition());
            float left = point.x - options.getAnchorU() * bitmap.getWidth();
            float top = point.y - options.getAnchorV() * bitmap.getHeight();
            if (x >= left && x < left + bitmap.getWidth() && y >= top && y < top + bitmap.getHeight()) {
                return marker;
            }
        }
        return null;
    }

    /** The nearest place of the search data within 20 px of (x, y), in GCJ02; its id is its index. */
    private Poi poiAt(float x, float y) {
        List<PoiInfo> places = SearchData.places();
        if (places == null) {
            return null;
        }
        Projection projection = getProjection();
        Poi nearest = null;
        double best = POI_TAP_RADIUS;
        for (int i = 0; i < places.size(); i++) {
            PoiInfo place = places.get(i);
            LatLng point = bd09ToGcj02(place.location.latitude, place.location.longitude);
            Point screen = projection.toScreenLocation(point);
            double distance = Math.hypot(screen.x - x, screen.y - y);
            if (distance <= best) {
                best = distance;
                nearest = new Poi(place.name, point, String.valueOf(i));
            }
        }
        return nearest;
    }

    /** BD09 to GCJ02 by the published inverse formula; points outside China stay as they are. */
    private static LatLng bd09ToGcj02(double lat, double lng) {
        if (CoordinateConverter.outOfChina(lat, lng)) {
            return new LatLng(lat, lng);
        }
        double x = lng - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new LatLng(z * Math.sin(theta), z * Math.cos(theta));
    }
}
