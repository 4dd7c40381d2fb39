// Stand-in for the AMap SDK's CameraPosition: where the map camera looks (target, zoom, tilt,
// bearing). The stand-in renderer keeps tilt and bearing at 0.
package com.amap.api.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
