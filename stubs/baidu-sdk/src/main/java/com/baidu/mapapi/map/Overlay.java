/* Stand-in for the Baidu SDK: something added to the map, holding the options it was made from. */
package com.baidu.mapapi.map;

public class Overlay {
	private final BaiduMap mMap;
	private final OverlayOptions mOptions;

	Overlay(BaiduMap map, OverlayOptions options) {
		mMap = map;
		mOptions = options;
	}

	/** Takes this overlay off the map. */
	public void remove() {
		mMap.removeOverlay(this);
	}

	public OverlayOptions getOptions() {
		return mOptions;
	}
}
