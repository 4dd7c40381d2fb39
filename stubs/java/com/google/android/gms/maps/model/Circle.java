// Stand-in for Google Maps' Circle: a circle kept by the map with its options and setter values
// (the SDK's defaults: 10 px black stroke, no fill); remove() takes it out of the map.
package com.google.android.gms.maps.model;

import android.graphics.Color;

import java.util.List;

public final class Circle {
    private final List<Object> overlays;
    private final CircleOptions options;
    private Object tag;
    private LatLng center;
    private double radius;
    private float strokeWidth = 10;
    private int strokeColor = Color.BLACK;
    private int fillColor = Color.TRANSPARENT;

    /** Made by GoogleMap.addCircle, which passes the list of overlays the map keeps. */
    public Circle(CircleOptions options, List<Object> overlays) {
        this.options = options;
        this.overlays = overlays;
        overlays.add(this);
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public Object getTag() {
        return tag;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void remove() {
        overlays.remove(this);
    }
}
