// Stand-in for the AMap SDK's CameraUpdateFactory: camera changes to a point, to a zoom level, or
// to fit a bounds inside the view less a padding (left, right, top, bottom): the largest zoom at
// which the bounds fit, centred in the padded rectangle. The map clamps the zoom to its min/max levels.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate(map -> new CameraPosition(target, map.getCameraPosition().zoom, 0, 0));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(map -> new CameraPosition(map.getCameraPosition().target, zoom, 0, 0));
    }

    public static CameraUpdate newLatLngBoundsRect(LatLngBounds bounds, int paddingLeft, int paddingRight,
                                                   int paddingTop, int paddingBottom) {
        return new CameraUpdate(map -> {
            double west = Projection.worldX(bounds.southwest.longitude, 0);
            double east = Projection.worldX(bounds.northeast.longitude, 0);
            double north = Projection.worldY(bounds.northeast.latitude, 0);
            double south = Projection.worldY(bounds.southwest.latitude, 0);
            int width = map.viewWidth() - paddingLeft - paddingRight;
            int height = map.viewHeight() - paddingTop - paddingBottom;
            float zoom = map.getCameraPosition().zoom;
            if (width > 0 && height > 0) {
                // At zoom z the bounds span (east - west) * 2^z px across and (south - north) * 2^z down.
                double fit = Math.min(east > west ? log2(width / (east - west)) : Double.POSITIVE_INFINITY,
                        south > north ? log2(height / (south - north)) : Double.POSITIVE_INFINITY);
                zoom = (float) fit;
            }
            // The bounds sit in the middle of the padded rectangle, so the camera is off their
            // centre by half of each padding difference (in world units at zoom 0).
            double scale = Math.pow(2, zoom);
            LatLng centre = new LatLng(Projection.latitude((north + south) / 2 - (paddingTop - paddingBottom) / 2.0 / scale, 0),
                    Projection.longitude((west + east) / 2 - (paddingLeft - paddingRight) / 2.0 / scale, 0));
            return new CameraPosition(centre, zoom, 0, 0);
        });
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
