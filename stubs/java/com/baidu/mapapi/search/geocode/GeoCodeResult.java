// Stand-in for the Baidu Map SDK's GeoCodeResult (a listener parameter; forward geocoding is not made).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
