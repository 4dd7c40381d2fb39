/*
 * Holds a latitude/longitude pair, defaulting to 0, 0, and turns it into the LatLng type of Baidu,
 * Google or any class that XLXMapUtils.createLatLng builds.
 */
package com.meltara.map.model;

import com.baidu.mapapi.model.LatLng;
import com.meltara.map.utils.XLXMapUtils;

import java.io.Serializable;

/**
 *  地图坐标
 */
public class MapPosition implements Serializable {
    /**
     *  纬度
     */
    public double latitude = 0.0f;
    /**
     *  经度
     */
    public double longitude = 0.0f;

    public MapPosition() {

    }

    public MapPosition(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     *  经纬度坐标
     */
    public <T> T latLng(Class<T> clz) {
        // Building the requested type is left to XLXMapUtils.createLatLng with the stored values.
        return XLXMapUtils.createLatLng(clz, latitude, longitude);
    }

    /**
     *  经纬度坐标
     */
    public LatLng latLngBD() {
        return new LatLng(latitude, longitude);
    }

    /**
     *  经纬度坐标
     */
    public com.google.android.gms.maps.model.LatLng latLngGMS() {
        return new com.google.android.gms.maps.model.LatLng(latitude, longitude);
    }

    /**
     *  更新经纬度
     */
    public void update(double latitude ,
                       double longitude ) {
        // Changes this instance in place, so every holder of it sees the new coordinates.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
