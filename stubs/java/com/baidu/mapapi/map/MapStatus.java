// Stand-in for the Baidu Map SDK's MapStatus: the camera (rotation, target, zoom) and the box the
// view shows. A status from the Builder carries only what was set; the map keeps the rest.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatus {
    public final float rotate;
    public final LatLng target;
    public final float zoom;
    public final LatLngBounds bound;

    MapStatus(float rotate, LatLng target, float zoom, LatLngBounds bound) {
        this.rotate = rotate;
        this.target = target;
        this.zoom = zoom;
        this.bound = bound;
    }

    public static final class Builder {
        private LatLng target = null;
        private float zoom = Float.NaN;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(Float.NaN, target, zoom, null);
        }
    }
}
