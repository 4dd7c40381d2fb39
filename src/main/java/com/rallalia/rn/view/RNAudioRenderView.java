package com.rallalia.rn.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * A SurfaceView drawn by its own thread: each frame is drawBackground, then drawFrame with the
 * milliseconds of animation so far. The clock stands while rendering is stopped.
 */
public abstract class RNAudioRenderView extends SurfaceView {
    /**
     * About 60 frames a second, though each frame also takes its drawing time.
     */
    private static final long FRAME_INTERVAL_MS = 16;

    private Thread renderThread;
    private volatile boolean running;
    private volatile long frameTime;

    public RNAudioRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected abstract void drawFrame(Canvas canvas, long timeMs);

    protected abstract void drawBackground(Canvas canvas);

    /**
     * Does nothing while a render thread exists; stop must run before a new start.
     */
    public synchronized void start() {
        if (renderThread != null) {
            return;
        }
        running = true;
        renderThread = new Thread(this::renderLoop, "RNAudioRenderView");
        renderThread.start();
    }

    public void stop() {
        Thread thread;
        // The thread is taken and cleared under the lock so a concurrent start sees null only
        // after running is false.
        synchronized (this) {
            running = false;
            thread = renderThread;
            renderThread = null;
        }
        // Joining itself would never return, so a stop from inside drawFrame only lowers the flag.
        if (thread != null && thread != Thread.currentThread()) {
            // Wakes the thread from its sleep so the join does not wait out the frame interval.
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
                // The interrupt is restored for the caller, who may be waiting on it.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Stops rendering and sets the clock back to zero. */
    public void resetView() {
        // Stopped first, so the loop cannot add time after the clock is set to zero.
        stop();
        resetFrameTime();
    }

    /** Called when a render run is over and the next one starts from the beginning. */
    public void onRenderEnd() {
        resetFrameTime();
    }

    public void resetFrameTime() {
        frameTime = 0;
    }

    private void renderLoop() {
        // Starts at now, so time spent stopped is never added to frameTime.
        long last = SystemClock.uptimeMillis();
        while (running) {
            long now = SystemClock.uptimeMillis();
            // Elapsed time is added, not set, so the clock goes on from where the last run
            // stopped.
            frameTime += now - last;
            last = now;
            // No canvas while the surface does not exist; the frame is skipped.
            Canvas canvas = getHolder().lockCanvas();
            if (canvas != null) {
                try {
                    drawBackground(canvas);
                    drawFrame(canvas, frameTime);
                } finally {
                    // In finally, so a throwing draw still releases the surface for the next
                    // lockCanvas.
                    getHolder().unlockCanvasAndPost(canvas);
                }
            }
            try {
                Thread.sleep(FRAME_INTERVAL_MS);
            } catch (InterruptedException e) {
                // An interrupt from stop ends the loop at once, whatever running says.
                return;
            }
        }
    }
}
