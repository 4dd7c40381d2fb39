// Stand-in for Google Maps' Projection: Web Mercator (256 px world at zoom 0) around the camera
// target, which sits at the centre of a width x height view.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {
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
     * Tilt and bearing are ignored here, unlike the SDK, whose projection follows both.
     */
    public Point toScreenLocation(LatLng location) {
        double scale = 256 * Math.pow(2, zoom);
        double x = (worldX(location) - worldX(target)) * scale;
        double y = (worldY(location) - worldY(target)) * scale;
        return new Point((int) Math.round(width / 2.0 + x), (int) Math.round(height / 2.0 + y));
    }

    /** The point shown at a pixel of the view (the inverse of toScreenLocation). */
    public LatLng fromScreenLocation(Point point) {
        double scale = 256 * Math.pow(2, zoom);
        double x = worldX(target) + (point.x - width / 2.0) / scale;
        double y = worldY(target) + (point.y - height / 2.0) / scale;
        double lng = x * 360 - 180;
        lng = ((lng + 540) % 360 + 360) % 360 - 180;
        return new LatLng(latitude(y), lng);
    }

    static double worldX(LatLng p) {
        return (p.longitude + 180) / 360;
    }

    static double worldY(LatLng p) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, p.latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /** The latitude of a world y (0 at the top, 1 at the bottom). */
    static double latitude(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh((0.5 - worldY) * 2 * Math.PI)));
    }
}
