/*
 * Robolectric tests that drive an AMap-based map view the way JS would, through the React bridge
 * built from XLXMapViewPackage. Each concrete subclass returns a provider number; setUp writes it
 * into the shared XLXMapRegister singleton, starts the SDKs and a resumed React context, and
 * tearDown puts the old provider back. A test builds the view from a JSON props string, lays it
 * out at a fixed W by H, then sends commands by name, reads the events the bridge recorded for the
 * view, and reads the map's overlay lists by reflection. The main looper is idled after every
 * step, so posted work has run before each assert.
 */
package com.meltara.map.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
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
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * E2 and E3 on the two AMap-based views, Gaode (provider 2) and CNG (provider 3): each has its own
 * copy of the code, so both subclasses run every test here, driven through XLXMapViewPackage and the
 * React Native stand-in as JS would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AMapViewTestBase {
    /**
     * Default camera centre for most tests; pos() turns it into the JSON position the props and
     * commands expect.
     */
    static final double LAT = 22.5431, LNG = 114.0579;
    /**
     * Fixed layout size in pixels; pixel checks are made against it, e.g. a fitted fence radius
     * must lie between W / 8 = 135 and W / 2 = 540.
     */
    static final int W = 1080, H = 1920;

    /**
     * Robolectric's application, used for SDK init, display metrics and the React instance.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Bridge that creates and updates views, dispatches commands and records emitted events; set
     * fresh in each setUp.
     */
    CatalystInstance bridge;
    /**
     * Command name to integer id, as the MapView manager reports it; cmd() looks names up here.
     */
    Map<String, Integer> commands;
    FrameLayout root;
    ViewGroup view;
    AMap map;
    /**
     * Provider the singleton held before setUp, so tearDown can restore it and no later test sees
     * this subclass's choice.
     */
    private int oldProvider;

    /**
     * Provider number written to the register before any SDK or view is created.
     */
    abstract int provider();

    @Before
    public void setUp() {
        // The register is a process-wide singleton, hence the save and restore around each test.
        XLXMapRegister register = XLXMapRegister.getInstance();
        oldProvider = register.getMapType();
        // Set before initAllSdks and before the React context is built, so both run with this
        // subclass's provider.
        register.setMapType(provider());
        register.initAllSdks(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The package list holds only XLXMapViewPackage, so "MapView" below resolves to its view
        // manager.
        ReactApplicationContext context = new ReactInstanceManager(app, Arrays.asList(new XLXMapViewPackage())).getCurrentReactContext();
        // Resumes the host with a real activity so views see a resumed host.
        context.onHostResume(activity);
        bridge = context.getCatalystInstance();
        commands = bridge.getViewManager("MapView").getCommandsMap();
        // Root for the test's views; the fence test also finds the fence view among its children.
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    @After
    public void tearDown() {
        // Undoes the provider switch from setUp.
        XLXMapRegister.getInstance().setMapType(oldProvider);
        XLXMapRegister.getInstance().apiKey = null;                   // no CNG tile server
        XLXMapRegister.getInstance().mapKey = null;
        // Drops the place-data path set by the POI tap test so its temp file is not read later.
        System.clearProperty("com.baidu.mapapi.search.data");
    }

    // --- harness: the view as React Native shows it, commands, events, the AMap state ---

    void create(String props) {
        // Creates the view exactly as the bridge would for a JS props object.
        view = (ViewGroup) bridge.createView("MapView", props);
        root.addView(view, new FrameLayout.LayoutParams(W, H));
        // Measures and lays out the root by hand at exactly W by H, so projection and pixel maths
        // work before the first idle.
        root.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, W, H);
        // The created view must be a TextureMapView; the cast fails otherwise.
        map = ((TextureMapView) view).getMap();
        idle();
        // Checks the manual layout took effect before any test relies on the size.
        assertEquals(W, view.getWidth());
    }

    /**
     * Sends a command by name; args is a JSON array of positional arguments, e.g. "[14]" for zoom.
     */
    void cmd(String name, String args) {
        bridge.dispatchCommand(view, commands.get(name), args);
        idle();
    }

    static void idle() {
        // Runs the tasks already queued on the paused main looper; work posted from other threads
        // shows up only after it arrives.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done holds (work handed to threads first). */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1500 times with 10 ms sleeps, about 15 s, idling each time so results posted
        // back from threads get run.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Fails the test if the condition never came true within the limit.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Returns the payloads of every event recorded under this name, oldest first.
     */
    List<ReadableMap> events(String name) {
        List<ReadableMap> found = new ArrayList<>();
        for (CatalystInstance.Event event : bridge.getEvents(name)) {
            // Each event must target this view's id; one aimed at any other view fails the test.
            assertEquals(view.getId(), event.target);
            found.add((ReadableMap) event.payload);
        }
        return found;
    }

    ReadableMap last(String name) {
        List<ReadableMap> found = events(name);
        // Fails with "<name> emitted" when the event was never sent.
        assertFalse(name + " emitted", found.isEmpty());
        return found.get(found.size() - 1);
    }

    /** The overlays that the AMap stand-in holds (markers, polylines, circles, tileOverlays). */
    @SuppressWarnings("unchecked")
    <T> List<T> onMap(String kind) {
        try {
            Field field = AMap.class.getDeclaredField(kind);
            field.setAccessible(true);
            return new ArrayList<>((List<T>) field.get(map));
        } catch (ReflectiveOperationException e) {
            // A wrong field name is a test error, raised as AssertionError.
            throw new AssertionError(e);
        }
    }

    /**
     * Finds the marker whose MarkerInfo has this tagId; markers holding any other object are
     * skipped, and null means none matches.
     */
    Marker marker(String tagId) {
        for (Marker marker : this.<Marker>onMap("markers")) {
            if (marker.getObject() instanceof MarkerInfo && tagId.equals(((MarkerInfo) marker.getObject()).tagId)) {
                return marker;
            }
        }
        return null;
    }

    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Single-pointer event with the same down and event time and no meta state.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to the pool once the view has handled it.
        event.recycle();
        idle();
    }

    /**
     * A tap is a down and an up at the same point, each followed by an idle.
     */
    void tap(Point point) {
        touch(MotionEvent.ACTION_DOWN, point.x, point.y);
        touch(MotionEvent.ACTION_UP, point.x, point.y);
    }

    /**
     * Projects a coordinate to view pixels with the current camera, so the result changes after
     * any zoom or move.
     */
    Point screen(double lat, double lng) {
        return map.getProjection().toScreenLocation(new LatLng(lat, lng));
    }

    float px(double sp) {
        // Converts sp to pixels with the app's display metrics, the unit the views use for
        // paddings and circle strokes.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (float) sp, app.getResources().getDisplayMetrics());
    }

    /**
     * Builds JSON by concatenation with Java's double formatting, e.g. pos(22.6, 114.1) gives
     * {"latitude":22.6,"longitude":114.1}.
     */
    static String pos(double lat, double lng) {
        return "{\"latitude\":" + lat + ",\"longitude\":" + lng + "}";
    }

    static void assertLatLng(double lat, double lng, ReadableMap point) {
        // Tolerance is 1e-6 degrees on each axis.
        assertEquals(lat, point.getDouble("latitude"), 1e-6);
        assertEquals(lng, point.getDouble("longitude"), 1e-6);
    }

    // --- E2: every prop, commands 1..14 and the events ---

    @Test
    public void mapViewPropsCommandsAndEvents() {
        // Every prop at creation; showUserLocation is true yet the built-in location layer is
        // checked off below, because the fix is drawn as a marker tagged "locationMarker".
        create("{\"pageType\":0,\"mapType\":1,\"trafficEnabled\":true,\"showScaleControl\":true,\"showZoomControl\":true,"
                + "\"heatMapEnabled\":true,\"showMapPoi\":true,\"zoomEnabled\":false,\"scrollEnabled\":false,\"zoom\":12,"
                + "\"center\":" + pos(LAT, LNG) + ",\"showUserLocation\":true,\"locationData\":" + pos(22.55, 114.06)
                + ",\"myLocationConfig\":{\"isDisRotate\":true},\"canClickMarker\":true,\"isShowRegionMarker\":false}");
        // mapType 1 maps to the normal map type.
        assertEquals(AMap.MAP_TYPE_NORMAL, map.getMapType());
        assertTrue(map.isTrafficEnabled());
        assertTrue(map.getUiSettings().isScaleControlsEnabled());
        assertTrue(map.getUiSettings().isZoomControlsEnabled());
        assertFalse(map.getUiSettings().isZoomGesturesEnabled());
        assertFalse(map.getUiSettings().isScrollGesturesEnabled());
        assertFalse(map.isMyLocationEnabled());
        assertEquals(12f, map.getCameraPosition().zoom, 1e-6);
        assertEquals(LAT, map.getCameraPosition().target.latitude, 1e-9);
        // The location marker sits at locationData, not at the camera centre.
        Marker location = marker("locationMarker");
        assertTrue(location.isVisible());
        assertEquals(22.55, location.getPosition().latitude, 1e-9);
        assertTrue(((MarkerInfo) location.getObject()).isDisRotate);
        bridge.updateView(view, "{\"showUserLocation\":false}");
        bridge.updateView(view, "{\"locationData\":" + pos(22.56, 114.06) + "}");   // a fix while off stays hidden
        idle();
        assertFalse(location.isVisible());
        bridge.updateView(view, "{\"showUserLocation\":true}");
        bridge.updateView(view, "{\"locationData\":" + pos(22.55, 114.06) + "}");
        idle();
        assertTrue(location.isVisible());

        // center and zoom are separate commands; each changes only its own part of the camera.
        cmd("center", "[" + pos(22.6, 114.1) + "]");
        cmd("zoom", "[14]");
        assertEquals(22.6, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(14f, map.getCameraPosition().zoom, 1e-6);
        cmd("center", "[" + pos(0, 0) + "]");                       // (0,0) is no place: ignored
        assertEquals(22.6, map.getCameraPosition().target.latitude, 1e-9);
        cmd("requestMapInfo", "[]");
        // mapId in onMapInfo is the view's hashCode.
        assertEquals(view.hashCode(), last("onMapInfo").getInt("mapId"));
        cmd("mapPause", "[]");
        // mapPause only hides the view, and mapResume shows it again.
        assertEquals(View.INVISIBLE, view.getVisibility());
        cmd("mapResume", "[]");
        assertEquals(View.VISIBLE, view.getVisibility());

        // A marker, a polyline and a circle under the same id "1": each delete takes only its own kind.
        cmd("addMarker", "[\"1\",{\"position\":" + pos(22.6, 114.1) + ",\"icon\":\"asset:///Icon_blue_passenger.png\"}]");
        // The polyline id is the number 1 while the marker id is the string "1".
        cmd("addPolyline", "[1,{\"points\":[" + pos(22.6, 114.1) + "," + pos(22.61, 114.11) + "]}]");
        cmd("addCircle", "[1,{\"position\":" + pos(22.6, 114.1) + ",\"radius\":300}]");
        Marker m1 = marker("1");
        assertEquals(2, this.<Polyline>onMap("polylines").get(0).getPoints().size());
        assertEquals(300, this.<Circle>onMap("circles").get(0).getRadius(), 0);

        // A tap at the marker's projected point yields onClickMarker with its id.
        tap(screen(22.6, 114.1));
        assertEquals("1", last("onClickMarker").getString("markerId"));
        // (100, 100) is away from every overlay, so the view reports a blank click with the tapped
        // coordinate.
        tap(new Point(100, 100));
        ReadableMap blank = last("onMapClickBlank");
        Point tapped = screen(blank.getDouble("latitude"), blank.getDouble("longitude"));
        // That coordinate projects back to within 1 px of the tap.
        assertTrue(Math.abs(tapped.x - 100) <= 1 && Math.abs(tapped.y - 100) <= 1);

        cmd("delMarker", "[[\"1\"]]");
        assertNull(marker("1"));
        // The held reference is gone from the map too, not only hidden.
        assertFalse(onMap("markers").contains(m1));
        assertEquals(1, onMap("polylines").size());
        cmd("delPolyline", "[[1]]");
        assertTrue(onMap("polylines").isEmpty());
        assertEquals(1, onMap("circles").size());
        cmd("delCircle", "[[1]]");
        assertTrue(onMap("circles").isEmpty());
        // Deleting markers by id leaves the location marker alone.
        assertNotNull(marker("locationMarker"));
        // The blank tap added no marker click.
        assertEquals(1, events("onClickMarker").size());
    }

    // --- E3: the fence zooms one level at a time until its radius is 1/8 to 1/2 of the width ---

    @Test
    public void fenceFitsZoomStepByStep() {
        // Starts at zoom 10, where a 1000 m radius is far too small on screen.
        create("{\"zoom\":10,\"center\":" + pos(LAT, LNG) + "}");
        cmd("addFence", "[{\"radius\":1000,\"strokeWidth\":2,\"strokeColor\":\"#FF0000\",\"fillColor\":\"#330000FF\",\"unit\":\"m\"}]");
        XLXFenceView fence = null;
        // The fence is added to the root next to the map view; the loop keeps the last such child.
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof XLXFenceView) fence = (XLXFenceView) root.getChildAt(i);
        }
        assertNotNull(fence);
        assertEquals(1000, fence.getRadius());
        // 1000 m is 6.5 px at zoom 10, 104 px at 14 and 209 px at 15.
        assertEquals(15f, map.getCameraPosition().zoom, 1e-6);
        // The pixel radius is metres divided by the map's metres per pixel.
        assertEquals(1000 / map.getScalePerPixel(), fence.getRadiusPx(), 1e-3);
        // After fitting, the fence is no longer active.
        assertFalse(fence.active);

        cmd("updateFence", "[{\"radius\":5000}]");                  // 1046 px at 15, 523 px at 14
        // 1046 px is above 540, so one step out to 14 gives 523 px, inside the range.
        assertEquals(14f, map.getCameraPosition().zoom, 1e-6);
        assertTrue(fence.getRadiusPx() > W / 8 && fence.getRadiusPx() < W / 2);

        cmd("zoom", "[16]");                                         // an inactive fence lets the user zoom
        assertEquals(16f, map.getCameraPosition().zoom, 1e-6);
        cmd("delFence", "[]");
        // delFence removes the fence view from the root, leaving only the map view.
        assertEquals(-1, root.indexOfChild(fence));
        assertEquals(1, root.getChildCount());
    }

    // --- rules: markers ---

    @Test
    public void markersMergeUpdatesAndTrimAbove500() {
        create("{\"zoom\":15,\"center\":" + pos(LAT, LNG) + "}");
        cmd("addMarker", "[\"a\",{\"position\":" + pos(LAT, LNG) + ",\"icon\":\"asset:///Icon_blue_passenger.png\","
                + "\"title\":\"car\",\"hiddenTitle\":false,\"rotate\":30,\"anchor\":{\"x\":0.5,\"y\":1},\"zIndex\":3}]");
        Marker a = marker("a");
        // Keeps the icon reference so the redraw can be told apart by identity.
        Object firstIcon = a.getOptions().getIcon();
        assertNotNull(firstIcon);
        assertEquals(1f, a.getOptions().getAnchorV(), 0);
        assertEquals(3f, a.getOptions().getZIndex(), 0);
        // An update merges: position moves, the title and zIndex stay, a new title redraws the icon.
        cmd("setMarker", "[\"a\",{\"position\":" + pos(LAT + 0.001, LNG) + ",\"title\":\"bus\",\"isHidden\":true}]");
        assertEquals(LAT + 0.001, a.getPosition().latitude, 1e-9);
        assertFalse(a.isVisible());
        // The new title produced a new icon object.
        assertTrue(firstIcon != a.getOptions().getIcon());
        // zIndex was not in the update and kept its value.
        assertEquals(3f, a.getOptions().getZIndex(), 0);
        // setMarker updated the existing marker instead of adding one.
        assertEquals(1, onMap("markers").size());
        cmd("setMarker", "[\"a\",{\"isHidden\":false,\"isDisRotate\":true}]");
        assertTrue(a.isVisible());
        // An unknown id in the list is skipped while the known one is deleted.
        cmd("delMarker", "[[\"a\",\"missing\"]]");
        assertTrue(onMap("markers").isEmpty());

        // Without isShowRegionMarker nothing is trimmed; with it, each add above 500 removes one
        // random marker, never the current one.
        for (int i = 0; i < 501; i++) {
            cmd("addMarker", "[\"m" + i + "\",{\"position\":" + pos(LAT + i * 1e-5, LNG) + "}]");
        }
        assertEquals(501, onMap("markers").size());
        bridge.updateView(view, "{\"isShowRegionMarker\":true}");
        // With trimming on, adding the current marker removes one other, so the count stays at
        // 501.
        cmd("addMarker", "[\"cur\",{\"position\":" + pos(LAT, LNG) + ",\"isCurrentMarker\":true}]");
        assertEquals(501, onMap("markers").size());
        // Twenty more adds each remove one, and the current marker survives every round.
        for (int i = 0; i < 20; i++) {
            cmd("addMarker", "[\"n" + i + "\",{\"position\":" + pos(LAT, LNG + i * 1e-5) + "}]");
            assertEquals(501, onMap("markers").size());
            assertNotNull(marker("cur"));
        }
    }

    // --- rules: polylines (style, update, dots) and circles ---

    @Test
    public void polylinesDotsAndCircles() {
        create("{\"zoom\":15,\"center\":" + pos(LAT, LNG) + "}");
        // Three points, the middle one (0,0), with width, colour and dotted style.
        cmd("addPolyline", "[7,{\"points\":[" + pos(LAT, LNG) + "," + pos(0, 0) + "," + pos(LAT + 0.01, LNG) + "],"
                + "\"strokeWidth\":4,\"strokeColor\":\"#00FF00\",\"dottedLine\":true}]");
        Polyline line = this.<Polyline>onMap("polylines").get(0);
        assertEquals(2, line.getPoints().size());                    // (0,0) is dropped
        // A six-digit colour gets full alpha, so #00FF00 becomes 0xFF00FF00.
        assertEquals(0xFF00FF00, line.getOptions().getColor());
        assertTrue(line.getOptions().isDottedLine());
        // Line width is converted from points, not sp as the circle stroke is.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 4, app.getResources().getDisplayMetrics()), line.getOptions().getWidth(), 1e-3);
        // setPolyline swaps the points in place on the same Polyline and keeps its colour.
        cmd("setPolyline", "[7,{\"points\":[" + pos(LAT, LNG) + "," + pos(LAT, LNG + 0.01) + "," + pos(LAT, LNG + 0.02) + "]}]");
        assertEquals(1, onMap("polylines").size());
        assertEquals(3, line.getPoints().size());
        assertEquals(0xFF00FF00, line.getOptions().getColor());

        // drawType 1: one dot marker per point, new points added on later calls with the first icon.
        String dots = "[8,{\"drawType\":1,\"dotIcon\":\"asset:///Icon_blue_passenger.png\",\"points\":[";
        // drawType 1 draws one dot marker per point instead of a line.
        cmd("addPolyline", dots + pos(LAT, LNG) + "," + pos(LAT, LNG + 0.001) + "," + pos(LAT, LNG + 0.002) + "]}]");
        // Three dots and still only the id 7 line.
        assertEquals(3, onMap("markers").size());                   // 3 dots, no line for id 8
        assertEquals(1, onMap("polylines").size());
        cmd("setPolyline", "[8,{\"drawType\":1,\"points\":[" + pos(LAT, LNG) + "," + pos(LAT, LNG + 0.001) + ","
                + pos(LAT, LNG + 0.002) + "," + pos(LAT, LNG + 0.003) + "," + pos(LAT, LNG + 0.004) + "]}]");
        List<Marker> all = onMap("markers");
        assertEquals(5, all.size());
        // The two new points got new dots, appended after the first three.
        assertEquals(LNG + 0.004, all.get(4).getPosition().longitude, 1e-9);
        // New dots reuse the first icon object even without dotIcon in the update.
        assertTrue(all.get(4).getOptions().getIcon() == all.get(0).getOptions().getIcon());
        cmd("setPolyline", "[8,{\"drawType\":1,\"points\":[" + pos(LAT, LNG) + "," + pos(LAT, LNG + 0.001) + "]}]");
        int shown = 0;                                              // fewer points hide only the dots past them
        for (Marker dot : all) {
            shown += dot.isVisible() ? 1 : 0;
        }
        // Two points keep dots 0 and 1 visible; dots 2 to 4 are hidden, not removed.
        assertEquals(2, shown);
        cmd("setPolyline", "[8,{\"drawType\":1,\"points\":[" + pos(LAT, LNG) + "," + pos(LAT, LNG + 0.001) + "," + pos(LAT + 0.01, LNG) + "]}]");
        assertTrue(all.get(2).isVisible());                        // a hidden dot comes back at its new point
        assertEquals(LAT + 0.01, all.get(2).getPosition().latitude, 1e-9);
        cmd("setPolyline", "[8,{\"drawType\":1,\"points\":[]}]");   // no valid point: every dot goes
        assertTrue(onMap("markers").isEmpty());

        // Circles: no geometry without position and radius; stroke needs both width and color.
        cmd("addCircle", "[3,{\"radius\":100}]");
        // Without a position the circle is created with no centre.
        Circle circle = this.<Circle>onMap("circles").get(0);
        assertNull(circle.getCenter());
        cmd("setCircle", "[3,{\"position\":" + pos(LAT, LNG) + ",\"radius\":250.7,\"strokeWidth\":2,\"fillColor\":\"#80FF0000\"}]");
        // The radius is cut to a whole number: 250.7 becomes 250.
        assertEquals(250, circle.getRadius(), 0);
        assertEquals(LAT, circle.getCenter().latitude, 1e-9);
        assertEquals(0x80FF0000, circle.getFillColor());
        assertEquals(10f, circle.getStrokeWidth(), 0);               // untouched without strokeColor
        cmd("setCircle", "[3,{\"position\":" + pos(LAT, LNG) + ",\"radius\":300,\"strokeWidth\":2,\"strokeColor\":\"#0000FF\"}]");
        // With both width and colour, the stroke is width 2 in sp converted to pixels.
        assertEquals(px(2), circle.getStrokeWidth(), 1e-3);
        assertEquals(0xFF0000FF, circle.getStrokeColor());
        // Each setCircle updated the same circle.
        assertEquals(1, onMap("circles").size());
    }

    // --- rules: touch and status payloads, POI taps ---

    @Test
    public void touchStatusAndPoiTapPayloads() throws Exception {
        create("{\"zoom\":14,\"center\":" + pos(LAT, LNG) + "}");
        // Skips any touch events sent before this test's gestures.
        int before = events("onMapTouch").size();
        // The first down sets the reference point for later offsets.
        touch(MotionEvent.ACTION_DOWN, 540, 960);
        touch(MotionEvent.ACTION_MOVE, 540, 960);                   // no offset: not sent
        touch(MotionEvent.ACTION_MOVE, 600, 1000);
        touch(MotionEvent.ACTION_MOVE, 600, 5000);                  // a jump over 3000 px: dropped
        touch(MotionEvent.ACTION_UP, 600, 1000);
        List<ReadableMap> touches = events("onMapTouch");
        touches = touches.subList(before, touches.size());
        // down; move (offset); each camera move of the drag ends with action 1 at the view centre;
        // the 4040 px jump is dropped, though the map still follows it; up (offset)
        int[][] expected = {{0, 0, 0}, {2, 60, 40}, {1, 540, 960}, {1, 540, 960}, {1, 60, 40}, {1, 540, 960}};
        assertEquals(expected.length, touches.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], touches.get(i).getInt("action"));
            assertEquals(expected[i][1], touches.get(i).getDouble("x"), 0);
            assertEquals(expected[i][2], touches.get(i).getDouble("y"), 0);
        }
        // The down event's position is the camera centre, since it was pressed at the view centre.
        assertLatLng(LAT, LNG, touches.get(0).getMap("position"));
        LatLng target = map.getCameraPosition().target;
        // Dragging right and down moved the target west and north.
        assertTrue(target.longitude < LNG && target.latitude > LAT);   // the map followed the finger
        assertLatLng(target.latitude, target.longitude, touches.get(5).getMap("position"));
        for (String name : new String[]{"onMapStatusChange", "onMapStatusChangeFinish"}) {
            ReadableMap status = last(name);
            // The status events use the key "mapid", unlike "mapId" in onMapInfo.
            assertEquals(view.hashCode(), status.getInt("mapid"));
            assertEquals(0, status.getDouble("rotate"), 0);
            assertEquals(14, status.getDouble("zoom"), 1e-6);
            assertLatLng(target.latitude, target.longitude, status.getMap("center"));
        }

        // A tap on a place of the base map: the views turn POI taps off, so it is a blank tap.
        double x = target.longitude, y = target.latitude;           // GCJ02 to BD09
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
        // Writes one place at the converted tap point into a temp file; the system property points
        // the place lookup at it and tearDown clears it.
        File data = File.createTempFile("places", ".json");
        Files.write(data.toPath(), ("{\"places\":[{\"name\":\"Park\",\"latitude\":" + (z * Math.sin(theta) + 0.006)
                + ",\"longitude\":" + (z * Math.cos(theta) + 0.0065) + "}]}").getBytes("UTF-8"));
        System.setProperty("com.baidu.mapapi.search.data", data.getPath());
        // The tap lands on the view centre, where the place lies.
        tap(new Point(W / 2, H / 2));
        // The blank click carries the camera target, not the place's coordinates.
        assertLatLng(target.latitude, target.longitude, last("onMapClickBlank"));
        assertTrue(events("onMapClickPOI").isEmpty());
    }

    // --- rules: isShowAll fits the points inside the paddings (left, right, top, bottom differ) ---

    @Test
    public void showAllFitsPointsInsideUnequalPaddings() throws Exception {
        create("{\"zoom\":10,\"center\":" + pos(LAT, LNG) + "}");
        // The four paddings differ so that a fit ignoring any one of them would show.
        cmd("addPolyline", "[1,{\"isShowAll\":true,\"paddingLeft\":100,\"paddingRight\":20,\"paddingTop\":300,\"paddingBottom\":60,"
                + "\"points\":[" + pos(22.50, 114.00) + "," + pos(22.53, 114.10) + "," + pos(22.56, 114.20) + "]}]");
        // Fitting changes the camera later, so the test waits for the zoom to leave 10.
        await(() -> map.getCameraPosition().zoom != 10f);
        Point southWest = screen(22.50, 114.00), northEast = screen(22.56, 114.20);
        // The width limits: west edge at the left padding, east edge at the right one, and the
        // points centred between the top and bottom paddings.
        assertEquals(Math.round(px(100)), southWest.x, 1);
        assertEquals(W - Math.round(px(20)), northEast.x, 1);
        // The vertical midpoint of the points matches the midpoint between the top padding and H
        // minus the bottom padding.
        assertEquals((px(300) + H - px(60)) / 2, (southWest.y + northEast.y) / 2.0, 1);
        assertTrue(northEast.y > px(300) && southWest.y < H - px(60));
    }
}
