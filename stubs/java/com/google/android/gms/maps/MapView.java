// Stand-in for Google Maps' MapView: a FrameLayout holding one GoogleMap, whose projection uses
// this view's size. getMapAsync answers onMapReady on the main looper; every touch goes to the
// map (drag, tap). Lifecycle calls keep state only; once destroyed, the view answers nothing more.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap map;
    private final int touchSlop;
    private boolean created;
    private boolean resumed;
    private boolean destroyed;

    /**
     * options is ignored here; the SDK's MapView applies it to the map it creates.
     */
    public MapView(Context context, GoogleMapOptions options) {
        super(context);
        map = new GoogleMap(this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void onCreate(Bundle savedInstanceState) {
        created = true;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed) {
                callback.onMapReady(map);
            }
        });
    }

    public void onResume() {
        resumed = !destroyed;
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        destroyed = true;
        resumed = false;
        map.destroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        super.dispatchTouchEvent(event);
        if (!destroyed) {
            map.onTouch(event, touchSlop);
        }
        return true;
    }
}
