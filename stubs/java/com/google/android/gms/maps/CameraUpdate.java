// Stand-in for Google Maps' CameraUpdate: a change of the camera, worked out from the camera it is
// applied to and the size of the map's view (see CameraUpdateFactory).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    CameraUpdate() {
    }

    /** The camera after the update, before the map clamps its zoom. */
    abstract CameraPosition apply(CameraPosition camera, int viewWidth, int viewHeight);
}
