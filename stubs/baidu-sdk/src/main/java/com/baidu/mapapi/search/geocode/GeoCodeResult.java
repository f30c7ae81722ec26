/* Stand-in for the Baidu SDK: result of a forward geocoding search (the app starts none). */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
