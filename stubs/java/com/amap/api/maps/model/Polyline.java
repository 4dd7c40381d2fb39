// Stand-in for the AMap SDK's Polyline: a line overlay kept by the map; its setters update its
// PolylineOptions (read back by getOptions()); remove() takes it off the map.
package com.amap.api.maps.model;

import java.util.List;

public class Polyline {
    private final PolylineOptions options;
    private final List<Polyline> owner;

    public Polyline(PolylineOptions options, List<Polyline> owner) {
        this.options = options != null ? options : new PolylineOptions();
        this.owner = owner;
    }

    public PolylineOptions getOptions() {
        return options;
    }

    public void setPoints(List<LatLng> points) {
        options.setPoints(points);
    }

    public List<LatLng> getPoints() {
        return options.getPoints();
    }

    public void setWidth(float width) {
        options.width(width);
    }

    public void setColor(int color) {
        options.color(color);
    }

    public void setDottedLine(boolean dottedLine) {
        options.setDottedLine(dottedLine);
    }

    public void setCustomTexture(BitmapDescriptor texture) {
        options.setCustomTexture(texture);
    }

    public void setZIndex(float zIndex) {
        options.zIndex(zIndex);
    }

    public void remove() {
        if (owner != null) {
            owner.remove(this);
        }
    }
}
