// Stand-in for the Baidu Map SDK's MapStatusUpdate: a camera change that the map applies at once.
// Either a status (unset parts kept), a zoom, or bounds to fit inside the view less a padding.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    final MapStatus status;
    final float zoom;
    final LatLngBounds bounds;
    final int[] padding;

    MapStatusUpdate(MapStatus status, float zoom, LatLngBounds bounds, int[] padding) {
        this.status = status;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}
