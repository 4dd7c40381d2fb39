// Stand-in for the AMap SDK's Marker: a marker overlay kept by the map. Its setters update its
// MarkerOptions (read back by getOptions()); it carries one app object; remove() takes it off the map.
package com.amap.api.maps.model;

import java.util.List;

public class Marker {
    private final MarkerOptions options;
    private final List<Marker> owner;
    private Object object;

    public Marker(MarkerOptions options, List<Marker> owner) {
        this.options = options != null ? options : new MarkerOptions();
        this.owner = owner;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setPosition(LatLng position) {
        options.position(position);
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public void setVisible(boolean visible) {
        options.visible(visible);
    }

    public boolean isVisible() {
        return options.isVisible();
    }

    public void setAnchor(float u, float v) {
        options.anchor(u, v);
    }

    public void setIcon(BitmapDescriptor icon) {
        options.icon(icon);
    }

    public void setZIndex(float zIndex) {
        options.zIndex(zIndex);
    }

    public void setRotateAngle(float angle) {
        options.rotateAngle(angle);
    }

    public void remove() {
        if (owner != null) {
            owner.remove(this);
        }
    }
}
