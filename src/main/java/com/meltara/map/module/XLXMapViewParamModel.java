/*
 * Carries a view type plus one value, chosen by the constructor: an offset, a zoom, an enabled
 * flag or a parameter map. Fields a constructor does not set keep 0, 0.0, false or null.
 */
package com.meltara.map.module;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;

public class XLXMapViewParamModel {
    private int viewType = 0;
    private boolean enabled = false;
    private float zoom = 0.0f;
    private int offset = 0;

    private ReadableMap params = null;

    /**
     * Creates and keeps an empty map when no parameter map was given, so callers never get null.
     */
    public ReadableMap getParams() {
        if (params == null) {
            params = Arguments.createMap();
        }
        return params;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public float getZoom() {
        return zoom;
    }

    public int getViewType() {
        return viewType;
    }

    public int getOffset() {
        return offset;
    }

    public XLXMapViewParamModel(int viewType, int offset) {
        this.viewType = viewType;
        this.offset = offset;
    }

    public XLXMapViewParamModel(int viewType, float zoom) {
        this.viewType = viewType;
        this.zoom = zoom;
    }

    public XLXMapViewParamModel(int viewType, boolean enabled) {
        this.viewType = viewType;
        this.enabled = enabled;
    }

    public XLXMapViewParamModel(int viewType, ReadableMap params) {
        this.viewType = viewType;
        this.params = params;
    }
}
