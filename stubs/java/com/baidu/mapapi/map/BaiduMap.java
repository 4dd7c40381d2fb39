// Stand-in for the Baidu Map SDK's BaiduMap (no tiles are drawn): keeps the camera (target, zoom
// clamped to the zoom limits, rotation), map type and switches, gesture settings, overlays and
// listeners. Camera updates apply at once; the status listener hears of them afterwards on the
// main looper, then the render callback as the moved map is drawn. Taps (from TextureMapView)
// hit-test the markers, then the places of the search data file (BD09) as base-map POIs, else
// report the tapped point. A destroyed map ignores calls.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchData;

import java.util.ArrayList;
import java.util.List;

/**
 * In this stub the map type and the traffic, heat-map and my-location switches are stored and
 * never read, so unlike the SDK they change nothing that is drawn or reported.
 */
public class BaiduMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMapRenderCallback {
        void onMapRenderFinished();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        void onMapPoiClick(MapPoi poi);
    }

    private static final int REASON_GESTURE = 1;
    private static final int REASON_DEVELOPER = 3;
    private static final int POI_TAP_PX = 20;

    private final TextureMapView view;
    private final UiSettings uiSettings = new UiSettings();
    final List<Overlay> overlays = new ArrayList<>();
    private LatLng target = new LatLng(39.915, 116.404);
    private float zoom = 12;
    private float rotate = 0;
    private float minZoom = 4;
    private float maxZoom = 21;
    private int mapType = 1;
    private boolean myLocationEnabled = false;
    private boolean trafficEnabled = false;
    private boolean heatMapEnabled = false;
    private boolean showMapPoi = true;
    private OnMarkerClickListener markerClickListener;
    private OnMapStatusChangeListener statusListener;
    private OnMapTouchListener touchListener;
    private OnMapRenderCallback renderCallback;
    private OnMapClickListener clickListener;
    boolean destroyed = false;

    BaiduMap(TextureMapView view) {
        this.view = view;
    }

    /** Null until the view has a size (nothing is rendered yet) and after destroy. */
    public Projection getProjection() {
        if (destroyed || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        return new Projection(target, zoom, view.getWidth(), view.getHeight());
    }

    /**
     * Always this fixed text in this stub, unlike the SDK, which returns the map's approval
     * number.
     */
    public String getMapApprovalNumber() {
        return "Baidu map stand-in, no approval number";
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        if (!destroyed) {
            overlay.map = this;
            overlays.add(overlay);
        }
        return overlay;
    }

    public MapStatus getMapStatus() {
        Projection projection = new Projection(target, zoom, view.getWidth(), view.getHeight());
        LatLngBounds bound = new LatLngBounds.Builder()
                .include(projection.fromScreen(0, view.getHeight()))
                .include(projection.fromScreen(view.getWidth(), 0)).build();
        return new MapStatus(rotate, target, zoom, bound);
    }

    public void setMapStatus(MapStatusUpdate update) {
        apply(update);
    }

    /**
     * No animation in this stub: the camera jumps at once and the status listener gets a single
     * start, change and finish set. The SDK moves the camera over time and reports a run of
     * onMapStatusChange calls while it animates.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        apply(update);
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        maxZoom = max;
        minZoom = min;
        zoom = clampZoom(zoom);
    }

    public float getMinZoomLevel() {
        return minZoom;
    }

    public float getMaxZoomLevel() {
        return maxZoom;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void setBaiduHeatMapEnabled(boolean enabled) {
        heatMapEnabled = enabled;
    }

    public void showMapPoi(boolean show) {
        showMapPoi = show;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    /** The SDK's own spelling. */
    public void setOnMapRenderCallbadk(OnMapRenderCallback callback) {
        renderCallback = callback;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    private float clampZoom(float value) {
        return Math.max(minZoom, Math.min(maxZoom, value));
    }

    private void apply(MapStatusUpdate update) {
        if (destroyed || update == null) {
            return;
        }
        if (update.status != null) {
            if (update.status.target != null) {
                target = update.status.target;
            }
            if (!Float.isNaN(update.status.zoom)) {
                zoom = clampZoom(update.status.zoom);
            }
            if (!Float.isNaN(update.status.rotate)) {
                rotate = update.status.rotate;
            }
        } else if (update.bounds != null) {
            fit(update.bounds, update.padding);
        } else {
            zoom = clampZoom(update.zoom);
        }
        notifyStatus(REASON_DEVELOPER);
    }

    /** Centres on the bounds, at the largest zoom that fits them inside the view less the padding. */
    private void fit(LatLngBounds bounds, int[] padding) {
        double x1 = Projection.worldX(bounds.southwest);
        double x2 = Projection.worldX(bounds.northeast);
        double y1 = Projection.worldY(bounds.northeast);
        double y2 = Projection.worldY(bounds.southwest);
        target = Projection.fromWorld((x1 + x2) / 2, (y1 + y2) / 2);
        double width = view.getWidth() - padding[0] - padding[2];
        double height = view.getHeight() - padding[1] - padding[3];
        if (width <= 0 || height <= 0) {
            return;
        }
        double fitX = x2 > x1 ? Math.log(width / (256 * (x2 - x1))) / Math.log(2) : Double.MAX_VALUE;
        double fitY = y2 > y1 ? Math.log(height / (256 * (y2 - y1))) / Math.log(2) : Double.MAX_VALUE;
        zoom = clampZoom((float) Math.min(fitX, fitY));
    }

    private void notifyStatus(int reason) {
        MapStatus status = getMapStatus();
        new Handler(Looper.getMainLooper()).post(() -> {
            OnMapStatusChangeListener listener = statusListener;
            if (!destroyed && listener != null) {
                listener.onMapStatusChangeStart(status);
                listener.onMapStatusChangeStart(status, reason);
                listener.onMapStatusChange(status);
                listener.onMapStatusChangeFinish(status);
            }
            // the changed camera is drawn: a rendered frame, once the view has a size
            OnMapRenderCallback callback = renderCallback;
            if (!destroyed && callback != null && view.getWidth() > 0 && view.getHeight() > 0) {
                callback.onMapRenderFinished();
            }
        });
    }

    /** Called by the view after its first layout with a size, as the renderer's first frame. */
    void rendered() {
        new Handler(Looper.getMainLooper()).post(() -> {
            OnMapRenderCallback callback = renderCallback;
            if (!destroyed && callback != null) {
                callback.onMapRenderFinished();
            }
        });
    }

    void touched(MotionEvent event) {
        if (!destroyed && touchListener != null) {
            touchListener.onTouch(event);
        }
    }

    /** A drag by (dx, dy) px moves the map with the finger. */
    void dragged(float dx, float dy) {
        if (destroyed || !uiSettings.scrollGestures) {
            return;
        }
        double scale = Projection.scale(zoom);
        target = Projection.fromWorld(Projection.worldX(target) - dx / scale,
                Projection.worldY(target) - dy / scale);
        notifyStatus(REASON_GESTURE);
    }

    void tapped(float x, float y) {
        Projection projection = getProjection();
        if (projection == null) {
            return;
        }
        Marker hit = null;
        for (Overlay overlay : overlays) {
            if (!(overlay instanceof Marker) || !overlay.visible) {
                continue;
            }
            Marker marker = (Marker) overlay;
            if (marker.icon == null || marker.icon.getBitmap() == null || marker.position == null) {
                continue;
            }
            Bitmap bitmap = marker.icon.getBitmap();
            Point at = projection.toScreenLocation(marker.position);
            float left = at.x - marker.anchorX * bitmap.getWidth();
            float top = at.y - marker.anchorY * bitmap.getHeight() - marker.yOffset;
            boolean inside = x >= left && x < left + bitmap.getWidth() && y >= top && y < top + bitmap.getHeight();
            // Later markers draw over earlier ones of the same z order.
            if (inside && (hit == null || marker.zIndex >= hit.zIndex)) {
                hit = marker;
            }
        }
        if (hit != null) {
            if (markerClickListener != null) {
                markerClickListener.onMarkerClick(hit);
            }
            return;
        }
        if (clickListener == null) {
            return;
        }
        MapPoi poi = showMapPoi ? poiAt(projection, x, y) : null;
        if (poi != null) {
            clickListener.onMapPoiClick(poi);
        } else {
            clickListener.onMapClick(projection.fromScreen(x, y));
        }
    }

    /** The nearest place of the search data within POI_TAP_PX of the tap; its uid is its index. */
    private MapPoi poiAt(Projection projection, float x, float y) {
        List<PoiInfo> places = SearchData.places();
        if (places == null) {
            return null;
        }
        MapPoi nearest = null;
        double best = POI_TAP_PX;
        for (int i = 0; i < places.size(); i++) {
            PoiInfo place = places.get(i);
            Point at = projection.toScreenLocation(place.location);
            double distance = Math.hypot(at.x - x, at.y - y);
            if (distance <= best) {
                best = distance;
                nearest = new MapPoi(place.name, place.location, String.valueOf(i));
            }
        }
        return nearest;
    }

    void destroy() {
        destroyed = true;
        overlays.clear();
    }
}
