/*
 * Stand-in for the Baidu SDK: turns points of the map into pixels of the map view. A plain
 * linear projection: the target is at the view's centre, and each zoom level doubles the scale.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
	private final MapStatus mStatus;
	private final int mWidth;
	private final int mHeight;

	Projection(MapStatus status, int width, int height) {
		mStatus = status;
		mWidth = width;
		mHeight = height;
	}

	/** Pixels per degree at the zoom level: the world's 360 degrees span 256 pixels at zoom 0. */
	static double scale(float zoom) {
		return 256 * Math.pow(2, zoom) / 360;
	}

	public Point toScreenLocation(LatLng point) {
		double scale = scale(mStatus.zoom);
		// Latitude is scaled linearly here, not by the SDK's Mercator projection, so far points
		// fall elsewhere.
		int x = (int) Math.round(mWidth / 2.0 + (point.longitude - mStatus.target.longitude) * scale);
		int y = (int) Math.round(mHeight / 2.0 - (point.latitude - mStatus.target.latitude) * scale);
		return new Point(x, y);
	}

	LatLng fromScreenLocation(float x, float y) {
		double scale = scale(mStatus.zoom);
		return new LatLng(mStatus.target.latitude - (y - mHeight / 2.0) / scale,
				mStatus.target.longitude + (x - mWidth / 2.0) / scale);
	}
}
