// Stand-in for the Google Maps Android utility library's SphericalUtil: spherical geometry on the
// mean Earth radius.
package com.google.maps.android;

import com.google.android.gms.maps.model.LatLng;

public class SphericalUtil {
    private static final double EARTH_RADIUS = 6371009;

    /**
     * The point from which going distance metres with initial heading (degrees clockwise from
     * north) ends at to; null when no such point exists. From sin(lat2) = sin(lat1) cos(d) +
     * cos(lat1) sin(d) cos(h), solved for lat1, then the longitude difference of the same triangle.
     */
    public static LatLng computeOffsetOrigin(LatLng to, double distance, double heading) {
        double d = distance / EARTH_RADIUS;
        double h = Math.toRadians(heading);
        double lat2 = Math.toRadians(to.latitude);
        double a = Math.cos(d);
        double b = Math.sin(d) * Math.cos(h);
        double r = Math.sqrt(a * a + b * b);
        if (Math.abs(Math.sin(lat2)) > r) {
            return null;
        }
        double lat1 = Math.asin(Math.sin(lat2) / r) - Math.atan2(b, a);
        if (lat1 < -Math.PI / 2 || lat1 > Math.PI / 2) {
            return null;
        }
        double dLng = Math.atan2(Math.sin(h) * Math.sin(d) * Math.cos(lat1), Math.cos(d) - Math.sin(lat1) * Math.sin(lat2));
        double lng1 = Math.toDegrees(Math.toRadians(to.longitude) - dLng);
        lng1 = ((lng1 + 540) % 360) - 180;
        return new LatLng(Math.toDegrees(lat1), lng1);
    }
}
