/*
 * Runs the shared AMap view tests with provider 2 and adds one check that the onMapInfo review
 * text follows the map type. For type 2 the text ends with the SDK's satellite image approval
 * number, and for type 1 with its map content approval number, each in parentheses.
 */
package com.meltara.map.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps.AMap;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;

/** E2/E3 on the Gaode view (provider 2): the shared tests, plus its map info by map type. */
public class GaodeMapViewTest extends AMapViewTestBase {
    @Override
    int provider() {
        return 2;
    }

    @Test
    public void mapTypeSendsTheApprovalNumberOfTheBaseMap() {
        create("{\"mapType\":2}");
        assertEquals(AMap.MAP_TYPE_SATELLITE, map.getMapType());
        ReadableMap info = last("onMapInfo");
        assertEquals(view.hashCode(), info.getInt("mapId"));
        assertTrue(info.getString("mapReviewNo").endsWith("(" + map.getSatelliteImageApprovalNumber() + ")"));
        // Changing the prop emits a fresh onMapInfo, which last reads back.
        bridge.updateView(view, "{\"mapType\":1}");
        assertEquals(AMap.MAP_TYPE_NORMAL, map.getMapType());
        assertTrue(last("onMapInfo").getString("mapReviewNo").endsWith("(" + map.getMapContentApprovalNumber() + ")"));
    }
}
