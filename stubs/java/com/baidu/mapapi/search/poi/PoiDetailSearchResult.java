// Stand-in for the Baidu Map SDK's PoiDetailSearchResult (a listener parameter; detail and indoor searches are not made).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailSearchResult extends SearchResult {
}
