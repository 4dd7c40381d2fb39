// Stand-in for the Baidu Map SDK's CircleOptions: a new circle, set up afterwards through Circle.
package com.baidu.mapapi.map;

public final class CircleOptions extends OverlayOptions {
    @Override
    Overlay newOverlay() {
        return new Circle();
    }
}
