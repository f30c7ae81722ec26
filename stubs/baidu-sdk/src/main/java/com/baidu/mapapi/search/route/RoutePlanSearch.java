/* Stand-in for the Baidu SDK: route search (the app creates one and never searches). */
package com.baidu.mapapi.search.route;

public class RoutePlanSearch {
	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	/** Holds nothing here to release. */
	public void destroy() {
	}
}
