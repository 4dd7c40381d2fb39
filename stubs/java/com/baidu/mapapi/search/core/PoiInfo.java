// Stand-in for the Baidu Map SDK's PoiInfo: one place of a POI search answer.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String address;
    public LatLng location;
    public String tag;
}
