// Stand-in for the Baidu Map SDK's TextureMapView: a FrameLayout holding one BaiduMap (no tiles
// drawn). Its first layout with a size counts as the first rendered frame. Every touch goes to
// the map's touch listener; a drag past the touch slop moves the camera, a tap without a drag
// is a click on the map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class TextureMapView extends FrameLayout {
    private final BaiduMap map;
    private boolean created = false;
    private boolean resumed = false;
    private boolean rendered = false;
    private boolean scaleControl = true;
    private boolean zoomControls = true;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging = false;

    public TextureMapView(Context context) {
        super(context);
        map = new BaiduMap(this);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onCreate(Context context, Bundle savedInstanceState) {
        created = true;
    }

    public void onResume() {
        resumed = !map.destroyed;
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        resumed = false;
        map.destroy();
    }

    /**
     * Only stores the flag and draws nothing, whereas the SDK's view shows or hides its scale bar
     * on screen.
     */
    public void showScaleControl(boolean show) {
        scaleControl = show;
    }

    public void showZoomControls(boolean show) {
        zoomControls = show;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!rendered && w > 0 && h > 0 && !map.destroyed) {
            rendered = true;
            map.rendered();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (map.destroyed) {
            return false;
        }
        map.touched(event);
        // Only one-pointer drags and taps are handled here; the SDK's view also zooms and rotates
        // the map on two-finger gestures.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    dragging = Math.hypot(event.getX() - downX, event.getY() - downY) > slop;
                }
                if (dragging) {
                    map.dragged(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    map.tapped(event.getX(), event.getY());
                }
                dragging = false;
                break;
            default:
                dragging = false;
                break;
        }
        return true;
    }
}
