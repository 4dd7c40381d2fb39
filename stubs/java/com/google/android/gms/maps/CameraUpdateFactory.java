// Stand-in for Google Maps' CameraUpdateFactory: camera updates to a target, a zoom, or the largest
// zoom at which bounds fit a width x height box less the padding on each side, centred on them.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition camera, int viewWidth, int viewHeight) {
                return new CameraPosition(latLng, camera.zoom, camera.tilt, camera.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition camera, int viewWidth, int viewHeight) {
                return new CameraPosition(latLng, zoom, camera.tilt, camera.bearing);
            }
        };
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition camera, int viewWidth, int viewHeight) {
                return new CameraPosition(camera.target, zoom, camera.tilt, camera.bearing);
            }
        };
    }

    /** A box of 0 or less after padding gets zoom 0 (the map raises it to its minimum). */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition camera, int viewWidth, int viewHeight) {
                double west = Projection.worldX(bounds.southwest);
                double east = Projection.worldX(bounds.northeast);
                if (east < west) {
                    east += 1; // the bounds cross the 180th meridian
                }
                double north = Projection.worldY(bounds.northeast);
                double south = Projection.worldY(bounds.southwest);
                double boxWidth = width - 2.0 * padding;
                double boxHeight = height - 2.0 * padding;
                float zoom = 0;
                if (boxWidth > 0 && boxHeight > 0) {
                    double scale = Math.min(boxWidth / Math.max(east - west, 1e-12), boxHeight / Math.max(south - north, 1e-12));
                    zoom = (float) (Math.log(scale / 256) / Math.log(2));
                }
                double x = (west + east) / 2;
                LatLng centre = new LatLng(Projection.latitude((north + south) / 2), x > 1 ? x * 360 - 540 : x * 360 - 180);
                return new CameraPosition(centre, zoom, camera.tilt, camera.bearing);
            }
        };
    }
}
