// Stand-in for the Baidu Map SDK's Circle: a centre, a radius in metres, an outline and a fill.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Circle extends Overlay {
    LatLng center;
    int radius = 0;
    Stroke stroke;
    int fillColor = 0;

    Circle() {
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setStroke(Stroke stroke) {
        this.stroke = stroke;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }
}
