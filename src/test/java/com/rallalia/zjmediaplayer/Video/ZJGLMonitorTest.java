/*
 * Checks ZJGLMonitor's two snapshot paths. image() hands back the bitmap last given to
 * displayBitmap, at that bitmap's own size, after a lossy YUV420P round trip. snapshot() copies
 * the laid-out view through PixelCopy at the view's size. It also checks that configListener
 * receives surface size changes. assertColor is public and static so other tests can compare
 * colours with the same tolerance.
 */
package com.rallalia.zjmediaplayer.Video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.rallalia.zjmediaplayer.Listener.ZJDisplayRatioType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** F1: a bitmap shown in the monitor comes back through the native snapshot; PixelCopy snapshots the view. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZJGLMonitorTest {
    /**
     * Filled in by the snapshot callbacks.
     */
    private final Bitmap[] shot = new Bitmap[1];

    /** Each channel within 40 of the expected colour (the YUV420P round trip is lossy). */
    public static void assertColor(int expected, int actual) {
        String message = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
        // Red, green and blue are compared with a tolerance of 40 each; alpha is not compared.
        assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) <= 40);
        assertTrue(message, Math.abs(Color.green(expected) - Color.green(actual)) <= 40);
        assertTrue(message, Math.abs(Color.blue(expected) - Color.blue(actual)) <= 40);
    }

    @Test
    public void displayedBitmapComesBackFromBothSnapshotPaths() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ZJGLMonitor monitor = new ZJGLMonitor(activity);
        // The 40x20 layout params fix the size the PixelCopy snapshot must have.
        activity.setContentView(monitor, new ViewGroup.LayoutParams(40, 20));
        shadowOf(Looper.getMainLooper()).idle();

        // Nothing shown yet: the native image path answers with no bitmap.
        shot[0] = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        monitor.image((m, bitmap) -> shot[0] = bitmap);
        assertNull(shot[0]);

        // A 4x2 bitmap: the left 2x2 block stays red and the right 2x2 block turns blue, so each
        // 2x2 chroma sample covers a single colour.
        Bitmap picture = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        picture.setPixel(2, 0, Color.BLUE);
        picture.setPixel(3, 0, Color.BLUE);
        picture.setPixel(2, 1, Color.BLUE);
        picture.setPixel(3, 1, Color.BLUE);
        monitor.displayBitmap(picture);
        // The ratio type is set after display, yet image() still returns the source's 4x2 size.
        monitor.displayRatioType(ZJDisplayRatioType.ScaleAspectFill);
        monitor.image((m, bitmap) -> shot[0] = bitmap);
        // image() has answered by the time it returns, so the size can be checked at once.
        assertEquals(4, shot[0].getWidth());
        assertEquals(2, shot[0].getHeight());
        assertColor(Color.RED, shot[0].getPixel(0, 0));
        assertColor(Color.RED, shot[0].getPixel(1, 1));
        assertColor(Color.BLUE, shot[0].getPixel(3, 1));

        // PixelCopy copies the view at its laid-out size.
        CountDownLatch done = new CountDownLatch(1);
        monitor.snapshot((m, bitmap) -> {
            shot[0] = bitmap;
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertNotNull(shot[0]);
        assertEquals(40, shot[0].getWidth());
        assertEquals(20, shot[0].getHeight());

        // A resized surface reaches the configured callback.
        int[] size = new int[2];
        monitor.configListener(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                size[0] = width;
                size[1] = height;
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        // The fake surface holder reports an 80x40 change, which must reach the callback
        // unchanged.
        shadowOf(monitor).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 80, 40);
        assertArrayEquals(new int[]{80, 40}, size);
    }
}
