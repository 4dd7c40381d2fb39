/*
 * Drives the word-tap captcha view with synthetic taps on an xhdpi screen, where one dp is two
 * pixels, and checks the JSON the listener gets. setUp sizes the cover and content frame from the
 * bitmap, setSize sets how many taps end a round, each tap adds a numbered dot, and scheduleReset
 * clears dots and points one second later on the main looper.
 */
package com.brivofen.captcha.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.brivofen.captcha.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** C5: the word-tap captcha control, tapped with MotionEvents on a 2x screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class WordImageViewTest {
    /**
     * One entry per finished round, holding the JSON array string the view passed to its listener.
     */
    private final List<String> results = new ArrayList<>();

    /**
     * Sends DOWN then UP at the same point, 50 ms apart, straight into onTouchEvent, so no layout
     * or dispatch is needed; both events are recycled after use.
     */
    private static void tap(WordImageView view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.onTouchEvent(down);
        view.onTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    @Test
    public void tapsBecomePointsInDp() throws Exception {
        WordImageView view = new WordImageView(RuntimeEnvironment.getApplication());
        view.setWordListenner(points -> results.add(points));
        // A 310x155 bitmap read as dp gives 620x310 pixels at 2x, which the next two asserts
        // check.
        view.setUp(Bitmap.createBitmap(310, 155, Bitmap.Config.ARGB_8888));
        // The image's pixels are taken as dp.
        assertEquals(620, view.findViewById(R.id.word_iv_cover).getLayoutParams().width);
        assertEquals(310, view.findViewById(R.id.word_fl_content).getLayoutParams().height);
        ViewGroup content = view.findViewById(R.id.word_fl_content);

        view.setSize(3);
        tap(view, 100, 40);
        tap(view, 300, 61);
        assertEquals(0, results.size());
        // The third tap completes the round of three, so the listener fires once; each pixel value
        // is halved, e.g. 100,40 becomes 50,20, 61 becomes 30.5 and 500 becomes 250.
        tap(view, 500, 200);
        assertEquals(1, results.size());
        JSONArray points = new JSONArray(results.get(0));
        assertEquals(3, points.length());
        assertEquals(50, points.getJSONObject(0).getDouble("x"), 1e-6);
        assertEquals(20, points.getJSONObject(0).getDouble("y"), 1e-6);
        assertEquals(30.5, points.getJSONObject(1).getDouble("y"), 1e-6);
        assertEquals(250, points.getJSONObject(2).getDouble("x"), 1e-6);
        // Cover, flash and one numbered dot per tap.
        assertEquals(5, content.getChildCount());

        // A tap past the count sends nothing more.
        tap(view, 10, 10);
        assertEquals(1, results.size());

        // One second after scheduleReset the dots and points are gone; a new round starts empty.
        view.scheduleReset();
        // Advances the main looper clock by one second so the delayed reset runs.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Only the cover and flash remain once the dots are removed.
        assertEquals(2, content.getChildCount());
        view.setSize(1);
        tap(view, 20, 30);
        assertEquals(2, results.size());
        // 20,30 in pixels halves to 10,15 dp; the round of one ends on this single tap.
        assertEquals("[{\"x\":10.0,\"y\":15.0}]", results.get(1));
    }
}
