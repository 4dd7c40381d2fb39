// Stand-in for the AMap SDK's TileOverlayOptions: the tile provider and z-index of a tile overlay.
package com.amap.api.maps.model;

public class TileOverlayOptions {
    private TileProvider tileProvider;
    private float zIndex = 0f;

    public TileOverlayOptions tileProvider(TileProvider provider) {
        tileProvider = provider;
        return this;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }

    public TileOverlayOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public float getZIndex() {
        return zIndex;
    }
}
