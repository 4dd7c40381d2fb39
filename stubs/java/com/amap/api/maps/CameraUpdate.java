// Stand-in for the AMap SDK's CameraUpdate: a camera change, computed from the map's camera and
// view size when the map applies it.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

import java.util.function.Function;

public final class CameraUpdate {
    final Function<AMap, CameraPosition> target;

    CameraUpdate(Function<AMap, CameraPosition> target) {
        this.target = target;
    }
}
