// Stand-in for the Baidu Map SDK's GeoCoder: reverse geocoding over the places of the search data
// file (see SearchData). The nearest place within the radius gives the address and the
// description "<name>附近<metres>米"; none gives RESULT_NOT_FOUND and an unreadable data file
// NETWORK_ERROR. The answer reaches the listener after reverseGeoCode returns.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchData;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.List;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** False (and no answer) without a point. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null || option.location == null) {
            return false;
        }
        ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        List<PoiInfo> places = SearchData.places();
        if (places == null) {
            result.error = SearchResult.ERRORNO.NETWORK_ERROR;
        } else {
            PoiInfo nearest = null;
            double best = Double.MAX_VALUE;
            for (PoiInfo place : places) {
                double distance = DistanceUtil.getDistance(option.location, place.location);
                if (distance <= option.radius && distance < best) {
                    nearest = place;
                    best = distance;
                }
            }
            if (nearest == null) {
                result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            } else {
                result.address = nearest.address;
                result.sematicDescription = nearest.name + "附近" + Math.round(best) + "米";
            }
        }
        SearchData.post(() -> {
            if (listener != null) {
                listener.onGetReverseGeoCodeResult(result);
            }
        });
        return true;
    }
}
