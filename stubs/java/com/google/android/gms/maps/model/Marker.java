// Stand-in for Google Maps' Marker: a marker kept by the map with its options and setter values
// (anchor at the bottom centre of the icon by default); remove() takes it out of the map.
package com.google.android.gms.maps.model;

import android.graphics.Point;

import com.google.android.gms.maps.Projection;

import java.util.List;

public final class Marker {
    /** Size in px of the SDK's own pin, used for a marker without an icon. */
    private static final int DEFAULT_ICON_SIZE = 48;

    private final List<Object> overlays;
    private final MarkerOptions options;
    private Object tag;
    private LatLng position;
    private boolean visible;
    private BitmapDescriptor icon;
    private float anchorU = 0.5f;
    private float anchorV = 1f;
    private float zIndex;
    private float rotation;

    /** Made by GoogleMap.addMarker, which passes the list of overlays the map keeps. */
    public Marker(MarkerOptions options, List<Object> overlays) {
        this.options = options;
        this.overlays = overlays;
        this.position = options.position;
        this.visible = options.visible;
        this.icon = options.icon;
        overlays.add(this);
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getRotation() {
        return rotation;
    }

    public void remove() {
        overlays.remove(this);
    }

    /**
     * Stand-in only (the map's hit test): whether the screen point x,y falls on the icon of this
     * visible marker, the icon's bounds placed by the anchor around the projected position.
     */
    public boolean covers(Projection projection, float x, float y) {
        if (!visible || position == null) {
            return false;
        }
        int width = icon != null && icon.bitmap != null ? icon.bitmap.getWidth() : DEFAULT_ICON_SIZE;
        int height = icon != null && icon.bitmap != null ? icon.bitmap.getHeight() : DEFAULT_ICON_SIZE;
        Point at = projection.toScreenLocation(position);
        float left = at.x - anchorU * width;
        float top = at.y - anchorV * height;
        return x >= left && x <= left + width && y >= top && y <= top + height;
    }
}
