// Stand-in for the AMap SDK's Circle: a circle overlay kept by the map with its setter values;
// remove() takes it off the map.
package com.amap.api.maps.model;

import java.util.List;

public class Circle {
    private final List<Circle> owner;
    private LatLng center;
    private double radius;
    private float strokeWidth = 10f;
    private int strokeColor = 0xFF000000;
    private int fillColor = 0xFF000000;

    /**
     * The options are ignored here, so a new circle has no center and a radius of 0 until its
     * setters run; in the AMap SDK, the circle takes these values from its CircleOptions.
     */
    public Circle(CircleOptions options, List<Circle> owner) {
        this.owner = owner;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public double getRadius() {
        return radius;
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void remove() {
        if (owner != null) {
            owner.remove(this);
        }
    }
}
