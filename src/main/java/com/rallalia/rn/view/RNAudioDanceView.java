/*
 * Draws an animated audio-level waveform on a surface: four paths share one damped sine shape,
 * each scaled by its own weight and by a level that eases towards the last volume set. drawFrame,
 * an override of the render base class, receives a canvas and a time value; on the first frame
 * with a non-zero canvas it builds the size-dependent tables through updateSize, and resetState
 * clears them so a later frame rebuilds them. When the intro is enabled, two flat lines first grow
 * in from the edges, then the wave fades in.
 */
package com.rallalia.rn.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class RNAudioDanceView extends RNAudioRenderView {

    private float amplitude;
    private int viewWidth;
    private int viewHeight;
    private int centerY;

    /**
     * One weight per entry in paths, matched by index; a negative weight mirrors that path around
     * centerY.
     */
    private float[] weights;
    private List<Path> paths;
    private int strokeWidth;
    private int secondaryStrokeWidth;
    private final Paint strokePaint = new Paint();
    private int lineColor;
    private int backgroundColor;
    private final Paint fillPaint;
    private float moveSpeed;
    private int pointCount;
    private int sensitivity;

    /**
     * Largest change of currentLevel per frame, derived from sensitivity; it stays 0 until
     * updateSize or setSensibility runs.
     */
    private float smoothStep;

    private float currentLevel = 0.0f;

    private int volume = 0;
    /**
     * Pixel x of each of the pointCount + 1 sample points, with normalizedX holding the same
     * points mapped onto -2..2; both stay null until updateSize succeeds, which is what needsInit
     * tests.
     */
    private float[] xPositions;
    private float[] normalizedX;
    private SparseArray<Double> cachedScaling;

    private boolean introDone;
    private int introProgress;

    private float fadeProgress;

    private boolean introEnabled;

    private boolean transparentBg;

    /**
     * Time of the last accepted volume, used by setDanceVolume to drop updates that arrive within
     * 50 ms of it.
     */
    long lastVolumeTime = System.currentTimeMillis();

    public RNAudioDanceView(Context context) {
        this(context, null);
    }

    public RNAudioDanceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RNAudioDanceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strokePaint.setDither(true);
        strokePaint.setAntiAlias(true);

        paths = new ArrayList<>();
        // Four paths to match the four weights; drawFrame indexes weights by path index, so both
        // must keep the same length.
        for (int i = 0; i < 4; i++) {
            paths.add(new Path());
        }
        weights = new float[]{0.5f, 0.1f, -0.25f, 0.25f};
        cachedScaling = new SparseArray<Double>();

        introDone = false;
        introProgress = 0;

        fadeProgress = 0.0f;
        introEnabled = false;
        transparentBg = true;

        fillPaint = new Paint();
        fillPaint.setDither(true);
        fillPaint.setAntiAlias(true);

        initDefaults();
    }

    public void restart(){
        super.start();
    }

    // Advances the fade-in alpha factor while the intro animation is enabled.
    private float nextFadeProgress() {
        if (!introEnabled) {
            return 1;
        }
        if (fadeProgress < 1) {
            fadeProgress += 0.02f;
        } else {
            fadeProgress = 1;
        }
        return fadeProgress;
    }

    private void initDefaults() {
        backgroundColor = Color.WHITE;
        pointCount = 64;

        lineColor = Color.parseColor("#2ED184");
        strokeWidth = 6;
        secondaryStrokeWidth = 2;

        moveSpeed = 250;
        sensitivity = 5;
        clampVolume();
        clampSensitivity();
        // Keeping the surface on top with a translucent format lets the transparent clear in
        // drawBackground show what lies behind the view.
        setZOrderOnTop(true);
        if (getHolder() != null) {
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
    }

    @Override
    protected void drawFrame(Canvas canvas, long time) {
        // Feeds the wave phase; sampleWave wraps it every 2, so with the default moveSpeed of 250
        // the wave repeats every 500 time units.
        float offset = time / moveSpeed;
        if (needsInit()) {
            updateSize(canvas.getWidth(), canvas.getHeight());
        }

        // While the intro is still running, only the intro lines are drawn for this frame.
        if(!drawIntro(canvas)){
            return;
        }

        rewindPaths();
        updateLevel();
        // The size is re-checked at every point because resetState can clear xPositions; if the
        // canvas still has no size, the frame is abandoned.
        for (int x = 0; x <= pointCount; x++) {
            if (needsInit()) {
                updateSize(canvas.getWidth(), canvas.getHeight());
                if (needsInit()) {
                    return;
                }
            }
            float xPos = xPositions[x];
            float xPosNorm = normalizedX[x];
            double scalar = sampleWave(xPosNorm, offset);
            float amplitudeScalar = (float) (amplitude * scalar);

            for (int i = 0; i < paths.size(); i++) {
                // With height 300 (amplitude 100), a sample at the centre where sin is 1 (scaling
                // 2), level 100 and weight 0.5, this gives 0.5 * 100 * 2 * 100 * 0.01 = 100 px
                // below centerY.
                float power = weights[i] * amplitudeScalar * currentLevel * 0.01f;
                paths.get(i).lineTo(xPos, centerY + power);
            }
        }

        for (int i = 0; i < paths.size(); i++) {
            // Leaves the pen at the right edge on the centre line without adding a segment.
            paths.get(i).moveTo(viewWidth, centerY);
        }

        // nextFadeProgress runs once per path, so four steps of 0.02 are taken per frame and the
        // fade-in completes after about 13 frames; path 0 reaches full alpha, the thinner paths
        // cap at 100 of 255.
        for (int i = 0; i < paths.size(); i++) {
            if (i == 0) {
                strokePaint.setStrokeWidth(strokeWidth);
                strokePaint.setAlpha((int) (nextFadeProgress() * 0xff));
            } else {
                strokePaint.setStrokeWidth(secondaryStrokeWidth);
                strokePaint.setAlpha((int) (nextFadeProgress() * 100));
            }
            canvas.drawPath(paths.get(i), strokePaint);
        }

    }

    // Draws two flat lines growing towards the center; returns true once the intro has finished.
    private boolean drawIntro(Canvas canvas) {
        // drawIntro does not rewind paths, so the intro segments collect in paths 0 and 1 until
        // drawFrame rewinds them once the intro is over.
        if(introDone || !introEnabled){
            return true;
        }
        paths.get(0).moveTo(0,centerY);
        paths.get(1).moveTo(viewWidth,centerY);

        for(int x = 1;x<=pointCount;x++){
            // Spreads pointCount points evenly up to introProgress, so the last point lands
            // exactly on introProgress.
            float position = x * 1.f * introProgress/pointCount;
            paths.get(0).lineTo(position,centerY);
            paths.get(1).lineTo(viewWidth - position,centerY);
        }
        paths.get(0).moveTo(viewWidth/2.0f,centerY);
        paths.get(1).moveTo(viewWidth/2.0f,centerY);

        // Integer step of a sixtieth of the width; at width 1080 it is 18, so progress passes 540
        // on the 31st intro frame, which then reports the intro as finished.
        introProgress += viewWidth/60;

        canvas.drawPath(paths.get(0),strokePaint);
        canvas.drawPath(paths.get(1),strokePaint);

        if(introProgress>viewWidth/2){
            introDone = true;
            return true;
        }
        return false;
    }

    /**
     * The weights check never changes the result after construction; in practice this asks whether
     * updateSize has built the tables yet.
     */
    private boolean needsInit() {
        return xPositions == null || normalizedX == null || weights == null;
    }

    private void rewindPaths() {
        for (int i = 0; i < paths.size(); i++) {
            paths.get(i).rewind();
            paths.get(i).moveTo(0, centerY);
        }
    }

    @Override
    protected void drawBackground(Canvas canvas) {
        if(transparentBg){
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }else{
            canvas.drawColor(this.backgroundColor);
        }
    }

    @Override
    public void resetView() {
        super.resetView();
        clearCanvas();
    }

    public void stopRender() {
        super.stop();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    public void setBackGroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        // Only exactly Color.TRANSPARENT switches to clearing the surface; any other color, even a
        // partly transparent one, is painted.
        this.transparentBg = (backgroundColor == Color.TRANSPARENT);
    }

    public void setDanceVolume(double decibel) {
        long currentTime = System.currentTimeMillis();
        // Calls closer than 50 ms to the last accepted one are ignored, and the timestamp only
        // moves on accepted calls.
        if((currentTime - lastVolumeTime) < 50){
            return;
        }
        // The cast truncates, e.g. 42.9 becomes 42; clampVolume then caps the value at 100.
        this.setVolume((int) decibel);
        lastVolumeTime = System.currentTimeMillis();
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        strokePaint.setColor(lineColor);
    }

    public void setMoveSpeed(float moveSpeed) {
        this.moveSpeed = moveSpeed;
    }

    public void setSensibility(int sensibility) {
        this.sensitivity = sensibility;
        clampSensitivity();
        // For example, sensibility 20 is clamped to 10, giving a step of 3.5 per frame.
        smoothStep = sensitivity *0.35f;
    }

    public void setTransparentBg(boolean transparentBg){
        this.transparentBg = transparentBg;
    }

    public void setVolume(int vol) {
        this.volume = vol;
        clampVolume();
    }

    public void resetVolume(){
        this.volume = 0;
    }

    public void refresh(){
        resetView();
        resetFrameTime();
    }

    /**
     * Caps only the upper bound; values below zero are kept as given.
     */
    private void clampVolume() {
        if (volume > 100) {
            volume = 100;
        }
    }

    private void clampSensitivity() {
        if (sensitivity > 10) {
            sensitivity = 10;
        }
        if (sensitivity < 1) {
            sensitivity = 1;
        }
    }

    // Moves the displayed level towards the current volume by at most one step per frame.
    private void updateLevel(){
        // With a step of 1.75: from 0 towards volume 50 the level rises by 1.75 per frame and
        // snaps to 50 once within 1.75 of it. Falling towards volume 0 from 3, the level is first
        // set to 3.5 (two steps), then drops to 1.75, then snaps to 0.
        if(currentLevel < volume - smoothStep){
            currentLevel += smoothStep;
        } else if(currentLevel > volume + smoothStep){
            if(currentLevel < smoothStep * 2){
                currentLevel = smoothStep * 2;
            }else{
                currentLevel -= smoothStep;
            }
        } else {
            currentLevel = volume;
        }
    }

    /**
     * Clearing xPositions makes needsInit true, so the next frame runs updateSize again, and the
     * intro restarts from zero.
     */
    private void resetState(){
        introProgress = 0;
        fadeProgress = 0;
        introDone = false;
        xPositions = null;
    }

    private void updateSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        // Stores the size even when it is unusable; with a zero side the tables stay null and
        // drawing waits for a later frame.
        if (width == 0 || height == 0 || pointCount == 0) {
            return;
        }
        // Half the height rounded down, e.g. height 301 gives centerY 150; amplitude is a third of
        // the height.
        centerY = height >> 1;
        amplitude = height / 3.0f;
        smoothStep = sensitivity *0.35f;
        xPositions = new float[pointCount + 1];
        normalizedX = new float[pointCount + 1];
        // At width 1080 with 64 intervals the spacing is 16.875 px, giving x from 0 to 1080 and
        // normalizedX from -2 to 2.
        float dividerWidth = ((float) width / pointCount);
        for (int i = 0; i <= pointCount; i++) {
            float x = i * dividerWidth;
            xPositions[i] = x;
            normalizedX[i] = 4 * (x / viewWidth) - 2;
        }

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(lineColor);
        strokePaint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void onRenderEnd() {
        // The tables are reset and the parent's end handling runs only when the tables are
        // missing; the render is restarted in every case.
        if (needsInit()) {
            resetState();
            super.onRenderEnd();
        }

       super.start();
    }

    // Shifted sine wave damped towards the edges by 8 / (x^4 + 4); the damping is cached per x.
    private double sampleWave(float normalizedX, float offset) {
        // The cache key is the normalized x in thousandths, e.g. -2 becomes -2000, so sample
        // points closer than 0.001 share one damping value.
        int cacheKey = (int) (normalizedX * 1000);
        offset = offset % 2;
        double phase = Math.PI * offset;
        double x = Math.PI * normalizedX;
        x =  x- phase;

        double y = Math.sin(x);
        final double scaling;
        if (cachedScaling.indexOfKey(cacheKey) > -1) {
            scaling = cachedScaling.get(cacheKey);
        } else {
            // The damping 8 / (x^4 + 4) is 2 at the centre and 8 / 20 = 0.4 at either edge, where
            // x = ±2.
            double d = Math.pow(normalizedX, 4);
            scaling = 8 / (d + 4);
            cachedScaling.put(cacheKey, scaling);
        }

        return y * scaling;
    }

    public void clearCanvas() {
        Canvas canvas = null;
        try {
            // Locking with a null rect targets the whole surface; if locking fails the exception
            // is swallowed and the paths are not rewound.
            canvas = getHolder().lockCanvas(null);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            rewindPaths();
        } catch (Exception e) {
            // Surface not available; nothing to clear.
        } finally {
            // The canvas is posted only when the lock succeeded.
            if (canvas != null) {
                getHolder().unlockCanvasAndPost(canvas);
            }
        }
    }

}
