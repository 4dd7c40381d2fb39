/*
 * Drives the "MapView" component of XLXMapViewPackage through a React Native bridge, the way JS
 * would, with map type 0, and checks the resulting Baidu map state. create() builds the view from
 * a JSON props string, parents it at 1080x1920 in an activity and idles the main looper; command()
 * dispatches a numbered command and idles again. Results are read from the map's overlays list and
 * private fields by reflection, from the XLXBaiduMapView kept in the view's tag, and from events
 * the bridge recorded, whose latest payload last() returns. Props, marker, polyline, circle and
 * fence commands, touch and POI events, MapTool's screen projection and marker trimming are
 * covered.
 */
package com.meltara.map.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchData;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.meltara.map.R;
import com.meltara.map.XLXMapRegister;
import com.meltara.map.XLXMapViewPackage;
import com.meltara.map.model.MarkerInfo;
import com.meltara.map.model.SerializableMap;
import com.meltara.map.view.XLXBaiduMapView;
import com.meltara.map.view.XLXFenceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** E2, E3 and E7 on the Baidu provider: "MapView" driven through XLXMapViewPackage as JS would. */
@RunWith(RobolectricTestRunner.class)
public class BaiduMapViewTest {
    /**
     * A point used as centre and marker position throughout; assertions compare against 22.54 and
     * 114.05 directly.
     */
    private static final String SZ = "{\"latitude\":22.54,\"longitude\":114.05}";

    /**
     * The map type found before each test, put back in tearDown so the value set here does not
     * reach tests run later.
     */
    private int savedProvider;
    private Activity activity;
    /**
     * Used to create and update views, dispatch commands, call modules and read the events each
     * view sent.
     */
    private CatalystInstance bridge;

    @Before
    public void setUp() {
        savedProvider = XLXMapRegister.getInstance().getMapType();
        // Type 0 is the provider these tests expect to get a Baidu map from.
        XLXMapRegister.getInstance().setMapType(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReactApplicationContext context = new ReactInstanceManager(RuntimeEnvironment.getApplication(),
                Arrays.asList(new XLXMapViewPackage())).getCurrentReactContext();
        // Resuming the host with the activity gives the package's views and modules a current
        // activity.
        context.onHostResume(activity);
        bridge = context.getCatalystInstance();
    }

    @After
    public void tearDown() {
        XLXMapRegister.getInstance().setMapType(savedProvider);
        // Cleared because the POI test points this property at a temporary places file.
        System.clearProperty(SearchData.PROPERTY);
    }

    /** Creates the view as JS would, gives it a parent in the activity, lays it out at 1080x1920. */
    private TextureMapView create(String props) {
        TextureMapView view = (TextureMapView) bridge.createView("MapView", props);
        FrameLayout root = new FrameLayout(activity);
        // At 1080x1920 the view centre is (540, 960), the point the event and projection checks
        // below expect.
        root.addView(view, new FrameLayout.LayoutParams(1080, 1920));
        activity.setContentView(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Lets work posted by the view, such as the first frame's touch and status events, run
        // before the test looks.
        idle();
        return view;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void command(View view, int id, String args) {
        bridge.dispatchCommand(view, id, args);
        idle();
    }

    private ReadableMap last(String event) {
        List<CatalystInstance.Event> events = bridge.getEvents(event);
        // Fails with the event name as message when that event was never sent.
        assertFalse(event, events.isEmpty());
        return (ReadableMap) events.get(events.size() - 1).payload;
    }

    /**
     * Walks the map's private overlays list in order and keeps instances of the given type, so
     * indexes follow the order overlays were added.
     */
    private static <T extends Overlay> List<T> overlays(TextureMapView view, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Object o : (List<?>) ReflectionHelpers.getField(view.getMap(), "overlays")) {
            if (type.isInstance(o)) {
                found.add(type.cast(o));
            }
        }
        return found;
    }

    private static <T> T field(Object target, String name) {
        return ReflectionHelpers.getField(target, name);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event with equal down and event times and no meta state; it is recycled
        // once dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    private static Point screen(TextureMapView view, LatLng p) {
        return view.getMap().getProjection().toScreenLocation(p);
    }

    @Test
    public void propsCommandsAndEventsReachTheBaiduMap() {
        TextureMapView view = create("{\"pageType\":4,\"mapType\":2,\"trafficEnabled\":true,"
                + "\"showScaleControl\":false,\"showZoomControl\":false,\"heatMapEnabled\":true,"
                + "\"zoomEnabled\":false,\"scrollEnabled\":true,\"zoom\":15,\"center\":" + SZ + ","
                + "\"showMapPoi\":false,\"showUserLocation\":true,"
                + "\"locationData\":{\"latitude\":22.55,\"longitude\":114.06},"
                + "\"myLocationConfig\":{\"latitude\":22.56,\"longitude\":114.07},"
                + "\"canClickMarker\":true,\"isShowRegionMarker\":true}");
        BaiduMap map = view.getMap();
        // The wrapper is found under R.id.view_tag_baiduMap; its mode, clickable and trimMarkers
        // hold pageType 4, canClickMarker and isShowRegionMarker.
        XLXBaiduMapView baidu = (XLXBaiduMapView) view.getTag(R.id.view_tag_baiduMap);
        assertEquals(4, baidu.mode);
        assertTrue(baidu.clickable);
        assertTrue(baidu.trimMarkers);
        assertEquals(2, (int) field(map, "mapType"));
        assertTrue(field(map, "trafficEnabled"));
        assertTrue(field(map, "heatMapEnabled"));
        assertFalse(field(map, "showMapPoi"));
        assertFalse(field(view, "scaleControl"));
        assertFalse(field(view, "zoomControls"));
        assertFalse(field(map.getUiSettings(), "zoomGestures"));
        assertTrue(field(map.getUiSettings(), "scrollGestures"));
        MapStatus status = map.getMapStatus();
        assertEquals(15, status.zoom, 0);
        assertEquals(22.54, status.target.latitude, 1e-9);
        assertEquals(114.05, status.target.longitude, 1e-9);
        // the location marker: shown (showUserLocation), placed by the last of locationData/myLocationConfig
        List<Marker> markers = overlays(view, Marker.class);
        assertEquals(1, markers.size());
        assertTrue(markers.get(0).isVisible());
        // 22.56 is myLocationConfig's latitude; it follows locationData (22.55) in the props, so
        // the later of the two places the marker.
        assertEquals(22.56, ((LatLng) field(markers.get(0), "position")).latitude, 1e-9);
        bridge.updateView(view, "{\"showUserLocation\":false}");
        bridge.updateView(view, "{\"locationData\":" + SZ + "}");              // a fix while off stays hidden
        idle();
        assertFalse(markers.get(0).isVisible());

        // the first rendered frame: touch end at the view centre, then status finish
        ReadableMap touch = last("onMapTouch");
        // Action 1 marks a touch end; the coordinates are the centre of the 1080x1920 layout.
        assertEquals(1, touch.getInt("action"));
        assertEquals(540, touch.getDouble("x"), 0);
        assertEquals(960, touch.getDouble("y"), 0);
        // Status events carry the wrapper's viewId, and touch events target the view's own id.
        assertEquals(baidu.getViewId(), last("onMapStatusChangeFinish").getInt("mapid"));
        assertEquals(view.getId(), bridge.getEvents("onMapTouch").get(0).target);

        command(view, 1, "[{\"latitude\":23.1,\"longitude\":113.3}]");          // center
        assertEquals(23.1, map.getMapStatus().target.latitude, 1e-9);
        // A centre of (0,0) leaves the camera where it was, so the longitude stays 113.3.
        command(view, 1, "[{\"latitude\":0,\"longitude\":0}]");                 // (0,0) is ignored
        assertEquals(113.3, map.getMapStatus().target.longitude, 1e-9);
        // The status change payload carries the new centre and the zoom still at 15, since the
        // zoom command comes after.
        ReadableMap change = last("onMapStatusChange");
        assertEquals(23.1, change.getMap("center").getDouble("latitude"), 1e-9);
        assertEquals(15, change.getDouble("zoom"), 0);
        command(view, 2, "[10]");                                                 // zoom
        assertEquals(10, map.getMapStatus().zoom, 0);
        command(view, 3, "[]");                                                   // requestMapInfo
        assertEquals(baidu.getViewId(), last("onMapInfo").getInt("mapId"));
        assertTrue(last("onMapInfo").getString("mapReviewNo").startsWith("地图合作方：百度("));
        // Pausing hides the view and clears its resumed flag; command 4 restores both.
        command(view, 5, "[]");                                                   // mapPause
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertFalse(field(view, "resumed"));
        command(view, 4, "[]");                                                   // mapResume
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(field(view, "resumed"));

        command(view, 6, "[\"m1\",{\"position\":" + SZ + ",\"icon\":\"Icon_blue_passenger\",\"zIndex\":3}]");
        // Two, because the hidden location marker from the props is still the first overlay; m1
        // follows it.
        assertEquals(2, overlays(view, Marker.class).size());
        Marker m1 = overlays(view, Marker.class).get(1);
        assertNotNull(m1.getIcon());
        assertEquals(3, (int) field(m1, "zIndex"));
        command(view, 7, "[\"m1\",{\"position\":{\"latitude\":23.1,\"longitude\":113.3},\"rotate\":90}]");
        assertEquals(113.3, ((LatLng) field(m1, "position")).longitude, 1e-9);
        assertEquals(270, (float) field(m1, "rotate"), 0);                       // 360 - 90 + map rotation 0
        // a tap on the marker (the camera is on it) reports its id; a tap elsewhere the blank map point
        touch(view, MotionEvent.ACTION_DOWN, 540, 960);
        touch(view, MotionEvent.ACTION_UP, 540, 960);
        assertEquals("m1", last("onClickMarker").getString("markerId"));
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_UP, 100, 100);
        LatLng blank = new LatLng(last("onMapClickBlank").getDouble("latitude"),
                last("onMapClickBlank").getDouble("longitude"));
        // Projecting the reported blank point back to the screen lands within a pixel of the tap
        // at (100, 100).
        Point at = screen(view, blank);
        assertEquals(100, at.x, 1);
        assertEquals(100, at.y, 1);
        // The unknown id "nope" is skipped; only m1 goes, leaving the location marker.
        command(view, 8, "[[\"m1\",\"nope\"]]");                                  // delMarker
        assertEquals(1, overlays(view, Marker.class).size());

        command(view, 9, "[1,{\"points\":[" + SZ + ",{\"latitude\":0,\"longitude\":0},"
                + "{\"latitude\":22.6,\"longitude\":114.1}],\"strokeWidth\":4,\"strokeColor\":\"#FF0000\"}]");
        Polyline line = overlays(view, Polyline.class).get(0);
        // The (0,0) point is dropped from the three given, leaving two; "#FF0000" comes back as
        // opaque 0xFFFF0000.
        assertEquals(2, ((List<?>) field(line, "points")).size());                // (0,0) dropped
        assertEquals(0xFFFF0000, (int) field(line, "color"));
        // The update changes the Polyline object already held in line rather than adding a second
        // one.
        command(view, 10, "[1,{\"points\":[" + SZ + ",{\"latitude\":22.6,\"longitude\":114.1},"
                + "{\"latitude\":22.7,\"longitude\":114.2}],\"dottedLine\":true}]");
        assertEquals(1, overlays(view, Polyline.class).size());
        assertEquals(3, ((List<?>) field(line, "points")).size());
        assertTrue(field(line, "dottedLine"));
        command(view, 11, "[[1]]");                                               // delPolyline
        assertTrue(overlays(view, Polyline.class).isEmpty());

        // "#330000FF" keeps its 0x33 alpha, whereas the six-digit "#FF0000" above became opaque.
        command(view, 12, "[7,{\"position\":" + SZ + ",\"radius\":300,\"fillColor\":\"#330000FF\","
                + "\"strokeWidth\":2,\"strokeColor\":\"#00FF00\"}]");
        Circle circle = overlays(view, Circle.class).get(0);
        assertEquals(300, (int) field(circle, "radius"));
        assertEquals(0x330000FF, (int) field(circle, "fillColor"));
        // Centre and radius change on the same Circle object.
        command(view, 13, "[7,{\"position\":{\"latitude\":22.6,\"longitude\":114.1},\"radius\":800}]");
        assertEquals(800, (int) field(circle, "radius"));
        assertEquals(22.6, ((LatLng) field(circle, "center")).latitude, 1e-9);
        command(view, 14, "[[7]]");                                               // delCircle
        assertTrue(overlays(view, Circle.class).isEmpty());
    }

    @Test
    public void otherProviderValuesAndLaterSwitchesKeepTheBaiduMap() {
        // Type 4 still builds a Baidu TextureMapView, as the cast in create() and the zoom read
        // below need.
        XLXMapRegister.getInstance().setMapType(4);                             // built as Baidu too
        TextureMapView view = create("{\"zoom\":15,\"center\":" + SZ + "}");
        assertEquals(15, view.getMap().getMapStatus().zoom, 0);
        // Changing the type after creation leaves the existing view alone: its centre command
        // still reaches the Baidu map.
        XLXMapRegister.getInstance().setMapType(2);                             // switchMap while it lives
        command(view, 1, "[{\"latitude\":23.1,\"longitude\":113.3}]");
        assertEquals(23.1, view.getMap().getMapStatus().target.latitude, 1e-9);
    }

    @Test
    public void fenceIsAddedZoomedToFitUpdatedAndRemoved() {
        TextureMapView view = create("{\"zoom\":10,\"center\":" + SZ + "}");
        ViewGroup parent = (ViewGroup) view.getParent();
        command(view, 15, "[{\"radius\":500,\"strokeWidth\":2,\"strokeColor\":\"#FF0000\","
                + "\"fillColor\":\"#330000FF\",\"unit\":\"m\"}]");
        // The fence view is added to the map's parent after the map, so it draws above it.
        XLXFenceView fence = (XLXFenceView) parent.getChildAt(1);
        assertEquals(parent.getChildAt(0), view);                                 // fence over the map
        float px = fence.getRadiusPx();
        // The radius must lie between 135 and 540 px, an eighth and a half of the 1080 px width,
        // and match the projection of 500 m.
        assertTrue(px + " px at zoom " + view.getMap().getMapStatus().zoom, px > 1080 / 8f && px < 1080 / 2f);
        assertEquals(px, view.getMap().getProjection().metersToEquatorPixels(500), 0.01);

        float zoom = view.getMap().getMapStatus().zoom;
        // 1000 m doubles the radius in pixels and still fits under 540 px, so the zoom is left
        // alone.
        command(view, 16, "[{\"radius\":1000}]");                                 // still fits: no zoom
        assertEquals(zoom, view.getMap().getMapStatus().zoom, 0);
        assertEquals(2 * px, fence.getRadiusPx(), 0.01);
        // 2000 m would be four times the first radius; one zoom level out halves pixels per metre,
        // bringing it to twice the 500 m radius, back within range.
        command(view, 16, "[{\"radius\":2000}]");                                 // too large: one step out
        assertEquals(zoom - 1, view.getMap().getMapStatus().zoom, 0);
        px = fence.getRadiusPx();
        assertTrue(px + " px", px > 1080 / 8f && px < 1080 / 2f);

        // Removing the fence leaves only the map in the parent.
        command(view, 17, "[]");                                                  // delFence
        assertEquals(1, parent.getChildCount());
    }

    @Test
    public void touchesAndPoiTapsReportTheirPayloads() throws Exception {
        TextureMapView view = create("{\"zoom\":16,\"center\":" + SZ + "}");
        // A temporary places file, pointed to by the SearchData property, supplies one place the
        // POI lookup can find.
        File data = File.createTempFile("places", ".json");
        data.deleteOnExit();
        Files.write(data.toPath(), "{\"places\":[{\"name\":\"Park\",\"latitude\":22.541,\"longitude\":114.051}]}"
                .getBytes(StandardCharsets.UTF_8));
        System.setProperty(SearchData.PROPERTY, data.getPath());
        Point poi = screen(view, new LatLng(22.541, 114.051));
        // The tap is 5 px right of the place's screen point and still reports it, with placeID "0"
        // and the name and position from the file.
        touch(view, MotionEvent.ACTION_DOWN, poi.x + 5, poi.y);
        touch(view, MotionEvent.ACTION_UP, poi.x + 5, poi.y);
        ReadableMap clicked = last("onMapClickPOI");
        assertEquals("Park", clicked.getString("name"));
        assertEquals("0", clicked.getString("placeID"));
        assertEquals(22.541, clicked.getDouble("latitude"), 1e-9);

        // a drag: down (0,0), move and up with the offset from the down point; the map follows
        int before = bridge.getEvents("onMapTouch").size();
        touch(view, MotionEvent.ACTION_DOWN, 500, 500);
        touch(view, MotionEvent.ACTION_MOVE, 600, 650);
        touch(view, MotionEvent.ACTION_UP, 600, 650);
        List<CatalystInstance.Event> touches = bridge.getEvents("onMapTouch").subList(before, bridge.getEvents("onMapTouch").size());
        // the drag's camera move is drawn: an end at the view centre comes between move and up
        int[][] expected = {{0, 0, 0}, {2, 100, 150}, {1, 540, 960}, {1, 100, 150}};
        assertEquals(expected.length, touches.size());
        for (int i = 0; i < expected.length; i++) {
            ReadableMap t = (ReadableMap) touches.get(i).payload;
            assertEquals(expected[i][0], t.getInt("action"));
            assertEquals(expected[i][1], t.getDouble("x"), 0);
            assertEquals(expected[i][2], t.getDouble("y"), 0);
        }
        // the point under the finger stays under it: the centre moved up-left by the drag
        Point centre = screen(view, new LatLng(22.54, 114.05));
        // 540 + 100 = 640 and 960 + 150 = 1110: the old centre moved on screen by exactly the drag
        // offset.
        assertEquals(640, centre.x, 1);
        assertEquals(1110, centre.y, 1);
        ReadableMap change = last("onMapStatusChange");
        assertEquals(view.getMap().getMapStatus().target.latitude, change.getMap("center").getDouble("latitude"), 1e-9);
        // a touch without a down point before it is sent with no offset
        touch(view, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(0, last("onMapTouch").getDouble("x"), 0);
    }

    @Test
    public void latLng2ScreenAnswersFromTheLiveMapView() {
        TextureMapView view = create("{\"zoom\":16,\"center\":" + SZ + "}");
        command(view, 3, "[]");
        // The mapId reported by requestMapInfo is the key MapTool uses to find the live view.
        int mapId = last("onMapInfo").getInt("mapId");
        CatalystInstance.Reply centre = bridge.callMethod("MapTool", "getLatLng2Screen",
                "[" + mapId + ",{\"position\":" + SZ + "}]");
        CatalystInstance.Reply east = bridge.callMethod("MapTool", "getLatLng2Screen",
                "[" + mapId + ",{\"position\":{\"latitude\":22.54,\"longitude\":114.06}}]");
        CatalystInstance.Reply unknown = bridge.callMethod("MapTool", "getLatLng2Screen",
                "[" + (mapId + 1) + ",{\"position\":" + SZ + "}]");
        idle();
        // Each reply's first callback is [found, x, y]; the centre lands on (540, 960).
        assertEquals(Arrays.asList(true, 540, 960), Arrays.asList(centre.callbacks.get(0)));
        // 0.01 degree of longitude is 0.01 / 360 of a 256 * 2^16 px world
        int dx = (int) Math.round(0.01 / 360 * 256 * Math.pow(2, 16));
        assertEquals(Arrays.asList(true, 540 + dx, 960), Arrays.asList(east.callbacks.get(0)));
        // An id one past the real one matches no view, and the callback gets only false.
        assertEquals(Arrays.asList(false), Arrays.asList(unknown.callbacks.get(0)));
    }

    @Test
    public void markersDotsAndRegionTrimming() throws Exception {
        TextureMapView view = create("{\"zoom\":16,\"center\":" + SZ + ",\"canClickMarker\":true}");
        // an update moves the same marker; isHidden hides it; a title redraws its icon
        command(view, 6, "[\"a\",{\"position\":" + SZ + ",\"anchor\":{\"x\":0.5,\"y\":1},\"yOffset\":12}]");
        Marker a = overlays(view, Marker.class).get(0);
        assertEquals(1f, (float) field(a, "anchorY"), 0);
        assertEquals(12, (int) field(a, "yOffset"));
        Object icon = a.getIcon();
        // The update keeps marker a in place: it is hidden, gets a new icon object because of the
        // title, and keeps its position since none is given.
        command(view, 7, "[\"a\",{\"isHidden\":true,\"title\":\"car\",\"hiddenTitle\":false}]");
        assertEquals(1, overlays(view, Marker.class).size());
        assertFalse(a.isVisible());
        assertTrue(icon != a.getIcon());
        assertEquals(22.54, ((LatLng) field(a, "position")).latitude, 1e-9);      // kept without a position
        command(view, 8, "[[\"a\"]]");
        // an icon by file URI with an absolute path
        File png = new File(activity.getCacheDir(), "car.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 31x41 bitmap written as PNG; the icon view then takes the bitmap's 41 px height.
            Bitmap.createBitmap(31, 41, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        command(view, 6, "[\"b\",{\"position\":" + SZ + ",\"icon\":\"file://" + png.getPath() + "\"}]");
        View markerView = field(view.getTag(R.id.view_tag_baiduMap), "markerView");
        assertEquals(41, markerView.findViewById(R.id.id_device_marker_icon).getLayoutParams().height);
        command(view, 8, "[[\"b\"]]");

        // drawType 1: one dot marker per point, no polyline; fewer points hide the rest; none clears
        String p1 = "{\"latitude\":22.541,\"longitude\":114.051}";
        String p2 = "{\"latitude\":22.542,\"longitude\":114.052}";
        String p3 = "{\"latitude\":22.543,\"longitude\":114.053}";
        // Command 9 with drawType 1 draws three dot markers and no polyline.
        command(view, 9, "[3,{\"drawType\":1,\"dotIcon\":\"Icon_blue_passenger\",\"points\":[" + p1 + "," + p2 + "," + p3 + "]}]");
        assertTrue(overlays(view, Polyline.class).isEmpty());
        List<Marker> dots = overlays(view, Marker.class);
        assertEquals(3, dots.size());
        assertNotNull(dots.get(0).getIcon());
        Point dot = screen(view, new LatLng(22.542, 114.052));
        // The dot's icon sits above its point, so the tap is 2 px higher; dot markers report an
        // empty markerId.
        touch(view, MotionEvent.ACTION_DOWN, dot.x, dot.y - 2);                  // icon above its point
        touch(view, MotionEvent.ACTION_UP, dot.x, dot.y - 2);
        assertEquals("", last("onClickMarker").getString("markerId"));
        // Fewer points hide surplus dots without removing them; the same three objects are shown
        // again when the points come back.
        command(view, 10, "[3,{\"drawType\":1,\"points\":[" + p1 + "," + p2 + "]}]");
        assertEquals(Arrays.asList(true, true, false),
                Arrays.asList(dots.get(0).isVisible(), dots.get(1).isVisible(), dots.get(2).isVisible()));
        command(view, 10, "[3,{\"drawType\":1,\"points\":[" + p1 + "," + p2 + "," + p3 + "]}]");
        assertEquals(3, overlays(view, Marker.class).size());
        assertTrue(dots.get(2).isVisible());
        command(view, 10, "[3,{\"drawType\":1,\"points\":[" + p1 + "," + p2 + "]}]");
        // The reused third dot is moved to its new point, SZ, as it is shown again.
        command(view, 10, "[3,{\"drawType\":1,\"points\":[" + p1 + "," + p2 + "," + SZ + "]}]");
        assertEquals(22.54, ((LatLng) field(dots.get(2), "position")).latitude, 1e-9); // shown at its new point
        // An empty points list removes every dot marker.
        command(view, 10, "[3,{\"drawType\":1,\"points\":[]}]");
        assertTrue(overlays(view, Marker.class).isEmpty());

        // over 500 markers: nothing trimmed until isShowRegionMarker, then one random marker per
        // update, never the current one
        for (int i = 0; i < 501; i++) {
            bridge.dispatchCommand(view, 6, "[\"m" + i + "\",{\"position\":{\"latitude\":22." + i + ",\"longitude\":114}}]");
        }
        assertEquals(501, overlays(view, Marker.class).size());
        bridge.updateView(view, "{\"isShowRegionMarker\":true}");
        // The current marker is added first and must survive the trimming that follows.
        bridge.dispatchCommand(view, 6, "[\"cur\",{\"position\":" + SZ + ",\"isCurrentMarker\":true}]");
        // Thirty-one additions with trimming on leave the count at 501, so each removed one
        // marker, and the newest, n29, remains.
        for (int i = 0; i < 30; i++) {
            bridge.dispatchCommand(view, 6, "[\"n" + i + "\",{\"position\":" + SZ + "}]");
        }
        List<String> ids = new ArrayList<>();
        for (Marker m : overlays(view, Marker.class)) {
            // A marker's tagId is read by turning its extra-info bundle back into a MarkerInfo.
            ids.add(SerializableMap.fromBundle(MarkerInfo.class, m.getExtraInfo()).tagId);
        }
        assertEquals(501, ids.size());
        assertTrue(ids.contains("cur"));
        assertTrue(ids.contains("n29"));
    }
}
