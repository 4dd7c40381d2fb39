// Stand-in for the AMap SDK's Projection: Web Mercator with a 256 px world at zoom 0, the camera
// target at the centre of the map view (no tilt or rotation), computed from the map's current
// camera and view size.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class Projection {
    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    public Point toScreenLocation(LatLng point) {
        CameraPosition camera = map.getCameraPosition();
        double x = worldX(point.longitude, camera.zoom) - worldX(camera.target.longitude, camera.zoom);
        double y = worldY(point.latitude, camera.zoom) - worldY(camera.target.latitude, camera.zoom);
        return new Point((int) Math.round(x + map.viewWidth() / 2.0), (int) Math.round(y + map.viewHeight() / 2.0));
    }

    /** The point of the map under view pixel (x, y): the inverse of toScreenLocation. */
    LatLng fromScreenLocation(double x, double y) {
        CameraPosition camera = map.getCameraPosition();
        double worldX = worldX(camera.target.longitude, camera.zoom) + x - map.viewWidth() / 2.0;
        double worldY = worldY(camera.target.latitude, camera.zoom) + y - map.viewHeight() / 2.0;
        return new LatLng(latitude(worldY, camera.zoom), longitude(worldX, camera.zoom));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng southwest = fromScreenLocation(0, map.viewHeight());
        LatLng northeast = fromScreenLocation(map.viewWidth(), 0);
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    static double worldSize(double zoom) {
        return 256.0 * Math.pow(2, zoom);
    }

    static double worldX(double longitude, double zoom) {
        return (longitude + 180.0) / 360.0 * worldSize(zoom);
    }

    static double worldY(double latitude, double zoom) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize(zoom);
    }

    static double longitude(double worldX, double zoom) {
        return worldX / worldSize(zoom) * 360.0 - 180.0;
    }

    static double latitude(double worldY, double zoom) {
        double y = Math.max(0, Math.min(worldSize(zoom), worldY));
        return 90.0 - Math.toDegrees(2 * Math.atan(Math.exp((y / worldSize(zoom) - 0.5) * 2 * Math.PI)));
    }
}
