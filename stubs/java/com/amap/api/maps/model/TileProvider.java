// Stand-in for the AMap SDK's TileProvider: what a tile overlay takes its tiles from.
package com.amap.api.maps.model;

public interface TileProvider {
    int getTileWidth();

    int getTileHeight();
}
