// Stand-in for the Baidu Map SDK's Projection: Web Mercator (256 px world at zoom 0) around the
// camera target, which sits at the centre of the map view.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
    static final double EQUATOR_METERS = 40075016.686;
    private static final double MAX_LAT = 85.05112878;

    private final LatLng target;
    private final float zoom;
    private final int width;
    private final int height;

    Projection(LatLng target, float zoom, int width, int height) {
        this.target = target;
        this.zoom = zoom;
        this.width = width;
        this.height = height;
    }

    /**
     * Map rotation and overlook are ignored here. The SDK's projection takes them into account.
     */
    public Point toScreenLocation(LatLng location) {
        double scale = scale(zoom);
        double x = (worldX(location) - worldX(target)) * scale;
        double y = (worldY(location) - worldY(target)) * scale;
        return new Point((int) Math.round(width / 2.0 + x), (int) Math.round(height / 2.0 + y));
    }

    /** Pixels that a length in metres at the equator covers at the camera's zoom. */
    public float metersToEquatorPixels(float meters) {
        return (float) (meters * scale(zoom) / EQUATOR_METERS);
    }

    /** The inverse of toScreenLocation, for a point of the view. */
    LatLng fromScreen(double x, double y) {
        double scale = scale(zoom);
        return fromWorld(worldX(target) + (x - width / 2.0) / scale,
                worldY(target) + (y - height / 2.0) / scale);
    }

    static double scale(float zoom) {
        return 256 * Math.pow(2, zoom);
    }

    static double worldX(LatLng p) {
        return (p.longitude + 180) / 360;
    }

    static double worldY(LatLng p) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, p.latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng fromWorld(double x, double y) {
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(lat, x * 360 - 180);
    }
}
