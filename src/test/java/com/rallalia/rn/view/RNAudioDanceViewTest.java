/*
 * Drives RNAudioDanceView through the React Native bridge of the media player package, as JS
 * would, and checks its drawing on native-graphics bitmaps. A view is created from JSON props, and
 * commands are looked up by name in the view manager's command map and dispatched with JSON
 * argument arrays. Events sent by the view are read back from the bridge. A running animation is
 * detected by a live thread named RNAudioRenderView. Drawing is checked by rendering single frames
 * with drawBackground then drawFrame and counting line pixels away from the centre row.
 */
package com.rallalia.rn.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReadableMap;
import com.rallalia.rn.RNMediaPlayerPackage;
import com.rallalia.rn.utils.RNFrameViewWapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** F5: the AudioDanceView as JS drives it through the media player package. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RNAudioDanceViewTest {
    /**
     * Bitmap size for every frame; the centre row is H / 2 = 45.
     */
    private static final int W = 128;
    private static final int H = 90;
    private CatalystInstance bridge;
    private Map<String, Integer> commands;

    @Before
    public void setUp() {
        bridge = new ReactInstanceManager(RuntimeEnvironment.getApplication(),
                Collections.singletonList(new RNMediaPlayerPackage())).getCurrentReactContext().getCatalystInstance();
        // Command ids come from the manager's own map, so the test calls commands by name as JS
        // does.
        commands = bridge.getViewManager("AudioDanceView").getCommandsMap();
    }

    private void command(RNFrameViewWapper<?> view, String name, String args) {
        bridge.dispatchCommand(view, commands.get(name), args);
    }

    /**
     * Scans every thread in the JVM for a live one with the render thread's name.
     */
    private static boolean rendering() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("RNAudioRenderView") && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }

    private static Bitmap frame(RNAudioDanceView view, long time) {
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.drawBackground(canvas);
        view.drawFrame(canvas, time);
        return bitmap;
    }

    /** Line pixels further than 4 px from the centre line. */
    private static int waveHeight(Bitmap bitmap) {
        int count = 0;
        for (int x = 0; x < W; x++) {
            for (int y = 0; y < H; y++) {
                // Counts pixels whose green is above 128 and which lie more than 4 rows from row
                // 45, that is rows 0 to 40 and 50 to 89. A flat line stays inside the band and
                // yields 0.
                if (Math.abs(y - H / 2) > 4 && Color.green(bitmap.getPixel(x, y)) > 128) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void propsCommandsAndViewInfoEvent() throws Exception {
        @SuppressWarnings("unchecked")
        RNFrameViewWapper<RNAudioDanceView> wrapper = (RNFrameViewWapper<RNAudioDanceView>) bridge.createView(
                "AudioDanceView", "{\"animBackgroundColor\":\"#FF0000FF\",\"animLineColor\":\"#00FF00FF\"}");
        // The wrapper holds the real view, which the frame helpers draw on directly.
        RNAudioDanceView dance = wrapper.getWapperView();

        // Colours are RGBA strings; a colour turns the transparent background off.
        assertEquals(Color.RED, frame(dance, 0).getPixel(1, 1));

        // viewInfo sends one onViewInfo event aimed at the wrapper's id, carrying the view's
        // hashCode as viewId.
        command(wrapper, "viewInfo", "[]");
        List<CatalystInstance.Event> events = bridge.getEvents("onViewInfo");
        assertEquals(1, events.size());
        assertEquals(wrapper.getId(), events.get(0).target);
        assertEquals(dance.hashCode(), ((ReadableMap) events.get(0).payload).getInt("viewId"));

        command(wrapper, "startAnim", "[]");
        // Each state is checked right after its command, with no wait.
        assertTrue(rendering());
        command(wrapper, "pauseAnim", "[]");
        assertFalse(rendering());
        command(wrapper, "resumeAnim", "[]");
        assertTrue(rendering());
        command(wrapper, "stopAnim", "[]");
        assertFalse(rendering());

        // The volume sets the wave's height; clearAnim lets it fall back to a flat line.
        Thread.sleep(60);
        command(wrapper, "setDanceVolume", "[{\"volume\":100}]");
        Bitmap wave = null;
        // Repeated frames at one time value let the level approach the target. After 70 frames at
        // the default sensitivity the last bitmap shows a wave.
        for (int i = 0; i < 70; i++) {
            wave = frame(dance, 125);
        }
        assertTrue(waveHeight(wave) > 0);

        // The phase is time / animMoveSpeed: twice the speed value at twice the time is the same wave.
        command(wrapper, "animMoveSpeed", "[500]");
        assertTrue(wave.sameAs(frame(dance, 250)));
        // Time 125 at speed 500 gives phase 0.25, which is a different wave.
        assertFalse(wave.sameAs(frame(dance, 125)));

        command(wrapper, "clearAnim", "[]");
        Bitmap flat = null;
        for (int i = 0; i < 70; i++) {
            // After clearAnim, 70 frames let the level fall back until no pixel lies outside the
            // centre band.
            flat = frame(dance, 125);
        }
        assertEquals(0, waveHeight(flat));

        // A higher sensitivity reaches full level in 30 frames; a new line colour shows at once.
        dance.setSensibility(10);
        Thread.sleep(60);
        command(wrapper, "setDanceVolume", "[{\"volume\":100}]");
        Bitmap full = null;
        for (int i = 0; i < 30; i++) {
            full = frame(dance, 250);
        }
        // Equal to the earlier full-volume wave, since time 250 at speed 500 keeps the same phase.
        assertTrue(wave.sameAs(full));
        // updateView applies a partial prop change, and only the line colour changes.
        bridge.updateView(wrapper, "{\"animLineColor\":\"#0000FFFF\"}");
        Bitmap blue = frame(dance, 250);
        // Each pixel's blue in the new frame equals its green in the old one, so the colour
        // changed but the shape did not.
        for (int x = 0; x < W; x++) {
            for (int y = 0; y < H; y++) {
                assertEquals(Color.green(wave.getPixel(x, y)), Color.blue(blue.getPixel(x, y)));
            }
        }

        // The transparent background overrides the solid colour set at creation.
        bridge.updateView(wrapper, "{\"animTransparentBackground\":true}");
        assertEquals(Color.TRANSPARENT, frame(dance, 0).getPixel(1, 1));

        // Started again before the drop, so the check shows that dropping the view stops a running
        // render thread.
        command(wrapper, "startAnim", "[]");
        bridge.dropView(wrapper);
        assertFalse(rendering());
        assertNull(wrapper.getWapperView());
    }
}
