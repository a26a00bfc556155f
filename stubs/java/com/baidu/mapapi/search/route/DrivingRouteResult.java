// Stand-in for the Baidu search SDK's DrivingRouteResult, written for this project from its callers (only named in a listener; no driving search is made).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class DrivingRouteResult extends SearchResult {
}
