// Stand-in for Google Maps' GoogleMap (the part that the map utilities call): the camera (target,
// zoom) over a view of a size, and its projection.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class GoogleMap {
    LatLng target = new LatLng(0, 0);
    float zoom = 2;
    int width;
    int height;

    public Projection getProjection() {
        return new Projection(target, zoom, width, height);
    }
}
