// Stand-in for the Baidu Map SDK's UiSettings: the gesture switches of a map (all on at first);
// the map's drag handling reads the scroll switch.
package com.baidu.mapapi.map;

public final class UiSettings {
    boolean rotateGestures = true;
    boolean twoTouchClickZoom = true;
    boolean zoomGestures = true;
    boolean scrollGestures = true;

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setTwoTouchClickZoomEnabled(boolean enabled) {
        twoTouchClickZoom = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }
}
