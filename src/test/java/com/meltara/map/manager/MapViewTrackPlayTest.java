/*
 * Runs the "MapView" track-playback commands once for each provider 0 to 3 and checks the
 * onPathPlayEvent payloads they produce. The test sizes and lays out a MapView, then adds a marker
 * and marks it for animation. It feeds a five-point path, changes the speed level, and plays,
 * replays, pauses, seeks and resets. Playback moves on its own thread, so next polls the events
 * until the wanted one appears. cmd and events return every event so far, and the test indexes
 * them by absolute position, tracking where each step starts with a mark. The provider is saved at
 * construction and restored in tearDown.
 */
package com.meltara.map.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.meltara.map.R;
import com.meltara.map.XLXMapRegister;
import com.meltara.map.XLXMapViewPackage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * E4 on each provider (0 Baidu, 1 Google, 2 Gaode, 3 CNG: each view has its own listener): the
 * "MapView" track playback commands driven through XLXMapViewPackage as JS would.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class MapViewTrackPlayTest {
    // {latitude, longitude}: two steps north, then two steps east
    private static final double[][] PATH = {{22.54, 114.05}, {22.541, 114.05}, {22.542, 114.05},
            {22.542, 114.051}, {22.542, 114.052}};

    @ParameterizedRobolectricTestRunner.Parameters(name = "provider {0}")
    public static Collection<Object[]> providers() {
        // Each inner array is one constructor argument, so the test runs four times, named
        // "provider 0" to "provider 3".
        return Arrays.asList(new Object[][] {{0}, {1}, {2}, {3}});
    }

    private final int provider;
    /**
     * This initializer runs when the runner builds the instance, before the test changes the
     * provider, so it captures the value to restore.
     */
    private final int savedProvider = XLXMapRegister.getInstance().getMapType();
    private CatalystInstance bridge;
    private ViewGroup view;

    public MapViewTrackPlayTest(int provider) {
        this.provider = provider;
    }

    @After
    public void tearDown() {
        XLXMapRegister.getInstance().setMapType(savedProvider);
    }

    private List<ReadableMap> cmd(String name, String args) {
        // The command id is looked up by name in the MapView manager's commands map, so no numbers
        // are hard-coded; the result is every event so far, not just this command's.
        bridge.dispatchCommand(view, bridge.getViewManager("MapView").getCommandsMap().get(name), args);
        return events();
    }

    /** The onPathPlayEvent payloads so far, after the main looper has run what was posted. */
    private List<ReadableMap> events() {
        // Playback posts its events to the main looper, so they are run before the events are
        // collected.
        shadowOf(Looper.getMainLooper()).idle();
        List<ReadableMap> found = new ArrayList<>();
        for (CatalystInstance.Event event : bridge.getEvents("onPathPlayEvent")) {
            found.add((ReadableMap) event.payload);
        }
        return found;
    }

    /** Waits for the playback thread: the first event of a kind (and idx, if >= 0) from index from on. */
    private ReadableMap next(int from, String kind, int idx) throws InterruptedException {
        // The sleep runs in the update clause, giving up to 500 polls 10 ms apart, about 5 s,
        // before the AssertionError; the events are read again on each pass.
        for (int i = 0; i < 500; i++, Thread.sleep(10)) {
            List<ReadableMap> found = events();
            // Math.min keeps subList valid when from is past the events gathered so far; it then
            // yields an empty list and the loop waits.
            for (ReadableMap e : found.subList(Math.min(from, found.size()), found.size())) {
                // An idx below 0 matches any index, so next(6, "position", -1) returns the first
                // position event of any idx.
                if (e.getString("event").equals(kind) && (idx < 0 || e.getInt("idx") == idx)) {
                    return e;
                }
            }
        }
        throw new AssertionError("no " + kind + " " + idx + " event after " + from);
    }

    private static String point(double[] p) {
        // Doubles are written with Double.toString: {22.54, 114.05} becomes
        // {"latitude":22.54,"longitude":114.05}.
        return "{\"latitude\":" + p[0] + ",\"longitude\":" + p[1] + "}";
    }

    @Test
    public void theMarkerPlaysAlongTheTrack() throws Exception {
        XLXMapRegister.getInstance().setMapType(provider);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReactApplicationContext context = new ReactInstanceManager(RuntimeEnvironment.getApplication(),
                Arrays.asList(new XLXMapViewPackage())).getCurrentReactContext();
        context.onHostResume(activity);
        bridge = context.getCatalystInstance();
        view = (ViewGroup) bridge.createView("MapView", "{\"pageType\":4}");
        FrameLayout root = new FrameLayout(activity);
        // Exact 1080x1920 measure and layout give the map a non-zero size before any command runs.
        root.addView(view, new FrameLayout.LayoutParams(1080, 1920));
        activity.setContentView(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // This runs whatever creation and layout posted; the absolute indices below assume the
        // first onPathPlayEvent is the first accelerate.
        events();

        cmd("addMarker", "[\"car\",{\"position\":" + point(PATH[0]) + "}]");
        cmd("setDeviceAnimMark", "[\"car\"]");
        StringBuilder points = new StringBuilder();
        for (double[] p : PATH) {
            // A comma is added before every point but the first, making a JSON array of all five
            // points.
            points.append(points.length() == 0 ? "" : ",").append(point(p));
        }
        cmd("setDeviceAnimData", "[[" + points + "]]");
        // Four accelerates produce events 0 to 3, the fifth produces event 4 at level 5, and the
        // slowdown produces event 5 at level 4, so playback events begin at index 6.
        for (int i = 0; i < 4; i++) {
            cmd("deviceAnimAccelerate", "[]");
        }
        List<ReadableMap> events = cmd("deviceAnimAccelerate", "[]");           // one past the top level
        assertEquals("accelerate", events.get(4).getString("event"));
        assertEquals(5, events.get(4).getInt("playSpeedLv"));
        events = cmd("deviceAnimSlowDown", "[]");
        assertEquals("slowdown", events.get(5).getString("event"));
        assertEquals(4, events.get(5).getInt("playSpeedLv"));

        // play: positions along the path, x longitude, y latitude, heading north then east
        cmd("deviceAnimPlay", "[]");
        // Searching from index 6 skips the six speed events; the first step north must report
        // angle 0, and the last step east angle 90.
        ReadableMap first = next(6, "position", -1);
        assertEquals(0, first.getInt("idx"));
        assertEquals(PATH[0][1], first.getDouble("x"), 1e-12);
        assertEquals(0, first.getDouble("angle"), 1e-9);
        ReadableMap end = next(6, "position", 4);
        assertEquals(PATH[4][1], end.getDouble("x"), 1e-12);
        assertEquals(PATH[4][0], end.getDouble("y"), 1e-12);
        assertEquals(90, end.getDouble("angle"), 0.01);
        // The marker is reached differently per provider. On 0 it is held in an object under a
        // view tag, on 3 it is the field selectedMarker, and otherwise currentMarker. On 0 its
        // position is a field; otherwise getPosition is called. It must end on PATH[4].
        Object holder = provider == 0 ? view.getTag(R.id.view_tag_baiduMap) : view;
        Object marker = ReflectionHelpers.getField(holder, provider == 3 ? "selectedMarker" : "currentMarker");
        Object at = provider == 0 ? ReflectionHelpers.getField(marker, "position")
                : ReflectionHelpers.callInstanceMethod(marker, "getPosition");
        assertEquals(PATH[4][0], (double) ReflectionHelpers.getField(at, "latitude"), 1e-12);
        assertEquals(PATH[4][1], (double) ReflectionHelpers.getField(at, "longitude"), 1e-12);

        // replay from the end: a pause, then the path again from its start; pause stops it
        int mark = events().size();
        assertEquals("pause", cmd("deviceAnimReplay", "[]").get(mark).getString("event"));
        assertEquals(0, next(mark, "position", -1).getInt("idx"));
        cmd("deviceAnimPause", "[]");
        next(mark + 1, "pause", -1);
        // The first sleep lets any step already underway land; the count is then taken, and 150 ms
        // later it must be unchanged.
        Thread.sleep(100);
        mark = events().size();
        Thread.sleep(150);                                  // no position after the pause
        assertEquals(mark, events().size());

        // seek, then play from the point sought; reset goes back to the start
        cmd("deviceAnimSeek", "[3]");
        cmd("deviceAnimPlay", "[]");
        assertEquals(3, next(mark, "position", -1).getInt("idx"));
        next(mark, "position", 4);
        List<ReadableMap> reset = cmd("deviceAnimReset", "[]");
        // The mark is the size after reset, whose last event is a pause; the next play must start
        // again at idx 0.
        mark = reset.size();
        assertEquals("pause", reset.get(mark - 1).getString("event"));
        cmd("deviceAnimPlay", "[]");
        assertEquals(0, next(mark, "position", -1).getInt("idx"));
        // The final pause stops playback before the test returns.
        cmd("deviceAnimPause", "[]");
    }
}
