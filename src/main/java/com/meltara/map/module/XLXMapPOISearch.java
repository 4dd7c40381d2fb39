/*
 * Runs keyword-based nearby POI searches through the Baidu search SDK and exposes them to React
 * Native as the module "MapPOISearch". areaSearch checks the JS parameters, converts the GPS
 * position to Baidu coordinates and hands off to buildSearch, which starts one asynchronous search
 * for a batch of at most ten keywords. Each pending search is kept in searchMap under the hash
 * code of its PoiSearch until its listener fires. The listener filters the returned POIs, destroys
 * the search, and then either chains the next keyword batch or invokes the JS callback.
 */
package com.meltara.map.module;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.meltara.map.utils.XLXMapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class XLXMapPOISearch extends ReactContextBaseJavaModule {

    // app 上下文
    private ReactApplicationContext reactContext = null;

    // *************************** 定义成员变量 ***************************
    public class XLXMapPOISearchItem {
        /**
         * The PoiSearch this record belongs to; the listener destroys it once a result arrives.
         */
        public PoiSearch search = null;
        public LatLng location = null;
        public int radius = 500;
        /**
         * Keywords of the current batch, at most ten; a returned POI is kept only if its name, or
         * its address when searchAddrEnabled, contains one of them.
         */
        public ArrayList<Object> keys = new ArrayList<>();
        /**
         * Exclusion words checked before keys: a match on the name, or on the address when
         * enabled, drops the POI. Null when the caller sent none.
         */
        public ArrayList<Object> filters = new ArrayList<>();
        public ArrayList<Object> tags = new ArrayList<>();
        public boolean searchAddrEnabled = false;

        Callback callback = null;
        /**
         * Keywords beyond the first ten, searched in a follow-up request only when the current
         * batch yields no POI; null when nothing is left.
         */
        public ArrayList<Object> remainingKeys = new ArrayList<>();
    }
    /**
     * Pending searches keyed by PoiSearch.hashCode(); an entry is added only after searchNearby
     * accepts the request and is removed when its result is handled.
     */
    private Map<Integer, XLXMapPOISearchItem> searchMap = new HashMap<>();

    /**
     * 构造函数
     * @param reactContext app 上下文
     */
    public XLXMapPOISearch(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    /**
     * Joins at most num entries of list with "$", using each entry's string form; for
     * ["cafe","bar","tea"] and num 2 the result is "cafe$bar". A null or empty list gives an empty
     * string.
     */
    private String buildKeyString(ArrayList<Object> list, int num) {
        String strTemp = "";
        if (list == null) {
            return strTemp;
        }

        int tempNum = 0;
        for (Object obj : list) {
            if (strTemp.length() > 0) {
                strTemp += "$";
            }
            strTemp += obj;
            if (++tempNum >= num) {
                break;
            }
        }
        return strTemp;
    }

    /**
     * Starts one nearby search for the first ten keys and records its state so the listener can
     * finish or continue it. If the SDK refuses the request, the callback gets (false, -2, []) at
     * once; otherwise it is invoked later from onGetPoiResult.
     */
    private void buildSearch(LatLng pos, int radius, ArrayList<Object> keys, ArrayList<Object> filters, ArrayList<Object> tags, boolean searchAddrEnabled, Callback callback) {
        XLXMapPOISearchItem item = new XLXMapPOISearchItem();
        // 创建POI检索参数对象对象
        PoiNearbySearchOption option = new PoiNearbySearchOption();
        // 定位参数
        String keyString = buildKeyString(keys, 10);
        // A radius of zero or less falls back to 500 for the request; only the first page with ten
        // results is asked for, limited to the radius.
        option.location(pos).radius(radius>0?radius:500).keyword(keyString).pageNum(0).pageCapacity(10).radiusLimit(true);

        // With more than ten keys the list is split: for 23 keys this request uses keys 0–9, and
        // keys 10–22 wait in remainingKeys, which a later call splits again into 10 and 3.
        if (keys.size() > 10) {
            // 关键词参数
            keyString = buildKeyString(keys, 10);
            option.keyword(keyString);

            ArrayList<Object> temp = new ArrayList<>();
            temp.addAll(keys.subList(0, 10));
            item.keys = temp;

            temp = new ArrayList<>();
            temp.addAll(keys.subList(10, keys.size()));
            item.remainingKeys = temp;
        }
        else {
            item.keys = keys;
            // 关键词参数
            keyString = buildKeyString(keys, 10);
            option.keyword(keyString);
            item.remainingKeys = null;
        }
        // 标签参数
        if (tags != null && tags.size() > 0) {
            // Tags are joined the same way, capped at ten.
            keyString = buildKeyString(tags, 10);
            option.tag(keyString);
        }

        // 1. 初始化PoiSearch实例
        PoiSearch searchTemp = PoiSearch.newInstance();
        // 2. 设置检索监听器
        searchTemp.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                // The record is found by the same hash code used to store it; if there is no
                // entry, the result is ignored.
                XLXMapPOISearchItem item = searchMap.get(searchTemp.hashCode());
                if (item == null) {
                    return;
                }
                boolean isOK = true;
                WritableArray lpoi = Arguments.createArray();

                // Only a successful result is scanned; an error leaves lpoi empty.
                if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    for (PoiInfo poiInfo : poiResult.getAllPoi()) {
                        boolean isEnabled = true;
                        if (item.filters != null) {
                            for (int ii=0; ii<item.filters.size(); ii++) {
                                String filter = item.filters.get(ii).toString();
                                if (poiInfo.name.contains(filter) || (item.searchAddrEnabled && poiInfo.address.contains(filter))) {
                                    isEnabled = false;
                                    break;
                                }
                            }
                        }
                        if (!isEnabled) {
                            continue;
                        }

                        boolean isDeal = false;
                        for (int ii=0; ii<item.keys.size(); ii++) {
                            String filter = item.keys.get(ii).toString();
                            if (poiInfo.name.contains(filter) || (item.searchAddrEnabled && poiInfo.address.contains(filter))) {
                                isDeal = true;
                                break;
                            }
                        }

                        if (isDeal) {
                            WritableMap poi = Arguments.createMap();
                            poi.putString("name", poiInfo.name);
                            poi.putString("address", poiInfo.address);
                            lpoi.pushMap(poi);
                        }
                    }
                } else {
                    isOK = false;
                }

                // 释放检索对象
                item.search.destroy();
                searchMap.remove(searchTemp.hashCode());

                // An empty result, including an error result, moves on to the next keyword batch.
                // item.location is already in Baidu coordinates, so no second conversion happens.
                // The same JS callback is passed on, so it fires only once a batch finds something
                // or the keywords run out.
                if (lpoi.size() == 0 && item.remainingKeys != null && item.remainingKeys.size()>0) {
                    buildSearch(item.location, item.radius, item.remainingKeys, item.filters, item.tags, item.searchAddrEnabled, callback);
                    return;
                }

                // 返回结果
                if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    callback.invoke(true, 0, lpoi);
                }
                else {
                    callback.invoke(false, 1, lpoi);
                }
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

            }

            @Override
            public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

            }
        });
        // 4. 发起搜索
        boolean result = searchTemp.searchNearby(option);
        // State is stored only for accepted requests. radius keeps the caller's raw value, so a
        // chained search applies the same 500 fallback.
        if (result) {
            item.search = searchTemp;
            item.callback = callback;
            item.location = pos;
            item.radius = radius;
            item.filters = filters;
            item.tags = tags;
            item.searchAddrEnabled = searchAddrEnabled;
            searchMap.put(searchTemp.hashCode(), item);
        }
        else {
            // 释放检索对象
            searchTemp.destroy();

            // 返回结果
            WritableArray lpoi = Arguments.createArray();
            callback.invoke(false, -2, lpoi);
        }
    }

    /**
     * 检索地图范围数据
     * @param param 参数
     *          position : 基准点
     *          radius : 范围
     *          keys : 检索关键字
     *          filters : 排除关键字
     *          tags : 标签
     *          searchAddrEnable : 是否可搜索地址
     * @param callback 回调函数
     */
    @ReactMethod
    public void areaSearch(ReadableMap param, Callback callback) {
        // Invalid input is reported as (false, -1, []): a missing position or keys, a position at
        // exactly (0, 0), or an empty keys array.
        if (callback == null) {
            return;
        }

        if (!param.hasKey("position")) {
            WritableArray lpoi = Arguments.createArray();
            callback.invoke(false, -1, lpoi);
            return;
        }
        if (!param.hasKey("keys")) {
            WritableArray lpoi = Arguments.createArray();
            callback.invoke(false, -1, lpoi);
            return;
        }

        // 定位中心点
        LatLng pos = XLXMapUtils.getLatLng(LatLng.class, param.getMap("position"));
        if (pos.latitude == 0 && pos.longitude == 0) {
            WritableArray lpoi = Arguments.createArray();
            callback.invoke(false, -1, lpoi);
            return;
        }

        // 关键词参数
        ReadableArray keysTemp = param.getArray("keys");

        if (keysTemp == null || keysTemp.size() == 0) {
            WritableArray lpoi = Arguments.createArray();
            callback.invoke(false, -1, lpoi);
            return;
        }

        ArrayList<Object> keys = keysTemp.toArrayList();

        // filters and tags stay null when absent or null in JS; buildSearch and the listener treat
        // null as none.
        ArrayList<Object> filters = null;
        if (param.hasKey("filters") && !param.isNull("filters")) {
            filters = param.getArray("filters").toArrayList();
        }

        ArrayList<Object> tags = null;
        if (param.hasKey("tags") && !param.isNull("tags")) {
            tags = param.getArray("tags").toArrayList();
        }

        // radius defaults to 500 when it is not given.
        int radius = 500;
        if (param.hasKey("radius")) {
            radius = param.getInt("radius");
        }

        boolean seachAddr = false;
        // searchAddrEnable is read only when it is a real boolean; any other type leaves address
        // matching off.
        if (param.hasKey("searchAddrEnable") && param.getType("searchAddrEnable") == ReadableType.Boolean) {
            seachAddr = param.getBoolean("searchAddrEnable");
        }

        // GPS 坐标转百度坐标
        buildSearch(new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(pos).convert(), radius, keys, filters, tags, seachAddr, callback);
    }


    // *************************** 定义地图常量 ***************************
    /**
     * 获取地图常量
     * @return 初始化需要设置的常量
     */
    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        // No constants are exported to JS.
        final Map<String, Object> constants = new HashMap<>();
        return constants;
    }

    /**
     * 名称
     * @return 模块名称
     */
    @NonNull
    @Override
    public String getName() {
        return "MapPOISearch";
    }
}
