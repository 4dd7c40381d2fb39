// Stand-in for the Baidu Map SDK's Marker: an icon at a position, placed by its anchor (default
// bottom centre) and raised by its y offset; the map hit-tests it on taps.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    LatLng position;
    BitmapDescriptor icon;
    float anchorX = 0.5f;
    float anchorY = 1.0f;
    int yOffset = 0;
    float rotate = 0;

    Marker() {
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setAnchor(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    public void setYOffset(int yOffset) {
        this.yOffset = yOffset;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }
}
