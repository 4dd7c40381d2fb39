// Stand-in for the AMap SDK's VisibleRegion: the rectangle of the map that the view shows.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLngBounds;

public final class VisibleRegion {
    /**
     * Only the bounds here; the SDK's VisibleRegion also gives the four corner points.
     */
    public final LatLngBounds latLngBounds;

    VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
