/* Stand-in for the Baidu SDK: a pop-up window at a point of the map, keeping its view and point. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	private final BitmapDescriptor mBitmapDescriptor;
	private final LatLng mPosition;

	/**
	 * The y offset and click listener are ignored here, unlike the SDK.
	 */
	public InfoWindow(BitmapDescriptor bitmapDescriptor, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
		mBitmapDescriptor = bitmapDescriptor;
		mPosition = position;
	}

	public BitmapDescriptor getBitmapDescriptor() {
		return mBitmapDescriptor;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}
}
