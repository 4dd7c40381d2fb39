// Stand-in for Google Maps' Polyline: a line kept by the map with its options and setter values
// (the SDK's defaults: 10 px, black); remove() takes it out of the map.
package com.google.android.gms.maps.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Object> overlays;
    private final PolylineOptions options;
    private Object tag;
    private List<LatLng> points = new ArrayList<>();
    private float width = 10;
    private int color = Color.BLACK;

    /** Made by GoogleMap.addPolyline, which passes the list of overlays the map keeps. */
    public Polyline(PolylineOptions options, List<Object> overlays) {
        this.options = options;
        this.overlays = overlays;
        overlays.add(this);
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public Object getTag() {
        return tag;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public void remove() {
        overlays.remove(this);
    }
}
