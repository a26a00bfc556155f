// Stand-in for the Baidu search SDK's GeoCodeResult, written for this project from its callers (only named in a listener; no forward geocoding is made).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
