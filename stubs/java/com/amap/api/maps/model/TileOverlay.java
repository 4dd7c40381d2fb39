// Stand-in for the AMap SDK's TileOverlay: a tile layer kept by the map with its options;
// remove() takes it off the map, so it gets no more tile requests.
package com.amap.api.maps.model;

import java.util.List;

public class TileOverlay {
    private final TileOverlayOptions options;
    private final List<TileOverlay> owner;

    public TileOverlay(TileOverlayOptions options, List<TileOverlay> owner) {
        this.options = options != null ? options : new TileOverlayOptions();
        this.owner = owner;
    }

    public TileOverlayOptions getOptions() {
        return options;
    }

    public float getZIndex() {
        return options.getZIndex();
    }

    public void remove() {
        if (owner != null) {
            owner.remove(this);
        }
    }
}
