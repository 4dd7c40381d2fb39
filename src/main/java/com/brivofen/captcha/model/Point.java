package com.brivofen.captcha.model;

/**
 * A tap position in dp; Gson writes it as {"x":..,"y":..}.
 */
public class Point {
    /**
     * Gson reads the fields themselves, so no getters are needed.
     */
    private double x;
    private double y;

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }
}
