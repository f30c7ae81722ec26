/* Stand-in for the Baidu SDK: the overlay made from MarkerOptions. */
package com.baidu.mapapi.map;

public final class Marker extends Overlay {
	Marker(BaiduMap map, OverlayOptions options) {
		super(map, options);
	}
}
