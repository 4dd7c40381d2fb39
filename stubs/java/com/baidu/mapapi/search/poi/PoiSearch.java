// Stand-in for the Baidu Map SDK's PoiSearch: a nearby search over the places of the search data
// file (see SearchData). A place matches when its name, address or tag contains one of the keywords, and
// its tag one of the tags if tags are given; with radiusLimit it must lie within the radius.
// Matches come nearest first, one page at a time; none gives RESULT_NOT_FOUND and an unreadable
// data file NETWORK_ERROR. The answer reaches the listener after searchNearby returns.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchData;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed = false;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** False (and no answer) without a centre or a keyword. */
    public boolean searchNearby(PoiNearbySearchOption option) {
        if (destroyed || option == null || option.location == null || option.keyword == null || option.keyword.isEmpty()) {
            return false;
        }
        PoiResult result = new PoiResult();
        List<PoiInfo> places = SearchData.places();
        if (places == null) {
            result.error = SearchResult.ERRORNO.NETWORK_ERROR;
        } else {
            String[] keywords = option.keyword.split("\\$");
            String[] tags = option.tag == null || option.tag.isEmpty() ? new String[0] : option.tag.split("\\$");
            List<PoiInfo> found = new ArrayList<>();
            for (PoiInfo place : places) {
                if ((option.radiusLimit && DistanceUtil.getDistance(option.location, place.location) > option.radius)
                        || !containsAny(place.name + " " + place.address + " " + place.tag, keywords)
                        || tags.length > 0 && !containsAny(place.tag, tags)) {
                    continue;
                }
                found.add(place);
            }
            found.sort(Comparator.comparingDouble(p -> DistanceUtil.getDistance(option.location, p.location)));
            int from = Math.min(found.size(), option.pageNum * option.pageCapacity);
            result.getAllPoi().addAll(found.subList(from, Math.min(found.size(), from + option.pageCapacity)));
            if (result.getAllPoi().isEmpty()) {
                result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            }
        }
        SearchData.post(() -> {
            if (!destroyed && listener != null) {
                listener.onGetPoiResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
    }

    private static boolean containsAny(String text, String[] words) {
        for (String word : words) {
            if (!word.isEmpty() && text.contains(word)) {
                return true;
            }
        }
        return false;
    }
}
