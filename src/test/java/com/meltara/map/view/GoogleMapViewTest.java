/*
 * Drives the Google-provider map view (provider 1) through the React Native package under
 * Robolectric, as JS would: it creates "MapView" views through the bridge, sets props, dispatches
 * commands by name, and reads emitted events and the SDK map's overlay list. The helpers share the
 * activity, bridge and command map set up before each test. The map becomes ready only when the
 * main looper is idled, so create leaves it unset while ready, command and touch idle after each
 * step. The tests cover props and camera commands, overlays sent before ready, marker, polyline
 * and dot life cycles, tap routing, fence zooming, the 500-marker trim, and touch and status
 * events.
 */
package com.meltara.map.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.search.core.SearchData;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.meltara.map.XLXMapRegister;
import com.meltara.map.XLXMapViewPackage;
import com.meltara.map.model.MarkerInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** E2 and E3 on the Google provider (zoomLevel 1): "MapView" driven through XLXMapViewPackage as JS would. */
@RunWith(RobolectricTestRunner.class)
public class GoogleMapViewTest {
    // Paris: outside China, so the map shows a place of the (BD09) search data where the file puts it
    private static final double LAT = 48.8566;
    private static final double LNG = 2.3522;
    /**
     * W and H are the layout size in pixels, so the screen centre is (540, 960).
     */
    private static final int W = 1080;
    private static final int H = 1920;

    /**
     * The provider selected before the test, restored in tearDown because the register from
     * getInstance is shared across tests.
     */
    private int savedProvider;
    private Activity activity;
    private CatalystInstance bridge;
    /**
     * Maps command names to the ids that dispatchCommand takes, from the MapView manager.
     */
    private Map<String, Integer> commands;

    @Before
    public void setUp() {
        // Provider 1 is set before any view is created; create casts the result to
        // XLXGoogleMapView.
        savedProvider = XLXMapRegister.getInstance().getMapType();
        XLXMapRegister.getInstance().setMapType(1);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReactApplicationContext context = new ReactInstanceManager(RuntimeEnvironment.getApplication(),
                Collections.singletonList(new XLXMapViewPackage())).getCurrentReactContext();
        context.onHostResume(activity);
        bridge = context.getCatalystInstance();
        commands = bridge.getViewManager("MapView").getCommandsMap();
    }

    @After
    public void tearDown() {
        XLXMapRegister.getInstance().setMapType(savedProvider);
        // Clears the search-data file path that the tap test sets, so later tests do not see its
        // places.
        System.clearProperty(SearchData.PROPERTY);
    }

    /** A "MapView" in the activity, laid out at W x H; its map is not ready before idle(). */
    private XLXGoogleMapView create(String props) {
        // Measuring and laying out at exactly W x H gives the map a known size, so projections put
        // the camera target at (W/2, H/2).
        XLXGoogleMapView view = (XLXGoogleMapView) bridge.createView("MapView", props);
        activity.setContentView(view, new ViewGroup.LayoutParams(W, H));
        view.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, W, H);
        return view;
    }

    /**
     * create followed by one idle, after which the map exists and the props are applied.
     */
    private XLXGoogleMapView ready(String props) {
        XLXGoogleMapView view = create(props);
        idle();
        return view;
    }

    private static void idle() {
        // Runs every task queued on the main looper; map readiness, prop application and event
        // emission are checked only after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void command(View view, String name, String args) {
        // Idles after dispatching so the command's effects and events are visible to the next
        // assertion.
        bridge.dispatchCommand(view, commands.get(name), args);
        idle();
    }

    /**
     * Payloads of every event sent under this name so far; tests count them or compare sizes
     * before and after a step.
     */
    private List<ReadableMap> events(String name) {
        List<ReadableMap> payloads = new ArrayList<>();
        for (CatalystInstance.Event event : bridge.getEvents(name)) {
            payloads.add((ReadableMap) event.payload);
        }
        return payloads;
    }

    private ReadableMap last(String name) {
        List<ReadableMap> payloads = events(name);
        // Throws IndexOutOfBoundsException when no such event has been sent.
        return payloads.get(payloads.size() - 1);
    }

    /** The overlays of one kind that the SDK map holds (drawn), in the order added. */
    private static <T> List<T> onMap(XLXGoogleMapView view, Class<T> kind) throws Exception {
        // Reflection reads GoogleMap's private overlays list; the delete checks rely on removed
        // overlays leaving it.
        Field field = GoogleMap.class.getDeclaredField("overlays");
        field.setAccessible(true);
        List<T> found = new ArrayList<>();
        for (Object overlay : (List<?>) field.get(view.googleMap)) {
            if (kind.isInstance(overlay)) {
                found.add(kind.cast(overlay));
            }
        }
        return found;
    }

    private static Marker marker(XLXGoogleMapView view, String id) throws Exception {
        for (Marker marker : onMap(view, Marker.class)) {
            // Markers are matched by the tagId of a MarkerInfo tag; markers without one are
            // skipped, and null comes back when none matches.
            if (marker.getTag() instanceof MarkerInfo && id.equals(((MarkerInfo) marker.getTag()).tagId)) {
                return marker;
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0; the event is recycled after
        // dispatch, then the looper is idled so listeners run.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    private static void tap(View view, Point at) {
        // A down then an up at the same pixel, each followed by an idle, which the map takes as a
        // tap.
        touch(view, MotionEvent.ACTION_DOWN, at.x, at.y);
        touch(view, MotionEvent.ACTION_UP, at.x, at.y);
    }

    private static Point screen(XLXGoogleMapView view, double lat, double lng) {
        return view.googleMap.getProjection().toScreenLocation(new LatLng(lat, lng));
    }

    private static String point(double lat, double lng) {
        return "{\"latitude\":" + lat + ",\"longitude\":" + lng + "}";
    }

    private static void assertLatLng(double lat, double lng, ReadableMap actual, double delta) {
        assertEquals(lat, actual.getDouble("latitude"), delta);
        assertEquals(lng, actual.getDouble("longitude"), delta);
    }

    /** Pixels of a north-south distance at the camera's latitude and zoom (Web Mercator, 256 px tiles). */
    private static double metresToPx(XLXGoogleMapView view, double metres) {
        double zoom = view.googleMap.getCameraPosition().zoom;
        double lat = Math.toRadians(view.googleMap.getCameraPosition().target.latitude);
        // metres/R is radians of arc; times the world width 256*2^zoom over 2π gives equator
        // pixels; dividing by cos(lat) adds the Mercator stretch. For 1000 m at zoom 14 and
        // latitude 48.8566: 1.5696e-4 * 4194304 / 2π ≈ 104.8, and 104.8 / 0.658 ≈ 159 px.
        return metres / 6371009 * 256 * Math.pow(2, zoom) / (2 * Math.PI * Math.cos(lat));
    }

    @Test
    public void propsCommandsAndMapEvents() throws Exception {
        // mapType 2 is expected to give HYBRID and pageType 1 pathMode 1; the location marker sits
        // at myLocationConfig's point, not locationData's, and the SDK's own my-location layer
        // stays off.
        XLXGoogleMapView view = create("{\"pageType\":1,\"mapType\":2,\"trafficEnabled\":true,\"showScaleControl\":true,"
                + "\"showZoomControl\":false,\"heatMapEnabled\":true,\"zoomEnabled\":false,\"scrollEnabled\":false,"
                + "\"zoom\":12,\"showMapPoi\":true,\"center\":" + point(LAT, LNG) + ",\"showUserLocation\":true,"
                + "\"locationData\":" + point(LAT + 0.01, LNG) + ",\"myLocationConfig\":" + point(LAT + 0.02, LNG)
                + ",\"canClickMarker\":true,\"isShowRegionMarker\":true}");
        // Props are held back until the map is ready; googleMap stays null until the idle.
        assertNull("props wait for the map", view.googleMap);
        idle();
        assertEquals(1, events("onMapReady").size());
        GoogleMap map = view.googleMap;
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        assertTrue(map.isTrafficEnabled());
        assertFalse(map.isMyLocationEnabled());
        assertFalse(map.getUiSettings().isMyLocationButtonEnabled());
        assertFalse(map.getUiSettings().isZoomControlsEnabled());
        assertFalse(map.getUiSettings().isZoomGesturesEnabled());
        assertFalse(map.getUiSettings().isScrollGesturesEnabled());
        assertEquals(12, map.getCameraPosition().zoom, 0);
        assertEquals(LAT, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(LNG, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(1, view.pathMode);
        // The user location is drawn as a marker tagged locationMarker.
        Marker location = marker(view, "locationMarker");
        assertTrue(location.isVisible());
        assertEquals(LAT + 0.02, location.getPosition().latitude, 1e-9);
        // Turning showUserLocation off hides the same marker object held in location.
        bridge.updateView(view, "{\"showUserLocation\":false,\"mapType\":1}");
        idle();
        assertFalse(location.isVisible());
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        bridge.updateView(view, "{\"locationData\":" + point(LAT + 0.03, LNG) + "}"); // a fix while off stays hidden
        idle();
        assertFalse(location.isVisible());

        // 1 center, 2 zoom: the camera moves and the status events report where it stopped
        command(view, "center", "[" + point(LAT + 1, LNG + 1) + "]");
        command(view, "zoom", "[15]");
        assertEquals(LAT + 1, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(15, map.getCameraPosition().zoom, 0);
        ReadableMap finish = last("onMapStatusChangeFinish");
        // Status events carry the view's hashCode under the lowercase key mapid.
        assertEquals(view.hashCode(), finish.getInt("mapid"));
        assertEquals(15, finish.getDouble("zoom"), 0);
        assertEquals(0, finish.getDouble("rotate"), 0);
        assertLatLng(LAT + 1, LNG + 1, finish.getMap("center"), 1e-9);
        assertLatLng(LAT + 1, LNG + 1, last("onMapStatusChange").getMap("center"), 1e-9);

        // 3 requestMapInfo: the mapId under which MapTool finds the view
        command(view, "requestMapInfo", "[]");
        int mapId = last("onMapInfo").getInt("mapId");
        assertEquals(view.hashCode(), mapId);
        // MapTool finds the view by mapId and projects the point; since it is the camera target it
        // lands at (540, 960), returned after true as the first callback's arguments.
        CatalystInstance.Reply reply = bridge.callMethod("MapTool", "getLatLng2Screen",
                "[" + mapId + ",{\"position\":" + point(LAT + 1, LNG + 1) + "}]");
        idle();
        assertEquals(Arrays.asList(true, W / 2, H / 2), Arrays.asList(reply.callbacks.get(0)));

        // 5 mapPause hides the map, 4 mapResume shows it again
        command(view, "mapPause", "[]");
        assertEquals(View.INVISIBLE, view.getVisibility());
        command(view, "mapResume", "[]");
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void overlaysAndCirclesSentBeforeReadyAreDrawnOnReady() throws Exception {
        // Commands are dispatched with no idle, so the map is still unset when they arrive; they
        // must be queued and applied once it is ready.
        XLXGoogleMapView view = create("{\"center\":" + point(LAT, LNG) + ",\"zoom\":14}");
        bridge.dispatchCommand(view, commands.get("addMarker"), "[\"m1\",{\"position\":" + point(LAT, LNG) + "}]");
        bridge.dispatchCommand(view, commands.get("addPolyline"), "[1,{\"points\":[" + point(LAT, LNG) + ","
                + point(LAT + 0.01, LNG) + "]}]");
        bridge.dispatchCommand(view, commands.get("addCircle"), "[2,{\"position\":" + point(LAT, LNG)
                + ",\"radius\":300,\"strokeWidth\":2,\"strokeColor\":\"#FF0000\",\"fillColor\":\"#8000FF00\"}]");
        assertNull(view.googleMap);
        idle();
        assertNotNull(marker(view, "m1"));
        assertEquals(2, onMap(view, Polyline.class).get(0).getPoints().size());
        List<Circle> circles = onMap(view, Circle.class);
        assertEquals(1, circles.size());
        Circle circle = circles.get(0);
        assertEquals(2, circle.getTag());
        assertEquals(LAT, circle.getCenter().latitude, 1e-9);
        assertEquals(300, circle.getRadius(), 0);
        // strokeWidth 2 is multiplied by scaledDensity, the same rule as for polyline widths.
        assertEquals(2 * activity.getResources().getDisplayMetrics().scaledDensity, circle.getStrokeWidth(), 1e-4);
        assertEquals(Color.RED, circle.getStrokeColor());
        // "#8000FF00" is read as ARGB: green at half alpha.
        assertEquals(0x8000FF00, circle.getFillColor());

        // 13 setCircle shapes the same circle, 14 delCircle takes it off the map
        command(view, "setCircle", "[2,{\"position\":" + point(LAT + 0.1, LNG) + ",\"radius\":500}]");
        // setCircle reshapes the same Circle object and keeps fields it does not send, such as
        // strokeColor.
        assertSame(circle, onMap(view, Circle.class).get(0));
        assertEquals(LAT + 0.1, circle.getCenter().latitude, 1e-9);
        assertEquals(500, circle.getRadius(), 0);
        assertEquals(Color.RED, circle.getStrokeColor());
        // Delete commands take one argument, an array of ids.
        command(view, "delCircle", "[[2]]");
        assertTrue(onMap(view, Circle.class).isEmpty());
    }

    @Test
    public void markersPolylinesAndDotsAddUpdateRemove() throws Exception {
        XLXGoogleMapView view = ready("{\"center\":" + point(LAT, LNG) + ",\"zoom\":14}");
        // 6 addMarker, 7 setMarker (the same marker moved and hidden), 8 delMarker
        command(view, "addMarker", "[\"m1\",{\"position\":" + point(LAT, LNG) + ",\"icon\":\"Icon_blue_passenger\","
                + "\"rotate\":30,\"zIndex\":3,\"anchor\":{\"x\":0.5,\"y\":1}}]");
        // zIndex and rotate reach the SDK marker; anchor (0.5, 1) puts the icon above its point,
        // which the tap test relies on.
        Marker m1 = marker(view, "m1");
        assertTrue(m1.isVisible());
        assertEquals(3, m1.getZIndex(), 0);
        assertEquals(30, m1.getRotation(), 0);
        // setMarker keeps the same object, moving it 0.001 degrees north and hiding it through
        // isHidden.
        command(view, "setMarker", "[\"m1\",{\"position\":" + point(LAT + 0.001, LNG) + ",\"isHidden\":true}]");
        assertSame(m1, marker(view, "m1"));
        assertEquals(LAT + 0.001, m1.getPosition().latitude, 1e-9);
        assertFalse(m1.isVisible());
        command(view, "delMarker", "[[\"m1\"]]");
        assertNull(marker(view, "m1"));

        // 9 addPolyline ((0,0) points dropped), 10 setPolyline with isShowAll fits the camera, 11 delPolyline
        command(view, "addPolyline", "[1,{\"points\":[" + point(LAT, LNG) + "," + point(0, 0) + ","
                + point(LAT + 0.01, LNG) + "],\"strokeWidth\":4,\"strokeColor\":\"#00FF00\"}]");
        // Of the three points the (0, 0) one is dropped, leaving two; strokeWidth 4 is multiplied
        // by scaledDensity.
        Polyline line = onMap(view, Polyline.class).get(0);
        assertEquals(2, line.getPoints().size());
        assertEquals(Color.GREEN, line.getColor());
        assertEquals(4 * activity.getResources().getDisplayMetrics().scaledDensity, line.getWidth(), 1e-4);
        command(view, "setPolyline", "[1,{\"points\":[" + point(LAT, LNG) + "," + point(LAT + 0.5, LNG + 0.5) + ","
                + point(LAT - 0.5, LNG + 1) + "],\"isShowAll\":true}]");
        assertSame(line, onMap(view, Polyline.class).get(0));
        assertEquals(3, line.getPoints().size());
        // The loop ends as soon as the zoom leaves 14, or after 200 polls of 10 ms, about 2 s.
        for (int i = 0; i < 200 && view.googleMap.getCameraPosition().zoom == 14; i++) {
            Thread.sleep(10); // the bounds are worked out off the main thread
            idle();
        }
        // Every point, including those 0.5 degrees away, must project inside the W x H view.
        for (LatLng p : line.getPoints()) {
            Point at = view.googleMap.getProjection().toScreenLocation(p);
            assertTrue(at.toString(), at.x >= 0 && at.x <= W && at.y >= 0 && at.y <= H);
        }
        command(view, "delPolyline", "[[1]]");
        assertTrue(onMap(view, Polyline.class).isEmpty());

        // drawType 1: a dot marker per point, no line; an invalid first point clears them
        command(view, "addPolyline", "[2,{\"drawType\":1,\"points\":[" + point(LAT, LNG) + "," + point(LAT + 0.01, LNG)
                + "," + point(LAT + 0.02, LNG) + "]}]");
        // drawType 1 draws one dot marker per point and no line, so three markers.
        assertEquals(3, onMap(view, Marker.class).size());
        assertTrue(onMap(view, Polyline.class).isEmpty());
        // fewer points hide only the dots past them
        command(view, "setPolyline", "[2,{\"drawType\":1,\"points\":[" + point(LAT, LNG) + "," + point(LAT + 0.01, LNG) + "]}]");
        // With two points the third dot is hidden, not removed: three markers remain and two are
        // visible.
        int shown = 0;
        for (Marker dot : onMap(view, Marker.class)) {
            shown += dot.isVisible() ? 1 : 0;
        }
        assertEquals(2, shown);
        command(view, "setPolyline", "[2,{\"drawType\":1,\"points\":[" + point(LAT, LNG) + "," + point(LAT + 0.01, LNG)
                + "," + point(LAT, LNG + 0.01) + "]}]");
        // Still the third marker in the map's list, so the dot is reused rather than added again.
        Marker third = onMap(view, Marker.class).get(2);
        assertTrue(third.isVisible());
        assertEquals(LNG + 0.01, third.getPosition().longitude, 1e-9);  // a hidden dot comes back at its new point
        command(view, "setPolyline", "[2,{\"drawType\":1,\"points\":[" + point(0, 0) + "]}]");
        assertTrue(onMap(view, Marker.class).isEmpty());
    }

    @Test
    public void tapsReportMarkersDotsPoisAndBlankMap() throws Exception {
        // A temp places file whose only place sits at the view centre; the SearchData property
        // points the POI lookup at it, and tearDown clears it.
        File data = File.createTempFile("places", ".json");
        data.deleteOnExit();
        Files.write(data.toPath(), ("{\"places\":[{\"name\":\"Louvre\",\"address\":\"Rue de Rivoli\",\"tag\":\"museum\","
                + "\"latitude\":" + LAT + ",\"longitude\":" + LNG + "}]}").getBytes(StandardCharsets.UTF_8));
        System.setProperty(SearchData.PROPERTY, data.getPath());
        // Zoom 16 gives roughly 0.64 px per metre here, so the 0.002 degree offsets are about 140
        // px apart on screen.
        XLXGoogleMapView view = ready("{\"center\":" + point(LAT, LNG) + ",\"zoom\":16,\"canClickMarker\":true,"
                + "\"showUserLocation\":true,\"locationData\":" + point(LAT - 0.002, LNG) + "}");
        command(view, "addMarker", "[\"m1\",{\"position\":" + point(LAT + 0.002, LNG) + ",\"icon\":\"Icon_blue_passenger\"}]");
        command(view, "addPolyline", "[5,{\"drawType\":1,\"dotIcon\":\"Icon_blue_passenger\",\"points\":[" + point(LAT, LNG + 0.003) + ","
                + point(LAT, LNG + 0.004) + "," + point(LAT, LNG + 0.005) + "]}]");

        // Tapping m1's own point reports its id.
        tap(view, screen(view, LAT + 0.002, LNG));
        assertEquals("m1", last("onClickMarker").getString("markerId"));
        Point dot = screen(view, LAT, LNG + 0.004);
        tap(view, new Point(dot.x, dot.y - 10)); // the icon stands above its point (anchor 0.5, 1)
        // A dot tap counts as a marker click but carries an empty markerId.
        assertEquals("", last("onClickMarker").getString("markerId"));
        tap(view, screen(view, LAT - 0.002, LNG)); // the location marker reports nothing
        assertEquals(2, events("onClickMarker").size());
        bridge.updateView(view, "{\"canClickMarker\":false}");
        tap(view, new Point(dot.x, dot.y - 10));
        assertEquals(2, events("onClickMarker").size());
        // Neither the marker taps nor the disabled dot tap produced a blank-click event.
        assertTrue(events("onMapClickBlank").isEmpty());

        tap(view, new Point(W / 2 + 5, H / 2 + 5)); // the place in the search data, within 20 px
        // The POI event carries the place's stored position rather than the tapped one, and
        // placeID "0" for the file's only place.
        ReadableMap poi = last("onMapClickPOI");
        assertLatLng(LAT, LNG, poi, 1e-9);
        assertEquals("Louvre", poi.getString("name"));
        assertEquals("0", poi.getString("placeID"));

        // (100, 200) is far from every marker, dot and place, so it is blank; the reported lat/lng
        // must project back exactly onto that pixel, and no second POI event is sent.
        tap(view, new Point(100, 200));
        ReadableMap blank = last("onMapClickBlank");
        assertEquals(new Point(100, 200), screen(view, blank.getDouble("latitude"), blank.getDouble("longitude")));
        assertEquals(1, events("onMapClickPOI").size());
    }

    /**
     * The first XLXFenceView child of the map view, or null once delFence has run.
     */
    private static XLXFenceView fence(ViewGroup view) {
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof XLXFenceView) {
                return (XLXFenceView) view.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void fenceZoomStepsFitItsRadius() throws Exception {
        XLXGoogleMapView view = ready("{\"center\":" + point(LAT, LNG) + ",\"zoom\":10}");
        // 15 addFence: the zoom steps in, one level at a time, until the ring is W/8..W/2 px
        command(view, "addFence", "[{\"radius\":1000,\"strokeWidth\":2,\"strokeColor\":\"#FF0000\",\"unit\":\"m\"}]");
        XLXFenceView fence = fence(view);
        assertEquals(1000, fence.getRadius());
        // At 1000 m the ring is about 10 px at zoom 10 and doubles each level: about 20, 40, 80,
        // then 159 px at 14, the first level above W/8 = 135.
        assertEquals(14, view.googleMap.getCameraPosition().zoom, 0);
        assertEquals(metresToPx(view, 1000), fence.getRadiusPx(), 1);
        // Above W/8 here while half of it, the size one level out, is below W/8, so 14 is the
        // lowest level that fits.
        assertTrue(fence.getRadiusPx() > W / 8 && fence.getRadiusPx() / 2 < W / 8);

        // 16 updateFence: a larger radius that no longer fits steps out one level
        command(view, "updateFence", "[{\"radius\":4000}]");
        // 4000 m is about 637 px at zoom 14, over W/2 = 540; one level out gives about 318 px,
        // which fits.
        assertEquals(13, view.googleMap.getCameraPosition().zoom, 0);
        assertEquals(metresToPx(view, 4000), fence.getRadiusPx(), 1);
        // The same radius with only a new colour still fits, so the zoom stays at 13.
        command(view, "updateFence", "[{\"radius\":4000,\"strokeColor\":\"#0000FF\"}]");
        assertEquals(13, view.googleMap.getCameraPosition().zoom, 0);

        // 17 delFence
        command(view, "delFence", "[]");
        assertNull(fence(view));
    }

    @Test
    public void regionMarkersAreTrimmedAbove500KeepingTheCurrentOne() throws Exception {
        XLXGoogleMapView view = ready("{\"center\":" + point(LAT, LNG) + ",\"zoom\":10,\"isShowRegionMarker\":true}");
        // 500 markers in 1e-4 degree steps north, each its own command and idle.
        for (int i = 0; i < 500; i++) {
            command(view, "addMarker", "[\"m" + i + "\",{\"position\":" + point(LAT + i * 1e-4, LNG) + "}]");
        }
        assertEquals(500, onMap(view, Marker.class).size());
        // isCurrentMarker marks the one marker that the trim must keep.
        command(view, "addMarker", "[\"cur\",{\"position\":" + point(LAT, LNG) + ",\"isCurrentMarker\":true}]");
        // Each further add leaves the count at exactly 500, so one older marker goes per add while
        // the current one survives every time.
        for (int i = 0; i < 20; i++) {
            command(view, "addMarker", "[\"n" + i + "\",{\"position\":" + point(LAT - i * 1e-4, LNG) + "}]");
            assertEquals(500, onMap(view, Marker.class).size());
            assertNotNull(marker(view, "cur"));
        }
        // With isShowRegionMarker off no trimming happens, and the count reaches 501.
        bridge.updateView(view, "{\"isShowRegionMarker\":false}");
        idle();
        command(view, "addMarker", "[\"extra\",{\"position\":" + point(LAT, LNG) + "}]");
        assertEquals(501, onMap(view, Marker.class).size());
    }

    /**
     * Action codes of the onMapTouch events from index from onward, so earlier touches are left
     * out.
     */
    private List<Integer> touchActions(int from) {
        List<Integer> actions = new ArrayList<>();
        List<ReadableMap> touches = events("onMapTouch");
        for (ReadableMap touch : touches.subList(from, touches.size())) {
            actions.add(touch.getInt("action"));
        }
        return actions;
    }

    @Test
    public void dragsAndInterruptedMovesEmitTouchAndStatusEvents() throws Exception {
        XLXGoogleMapView view = ready("{\"center\":" + point(LAT, LNG) + ",\"zoom\":15}");
        // Counts taken before the gesture, so only this drag's events are inspected.
        int from = events("onMapTouch").size();
        int finishes = events("onMapStatusChangeFinish").size();
        touch(view, MotionEvent.ACTION_DOWN, W / 2, H / 2);
        touch(view, MotionEvent.ACTION_MOVE, W / 2 + 100, H / 2 + 50);
        // Down gives action 0 and move gives 2, MotionEvent's own codes; up is 1 and cancel 3
        // below.
        assertEquals(Arrays.asList(0, 2), touchActions(from));
        ReadableMap started = events("onMapTouch").get(from);
        // x and y are offsets from the drag's start, so the down event has 0 and its position is
        // the camera target.
        assertEquals(0, started.getDouble("x"), 0);
        assertLatLng(LAT, LNG, started.getMap("position"), 1e-9);
        // The drag has moved the camera; the move event and onMapStatusChange both report this new
        // target.
        LatLng target = view.googleMap.getCameraPosition().target;
        ReadableMap moved = last("onMapTouch");
        assertEquals(100, moved.getDouble("x"), 1);
        assertEquals(50, moved.getDouble("y"), 1);
        assertLatLng(target.latitude, target.longitude, moved.getMap("position"), 1e-9);
        assertLatLng(target.latitude, target.longitude, last("onMapStatusChange").getMap("center"), 1e-9);
        touch(view, MotionEvent.ACTION_UP, W / 2 + 100, H / 2 + 50);
        // Up ends the drag with action 1 and one more onMapStatusChangeFinish at the dragged-to
        // target.
        ReadableMap idle = last("onMapTouch");
        assertEquals(1, idle.getInt("action"));
        assertEquals(100, idle.getDouble("x"), 1);
        assertEquals(finishes + 1, events("onMapStatusChangeFinish").size());
        assertLatLng(target.latitude, target.longitude, last("onMapStatusChangeFinish").getMap("center"), 1e-9);

        // a center command during a drag cancels it (3, offset from the drag's start), then starts anew (0)
        touch(view, MotionEvent.ACTION_DOWN, W / 2, H / 2);
        touch(view, MotionEvent.ACTION_MOVE, W / 2 + 100, H / 2 + 50);
        // A point 160 px right of and 30 px above the centre, taken while the drag holds the
        // camera at its moved position.
        LatLng to = view.googleMap.getProjection().fromScreenLocation(new Point(W / 2 + 160, H / 2 - 30));
        from = events("onMapTouch").size();
        command(view, "center", "[" + point(to.latitude, to.longitude) + "]");
        touch(view, MotionEvent.ACTION_UP, W / 2 + 100, H / 2 + 50);
        // Only two events follow the center command; the up after the restart adds no action 1.
        assertEquals(Arrays.asList(3, 0), touchActions(from));
        ReadableMap canceled = events("onMapTouch").get(from);
        // x = 100 - 160 = -60 and y = 50 + 30 = 80: the drag's offset plus the shift that brings
        // the point at (+160, -30) to the centre.
        assertEquals(-60, canceled.getDouble("x"), 1);
        assertEquals(80, canceled.getDouble("y"), 1);
        assertLatLng(to.latitude, to.longitude, canceled.getMap("position"), 1e-9);
    }
}
