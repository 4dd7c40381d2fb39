package com.meltara.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meltara.map.protocol.XLXTrackPathPlayCtlListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The rules of the track playback controller (libMapTrackPlay behind XLXTrackPathPlayCtl). */
@RunWith(RobolectricTestRunner.class)
public class XLXTrackPathPlayCtlTest {
    // [lng, lat, ...]: north, east along the equator, a standing point, south, then west
    private static final double[] PATH = {0, -1, 0, 0, 1, 0, 1, 0, 1, -1, 0, -1};

    /** One frame: {x, y, angle, idx}, or null when updateFrame says the path has ended. */
    private static double[] frame(XLXTrackPathPlayCtl ctl) {
        // false means no path yet or the path has ended; frame() then gives null.
        if (!ctl.updateFrame()) {
            return null;
        }
        double[] f = new double[4];
        String[] names = {"x", "y", "angle", "idx"};
        for (int i = 0; i < 4; i++) {
            // Read through Number so int and double fields both come out as double.
            f[i] = ((Number) ReflectionHelpers.getField(ctl, names[i])).doubleValue();
        }
        return f;
    }

    @Test
    public void framesFollowThePathWithItsHeadingAndEndAtTheLastPoint() {
        XLXTrackPathPlayCtl ctl = new XLXTrackPathPlayCtl();
        assertFalse(ctl.updateFrame());                       // no path yet
        ctl.setPathData(PATH);
        double[] f = frame(ctl);                              // level 1: 1 point a second, 1/30 per frame
        assertEquals(0, f[0], 1e-9);
        // The first frame already moves 1/30 of the first segment, from y = -1 to -1 + 1/30.
        assertEquals(-1 + 1 / 30.0, f[1], 1e-9);
        double[] angles = new double[6];
        double[] last = f;
        int frames = 1;
        for (; (f = frame(ctl)) != null; frames++, last = f) {
            // The point index never goes back while playing.
            assertTrue(f[3] >= last[3]);
            // Indexed by segment; the last frame, at index 5, fills a slot that is not checked.
            angles[(int) f[3]] = f[2];
        }
        // One frame of slack on 5 x 30 = 150.
        assertEquals(150, frames, 1);                         // 5 segments at 30 frames each
        assertEquals(0, last[0], 0);                          // written exactly at the last point
        assertEquals(-1, last[1], 0);
        assertEquals(5, (int) last[3]);
        assertEquals(0, angles[0], 1e-9);                     // due north
        assertEquals(90, angles[1], 1e-9);                    // due east
        assertEquals(90, angles[2], 1e-9);                    // standing still keeps the heading
        assertEquals(180, angles[3], 1e-9);                   // due south
        assertEquals(270, angles[4], 0.01);                   // west, in 0..360
        assertFalse(ctl.updateFrame());                       // stays ended until reset or seek
        ctl.reset();
        // After reset, playback starts again from index 0.
        assertEquals(0, (int) frame(ctl)[3]);
    }

    @Test
    public void speedLevelsStayInTheirBoundsAndSeekStaysInsideThePath() {
        XLXTrackPathPlayCtl ctl = new XLXTrackPathPlayCtl();
        assertFalse(ctl.seek(0));                             // empty path
        ctl.setPathData(PATH);
        assertEquals(1, ctl.getPlaySpeedLv());
        assertFalse(ctl.slowDown());
        for (int lv = 2; lv <= 5; lv++) {
            assertTrue(ctl.accelerate());
            assertEquals(lv, ctl.getPlaySpeedLv());
        }
        assertFalse(ctl.accelerate());
        assertEquals(5, ctl.getPlaySpeedLv());
        assertEquals(-1 + 16 / 30.0, frame(ctl)[1], 1e-9);    // level 5: 16 points a second
        assertTrue(ctl.slowDown());
        assertEquals(4, ctl.getPlaySpeedLv());
        // The path's indexes run 0 to 5; seeks outside them are refused and leave the position as
        // it was.
        assertFalse(ctl.seek(-1));
        assertFalse(ctl.seek(6));
        // Speed changes keep the position: -1 + 16/30 from the frame at level 5, plus 8/30 at
        // level 4, gives -1 + 24/30.
        assertEquals(-1 + 24 / 30.0, frame(ctl)[1], 1e-9);    // 8 points a second, from the same place
        assertTrue(ctl.seek(2));
        double[] f = frame(ctl);
        assertEquals(2, (int) f[3]);
        // Segment 2 runs from (1, 0) to (1, 0), so x is exactly 1.
        assertEquals(1, f[0], 0);                             // on the standing segment
        assertTrue(ctl.seek(5));
        assertEquals(5, (int) frame(ctl)[3]);                 // the last point is still written
        assertFalse(ctl.updateFrame());
        assertTrue(ctl.seek(4));                              // a seek after the end plays again
        assertEquals(4, (int) frame(ctl)[3]);
    }

    @Test
    public void aPausedControllerThatIsDroppedIsReleased() throws Exception {
        XLXTrackPathPlayCtl ctl = new XLXTrackPathPlayCtl();
        ctl.setPathData(PATH);
        ctl.play();
        // Gives the worker time to start running frames before the pause.
        Thread.sleep(100);
        ctl.pause();
        // Once paused, nothing but this weak reference may keep the controller reachable, its
        // worker included.
        WeakReference<XLXTrackPathPlayCtl> dropped = new WeakReference<>(ctl);
        ctl = null;
        // Up to 100 rounds of GC, 20 ms apart.
        for (int i = 0; i < 100 && dropped.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertNull(dropped.get());
    }

    /**
     * The worker loop holds positions while a seek is under way (seekIndex set, as seek() does
     * before the native call) until the index nears the target, also after a long play.
     */
    @Test
    public void aSeekUnderWayHoldsStalePositionsAfterALongPlay() throws Exception {
        final int target = 30;
        final List<Integer> idx = Collections.synchronizedList(new ArrayList<Integer>());
        // A one-slot array lets the listener reach the controller it is being passed to.
        final XLXTrackPathPlayCtl[] ctl = new XLXTrackPathPlayCtl[1];
        ctl[0] = new XLXTrackPathPlayCtl(new XLXTrackPathPlayCtlListener() {
            @Override
            public void onPlayPositionChanged(double x, double y, double angle, int pointIndex) {
                idx.add(pointIndex);
                if (idx.size() == 110) {                      // past the 100-frame timeout
                    // Set from the worker's own callback, as seek() does before its native call,
                    // so the hold starts with no report in between.
                    ReflectionHelpers.setField(ctl[0], "seekIndex", target);
                }
            }

            @Override
            public void onPlayFinished() {
            }
        });
        double[] path = new double[80];
        for (int i = 0; i < 40; i++) {
            // 40 points 0.001 apart in latitude along longitude 0, so index 30 lies well inside
            // the path.
            path[2 * i + 1] = i * 0.001;
        }
        ctl[0].setPathData(path);
        ctl[0].play();
        for (int i = 0; i < 1000 && idx.size() < 110; i++) {
            Thread.sleep(10);
        }
        // Frames at the old place run in this time; none may be reported while seekIndex is set.
        Thread.sleep(200);                                    // frames pass at the old place
        assertTrue(ctl[0].seek(target));
        for (int i = 0; i < 100 && idx.size() <= 110; i++) {
            Thread.sleep(10);
        }
        ctl[0].pause();
        // The 111th report is the first after the seek and must already be at the target.
        assertEquals(target, (int) idx.get(110));
    }
}
