/*
 * Holds a float x/y pair that defaults to 0.5 each; MarkerInfo uses it as the marker anchor.
 */
package com.meltara.map.model;

import java.io.Serializable;

/**
 *  地图坐标点
 */
public class MapPoint implements Serializable {
    /**
     *  x坐标
     */
    public float x = 0.5f;
    /**
     *  y坐标
     */
    public float y = 0.5f;

    public MapPoint() {

    }

    /**
     *  构造函数
     */
    public MapPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     *  构造函数
     */
    public MapPoint(double x, double y) {
        // The doubles are narrowed to float and lose any precision beyond it.
        this.x = (float)x;
        this.y = (float)y;
    }
}
